/*
 * Creates the StreamAd for a platform through StreamFactory, gives it either one channel id or a
 * map of ids, and starts its request with the caller's callback.
 */
package com.galtenor.kxqp.stream.util;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.stream.impl.NewsCallBack;
import com.galtenor.kxqp.stream.impl.StreamAd;

import java.util.Map;

/**
 * 获取聚合信息流各平台的信息集合
 */
public class StreamManagerNew {
    private static final String TAG = "StreamManagerNew";

    public StreamManagerNew() {
    }

    public void getStreamList(Context context, int plat, int pid, NewsCallBack newsCallBack) {
        Log.d(TAG, "getStreamList: plat = " + plat + " channelId = " + pid);
        StreamAd streamAd = StreamFactory.getStreamAd(context, plat);
        // When the factory returns null, the request is only logged and the callback is never
        // called.
        if (streamAd != null) {
            streamAd.setNewsInfo(context, pid);
            streamAd.applyStreamAd(context, newsCallBack);
        } else {
            Log.d(TAG, "streamAd = " + streamAd);
        }
    }

    public void getStreamList(Context context, int plat, Map<String, Integer> pids, NewsCallBack newsCallBack) {
        StreamAd streamAd = StreamFactory.getStreamAd(context, plat);
        if (streamAd != null) {
            // Differs from the first overload only in passing the whole map to setNewsInfo.
            streamAd.setNewsInfo(context, pids);
            streamAd.applyStreamAd(context, newsCallBack);
        } else {
            Log.d(TAG, "streamAd = " + streamAd);
        }
    }
}
