package com.melletro.muter.ppp.ali;

import android.content.Context;

import com.example.bytedancebi.BiReport;
import com.melletro.muter.free.FTU;

/** Where an ad entry of the free-trial edition leads on leaving the purchase screen: the server's free trial. */
public class PayRouter {
    public static final PayRouter INSTANCE = new PayRouter();

    public void route(Context context, int adPosition, int adType) {
        BiReport.builder().putKey("da_ad_position", adPosition).putKey("da_ad_type", adType).apply("da_pay_route");
        FTU.getInstance(context).startTrial(null);
    }
}
