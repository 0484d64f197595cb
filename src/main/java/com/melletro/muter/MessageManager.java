/*
 * Fetches the message-centre list from CommonData.MESSAGE_URL. The user's request params from the
 * USERINFO preferences are AES-encrypted and posted. The answer goes through PU.decrypt and is
 * then parsed by Gson as a MessageBean array. addListener keeps no listener: each call makes one
 * request and calls the given listener at most once, on the main thread through OkNetUtil. Any
 * failure is only logged.
 */
package com.melletro.muter;

import android.content.Context;

import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.OkNetUtil;
import com.google.gson.Gson;
import com.melletro.muter.abi.RequestParamsBuilder;
import com.melletro.muter.message.MessageBean;
import com.melletro.muter.ppp.ali.PU;
import com.melletro.muter.util.LogUtil;
import com.melletro.muter.util.enc.AES;

import java.util.Arrays;
import java.util.List;

/** The user's messages of the message centre, from the back-end in the app's AES protocol. */
public class MessageManager {
    private static final MessageManager INSTANCE = new MessageManager();

    public interface Listener {
        void onMessages(List<MessageBean> messages);
    }

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    /** Asks the back-end for the messages and hands them to the listener on the main thread. */
    public void addListener(Context context, Listener listener) {
        String params = RequestParamsBuilder.getInstance().build(context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE), context);
        OkNetUtil.getInstance().post(CommonData.MESSAGE_URL, AES.encrypt(params), new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String json = PU.decrypt(response, CommonData.AESKey, "utf-8");
                    // Arrays.asList returns a fixed-size list backed by the parsed array, so the
                    // listener must not add to it or remove from it.
                    listener.onMessages(Arrays.asList(new Gson().fromJson(json, MessageBean[].class)));
                } catch (Exception e) {
                    LogUtil.error("MessageManager", "messages: " + e);
                }
            }

            @Override
            public void onFailed(String msg) {
                LogUtil.error("MessageManager", "messages: " + msg);
            }
        });
    }
}
