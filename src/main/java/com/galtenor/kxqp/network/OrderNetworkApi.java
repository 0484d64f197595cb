package com.galtenor.kxqp.network;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.kxqp.pay.PayHelper;
import com.galtenor.kxqp.pay.ali.GoodsPayType;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.google.gson.Gson;
import com.melletro.muter.AppListManager;
import com.melletro.muter.abi.RequestParamsBuilder;
import com.melletro.muter.common.SpM;
import com.melletro.muter.ppp.ali.PU;
import com.melletro.muter.util.enc.AES;

/**
 * Fetches the goods and their pay channels from the server. The goods' answer stays as it came (pay config 1
 * of AppListManager) and, decrypted, as the cached prices (PU.getVipPrice); the channels go to "pay_config".
 */
public class OrderNetworkApi {
    public static final OrderNetworkApi instance = new OrderNetworkApi();

    /** Blocking (a worker's thread). A failed request leaves what was fetched before. */
    public void refreshGoods(Context context) {
        try {
            String params = AES.encrypt(RequestParamsBuilder.getInstance()
                    .buildParams(context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), context));
            String goods = OkNetUtil.post(CommonData.GOODS_URL, params);
            AppListManager.getInstance().setPayConfig(1, goods);
            if (!TextUtils.isEmpty(goods)) {
                SpM.putString(context, "pay_config", "vip_price", PU.decrypt(goods, CommonData.AESKey, "utf-8"));
                PayHelper.priceCache.touch();
            }
            String types = OkNetUtil.post(CommonData.PAY_TYPES_URL, params);
            SpM.putString(context, "pay_config", "pay_types", PU.decrypt(types, CommonData.AESKey, "utf-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GoodsPayType getGoodsPayType(Context context) {
        String json = SpM.getString(context, "pay_config", "pay_types", "");
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, GoodsPayType.class);
    }
}
