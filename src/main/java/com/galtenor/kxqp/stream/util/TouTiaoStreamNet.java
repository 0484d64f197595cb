/*
 * Fetches a feed of news items and ads from a remote stream service and fills a fixed set of
 * numbered display slots with them. setNewsInfo loads the slot plan from shared preferences: each
 * slot has an ordered list of candidate categories, an ad flag and a picture style. parseNews gets
 * a device access token once per process, then requests each slot's candidates in turn, parses the
 * JSON reply and picks one item per slot by ad fields or image layout. Slots that cannot be filled
 * from the network ask the callback for a cached item. When the number of filled slots reaches
 * NEWS_COUNT, the items are sorted by slot and delivered on the handler thread.
 */
package com.galtenor.kxqp.stream.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.melletro.muter.kde46qdl.mcj38qc97smjv;
import com.galtenor.kxqp.stream.bean.JrttNewsBean;
import com.galtenor.kxqp.stream.bean.JrttNewsTryBean;
import com.galtenor.kxqp.stream.bean.JrttStreamBean;
import com.galtenor.kxqp.stream.impl.NewsCallBack;
import com.galtenor.kxqp.stream.impl.StreamAd;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouTiaoStreamNet extends StreamAd {

    public static final String ACCESS_DEVICE_URL = "https://open.snssdk.com/auth/access/device/";
    public static final String ACCESS_STREAM_URL = "https://open.snssdk.com/data/stream/v3/";
    public static final String UPLOAD_NEWS_CLICK_URL = "https://open.snssdk.com/log/app_log_for_partner/v3/";

    /**
     * Process-wide singleton built by getInstance and cleared by destroy.
     */
    private static TouTiaoStreamNet sTouTiaoStreamNet;

    private NewsCallBack mOnNewsCallback;
    private Context mContext;

    /**
     * Token sent with every stream request; set by getAccessToken, or read back from preferences
     * when hasAccessToken is already true.
     */
    private String mAccess_token;

    /**
     * Static, so it outlives destroy and a rebuilt instance within the same process, and a later
     * instance reads the stored token instead of requesting a new one.
     */
    private static boolean hasAccessToken = false;

    /**
     * Items of the current round in slot order. parseNews replaces it with a new list, so a list
     * handed out in an earlier round is not changed later.
     */
    private List<JrttStreamBean.DataBean> showList = new ArrayList<>();

    /**
     * One-shot listeners: each is called at the next MSG_GET_NEWS and then removed.
     */
    private List<GetNewsListener> mGetNewsListenerList = new ArrayList<>();

    private static final String TAG = "TouTiaoStreamNet";

    private static final int MSG_GET_NEWS = 1;

    /**
     * Set only by destroy and never reset. Network callbacks check it so that replies arriving
     * after destroy are dropped.
     */
    private boolean mDestroyed = false;


    private TouTiaoStreamNet() {

    }

    private TouTiaoStreamNet(Context context) {
        this.mContext = context;
    }

    /**
     * The first context passed in is kept, and later calls ignore their argument until destroy
     * clears the instance. The second null check stops two threads that both passed the first
     * check from building two instances.
     */
    public static TouTiaoStreamNet getInstance(Context context) {
        if (sTouTiaoStreamNet == null) {
            synchronized (TouTiaoStreamUtil.class) {
                if (sTouTiaoStreamNet == null) {
                    sTouTiaoStreamNet = new TouTiaoStreamNet(context);
                }
            }
        }
        return sTouTiaoStreamNet;
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates the singleton. Every NetCallBack and news delivery in this class runs on that
     * thread.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Sent only by showData, so it arrives once per round, when the slot count is
                // complete.
                case MSG_GET_NEWS:
                    if (mGetNewsListenerList != null && mGetNewsListenerList.size() > 0) {
                        for (int i = 0; i < mGetNewsListenerList.size(); i++) {
                            mGetNewsListenerList.get(i).onGetNewsListener(showList);
                        }
                        // Clearing after the loop makes each registration fire once; a listener
                        // must register again to get the next round.
                        mGetNewsListenerList.clear();
                    }
                    if (mOnNewsCallback != null) {
                        mOnNewsCallback.onGetNews(showList, TouTiaoStreamNet.this);
                    }
                    break;
            }
        }
    };

    /**
     * Reads the slot plan from the "jrttNewsAndChannels" JSON, e.g.
     * {"news":{"1":[{"name":"c1","pos":"1","picture":2,"ad":"0"}],"2":[...]}}, where each numbered
     * key is one slot and its array is the ordered list of candidates. A missing "news" object or
     * a value that is not an array throws, and the catch keeps only the slots added before the
     * failure.
     */
    @Override
    public void setNewsInfo(Context context) {
        if (context == null) {
            return;
        }
        // On API 11 and above, MODE_MULTI_PROCESS makes the preferences reload values written by
        // another process.
        SharedPreferences sharedPreferences = context.
                getSharedPreferences("jrttStream",
                        Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE :
                                Context.MODE_MULTI_PROCESS);
        String jrttNewsStr = sharedPreferences.getString("jrttNewsAndChannels", "");
        if (!TextUtils.isEmpty(jrttNewsStr)) {
            // The container is replaced only when a stored plan exists; with no plan the previous
            // list, if any, is kept.
            mNewsBeenList = new ArrayList<List<JrttNewsBean>>();
            try {
                JSONObject jrttNewsObj = new JSONObject(jrttNewsStr);
                JSONObject newsObj = jrttNewsObj.optJSONObject("news");
                // Keys are read from "1" to NEWS_COUNT. A missing or empty key is skipped, so the
                // container can end up with fewer than NEWS_COUNT slots, and the remaining slots
                // shift up in the list.
                for (int i = 0; i < NEWS_COUNT; i++) {
                    JSONArray array = (JSONArray) newsObj.opt("" + (i + 1));
                    if (array != null && array.length() > 0) {
                        addNewsList2Container(array);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.v(TAG, "setNewsInfo e>>>" + e);
            }
        }

    }

    /**
     * Turns one slot's JSON array into a candidate list and appends it to mNewsBeenList. Missing
     * fields become "" or 0 through optString and optInt, and an element that is not an object
     * throws a ClassCastException.
     */
    private void addNewsList2Container(JSONArray array) throws JSONException {
        List<JrttNewsBean> newsBeen = new ArrayList<>();
        for (int j = 0; j < array.length(); j++) {
            JrttNewsBean bean = new JrttNewsBean();
            JSONObject jsonObject = (JSONObject) array.get(j);
            bean.name = jsonObject.optString("name");
            bean.pos = jsonObject.optString("pos");
            bean.picture = jsonObject.optInt("picture");
            bean.ad = jsonObject.optString("ad");
            newsBeen.add(bean);
        }
        mNewsBeenList.add(newsBeen);
    }

    @Override
    public void applyStreamAd(Context context, NewsCallBack callBack) {
        parseNews(context, callBack);
    }

    @Override
    public void clickView(View view, int position) {
    }

    @Override
    public void expouseView(View view, int position) {
    }

    /**
     * Starts a round. The callback and context are stored for the async steps, and the token
     * decides whether the round begins with a token request or goes straight to the stream
     * requests.
     */
    public void parseNews(Context context, NewsCallBack callBack) {

        this.mContext = context;
        this.mOnNewsCallback = callBack;
        // Each round counts its slots and builds its list anew.
        mResponseBeanList.clear();
        showList = new ArrayList<>();

        SharedPreferences sharedPreferences = mContext.
                getSharedPreferences("jrttStream",
                        Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE :
                                Context.MODE_MULTI_PROCESS);

        // Without a token, getAccessToken continues the round through getStream once a token
        // arrives. If the token request fails, this round delivers nothing and the next parseNews
        // tries again.
        if (!hasAccessToken) {
            getAccessToken();
        } else {
            // The stored token takes priority, and the in-memory one is used only when the
            // preference is absent.
            mAccess_token = sharedPreferences.getString("access_token", mAccess_token);
            getStream();
        }
    }

    /**
     * Builds the form body for the device token request. The values are joined as returned,
     * without URL encoding.
     */
    private String getTokenRequestContent() {
        String nonce = "nonce=" + TouTiaoStreamUtil.getNonce();
        String timestamp = "&timestamp=" + TouTiaoStreamUtil.getTimeStamp();
        String signature = "&signature=" + TouTiaoStreamUtil.getSignature();
        String partner = "&partner=PARTNER_ID_PLACEHOLDER";
        String udid = "&udid=" + TouTiaoStreamUtil.getUdid(mContext);
        String openudid = "&openudid=" + TouTiaoStreamUtil.getOpenudid(mContext);
        String os = "&os=" + TouTiaoStreamUtil.getOs();
        String os_version = "&os_version=" + TouTiaoStreamUtil.getOsVersion();
        String device_model = "&device_model=" + TouTiaoStreamUtil.getDeviceModel();

        String resultName = nonce + timestamp + signature + partner + udid + openudid + os + os_version + device_model;

        return resultName;
    }

    /**
     * Builds the form body for one stream request. The category is the candidate's name from the
     * slot plan, and the time bounds and network type come from the stored context.
     */
    private String getStreamRequestContent(String access_token, String category) {
        // After destroy, mContext is null, so the helpers that take the context are not reached
        // and an empty body is returned.
        if (mDestroyed) return "";
        String nonce = "nonce=" + TouTiaoStreamUtil.getNonce();
        String timestamp = "&timestamp=" + TouTiaoStreamUtil.getTimeStamp();
        String signature = "&signature=" + TouTiaoStreamUtil.getSignature();
        String partner = "&partner=PARTNER_ID_PLACEHOLDER";
        String accessToken = "&access_token=" + access_token;
        String categoryName = "&category=" + category;
        String min_behot_time = "&min_behot_time=" + TouTiaoStreamUtil.getMinBehotTime(mContext);
        String max_behot_time = "&max_behot_time=" + TouTiaoStreamUtil.getMaxBehotTime(mContext);
        String ac = "&ac=" + TouTiaoStreamUtil.getAc(mContext);
        String callback = "&callback=" + TouTiaoStreamUtil.getCity();
        String recent_apps = "&recent_apps=" + TouTiaoStreamUtil.getLanguage();

        String requestContent = nonce + timestamp + signature + partner + accessToken + categoryName + min_behot_time +
                max_behot_time + ac + callback + recent_apps;

        return requestContent;
    }

    /**
     * Ad slots are requested first in every case. Non-ad slots are requested over the network only
     * on Wi-Fi; otherwise each one goes straight to the cache callback. With no slot plan loaded,
     * nothing is requested and the round never delivers.
     */
    private void getStream() {
        if (mNewsBeenList != null && mNewsBeenList.size() > 0) {
            getAdOrNews(true);
            if (checkWifiState(mContext)) {
                getAdOrNews(false);
            } else {
                getCachedNews();
            }
        }
    }

    /**
     * Cache fallback for non-ad slots when not on Wi-Fi: one useCache call per slot whose first
     * candidate has an ad flag other than "1".
     */
    private void getCachedNews() {
        for (int i = 0; i < mNewsBeenList.size(); i++) {
            List<JrttNewsBean> newsBeen = mNewsBeenList.get(i);
            if (newsBeen == null || newsBeen.size() <= 0 || !TextUtils.equals(newsBeen.get(0).ad, "1")) {
                // The slot number is the pos of the slot's first candidate, as in getStream's
                // cache fallback.
                int position = Integer.valueOf(newsBeen.get(0).pos);
                useCache(position);
            }
        }
    }

    /**
     * Starts one retry chain per slot that matches the pass: ad slots when isAd is true, others
     * when it is false. Each chain gets a fresh JrttNewsTryBean, so retries of one slot never move
     * another slot's counter.
     */
    private void getAdOrNews(boolean isAd) {
        for (int i = 0; i < mNewsBeenList.size(); i++) {
            List<JrttNewsBean> newsBeen = mNewsBeenList.get(i);
            // Null or empty slots pass this filter in both passes, but getStream(list, tryBean)
            // ignores them because of its size check.
            if (newsBeen == null || newsBeen.size() <= 0
                    || (isAd && TextUtils.equals(newsBeen.get(0).ad, "1")) || (!isAd && !TextUtils.equals(newsBeen.get(0).ad, "1"))) {
                JrttNewsTryBean tryBean = new JrttNewsTryBean();
                getStream(newsBeen, tryBean);
            }
        }
    }

    /**
     * Requests the slot's candidate at index tryCount and moves to the next one on failure or
     * empty data. The tryBean is shared by the async callbacks of this slot. For example, with
     * three candidates where the first fails, the second returns no data and the third fails,
     * tryCount goes 1, 2, 3, and at 3 the cache is asked for the first candidate's pos.
     */
    private void getStream(final List<JrttNewsBean> newsBeen, final JrttNewsTryBean tryBean) {
        Log.v(TAG, "getStream  try>>" + tryBean.tryCount);
        if (newsBeen != null && newsBeen.size() > 0) {
            // every entry has been tried, fall back to the cache for this position
            if (tryBean.tryCount == newsBeen.size()) {
                useCache(Integer.valueOf(newsBeen.get(0).pos));
            }
            // Ends the chain after the cache fallback, and also guards the get(tryCount) calls
            // below against going past the end.
            if (tryBean.tryCount > newsBeen.size() - 1) {
                return;
            }
            // A candidate with no pos ends the chain here, with neither a request nor a cache
            // fallback for this slot.
            if (TextUtils.isEmpty(newsBeen.get(tryBean.tryCount).pos)) return;
            mcj38qc97smjv.a();
            mcj38qc97smjv.a(mContext, 1, Integer.parseInt(newsBeen.get(tryBean.tryCount).pos));
            String requestContent = getStreamRequestContent(mAccess_token, newsBeen.get(tryBean.tryCount).name);
            // Runs on a background thread; the callbacks below come back on mHandler's thread.
            post(ACCESS_STREAM_URL, requestContent, new NetCallBack() {
                @Override
                public void onSuccess(String response) {
                    if (mDestroyed) return;
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONArray data = object.optJSONArray("data");
                        // Only a missing or empty "data" array moves to the next candidate. Data
                        // that does not suit the slot is not retried, and the slot stays empty
                        // unless the cache fills it.
                        if (data == null || data.length() == 0) {
                            tryBean.tryCount += 1;
                            getStream(newsBeen, tryBean);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mcj38qc97smjv.a();
                    mcj38qc97smjv.a(mContext, 2, Integer.parseInt(newsBeen.get(tryBean.tryCount).pos));
                    parseResponse(response, newsBeen.get(tryBean.tryCount));
                }

                @Override
                public void onFailed(String error) {
                    Log.v(TAG, "getStream  error>>>" + error);
                    // Checked after logging so that a failure after destroy stops the chain
                    // instead of sending another request.
                    if (mDestroyed) return;
                    tryBean.tryCount += 1;
                    getStream(newsBeen, tryBean);
                }
            });
        }
    }

    /**
     * Orders entries by slot number ascending. Subtraction is enough for the small slot numbers
     * used here.
     */
    Comparator<ResponseBean> mResponseBeanComparator = new Comparator<ResponseBean>() {
        @Override
        public int compare(ResponseBean bean, ResponseBean bean2) {
            return bean.position - bean2.position;
        }
    };

    /**
     * Flattens the collected entries into showList in slot order and posts MSG_GET_NEWS so that
     * delivery happens on the handler thread. A cached entry with a null item adds a null to
     * showList.
     */
    private void showData() {
        Collections.sort(mResponseBeanList, mResponseBeanComparator);

        for (ResponseBean responseBean : mResponseBeanList) {
            showList.add(responseBean.dataBean);
        }
        Message msg = Message.obtain();
        msg.what = MSG_GET_NEWS;
        mHandler.sendMessage(msg);
    }

    /**
     * Asks the callback for a cached item for one slot. The method is looked up by reflection as
     * onUseCache(StreamAd, int) declared on the callback's own class; getDeclaredMethod does not
     * see inherited methods. If the method is missing or the call throws, the exception is printed
     * and the slot stays unfilled.
     */
    private void useCache(int pos) {
        if (mOnNewsCallback != null) {
            try {
                Class cl = mOnNewsCallback.getClass();
                if (cl != null) {
                    Method method = cl.getDeclaredMethod("onUseCache", StreamAd.class, int.class);
                    method.invoke(mOnNewsCallback, this, pos);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts one stream reply into a JrttStreamBean and then lets filterData choose this slot's
     * item. Category and picture style come from the candidate, not from the reply.
     */
    private void parseResponse(String response, JrttNewsBean jrttNewsBean) {

        JrttStreamBean streamBean = new JrttStreamBean();

        try {
            JSONObject jsonObject = new JSONObject(response);
            List<JrttStreamBean.DataBean> data = new ArrayList<>();
            boolean has_more = jsonObject.optBoolean("has_more");
            String message = jsonObject.optString("message");
            String msg = jsonObject.optString("msg");
            int ret = jsonObject.optInt("ret");
            String req_id = jsonObject.optString("req_id");

            streamBean.setHas_more(has_more);
            streamBean.setMessage(message);
            streamBean.setMsg(msg);
            streamBean.setRet(ret);
            streamBean.setReq_id(req_id);

            // A missing or empty "data" array gives an empty list, which filterData ignores.
            JSONArray dataArray = jsonObject.optJSONArray("data");
            if (dataArray == null || dataArray.length() <= 0) {
                streamBean.setData(data);
            } else {
                for (int i = 0; i < dataArray.length(); i++) {

                    JSONObject dataObject = (JSONObject) dataArray.opt(i);
                    JrttStreamBean.DataBean dataBean = new JrttStreamBean.DataBean();
                    // bit flags: 1 = image list, 2 = middle image, 4 = large image list
                    int type = 0;
                    long group_id = dataObject.optLong("group_id");
                    String abstractText = dataObject.optString("abstract");
                    String title = dataObject.optString("title");
                    String article_url = dataObject.optString("article_url");

                    long behot_time = dataObject.optLong("behot_time");
                    long publish_time = dataObject.optLong("publish_time");
                    String source = dataObject.optString("source");
                    long comment_count = dataObject.optLong("comment_count");
                    String category = jrttNewsBean.name;
                    int picture = jrttNewsBean.picture;
                    long ad_id = dataObject.optLong("ad_id");
                    String log_extra = dataObject.optString("log_extra");

                    dataBean.setPicture(picture);
                    dataBean.setCategory(category);
                    dataBean.setGroup_id(group_id);
                    dataBean.setAbstractX(abstractText);
                    dataBean.setTitle(title);
                    dataBean.setArticle_url(article_url);

                    dataBean.setBehot_time(behot_time);
                    dataBean.setPublish_time(publish_time);
                    dataBean.setSource(source);
                    dataBean.setComment_count(comment_count);
                    dataBean.setAd_id(ad_id);
                    dataBean.setLog_extra(log_extra);

                    JSONArray imageArray = dataObject.optJSONArray("image_list");

                    List<JrttStreamBean.DataBean.ImageListBean> imageListBeanList = new ArrayList<>();

                    if (imageArray != null && imageArray.length() > 0) {
                        for (int j = 0; j < imageArray.length(); j++) {
                            JSONObject imageObject = (JSONObject) imageArray.opt(j);
                            JrttStreamBean.DataBean.ImageListBean imageListBean = new JrttStreamBean.DataBean.ImageListBean();
                            long height = imageObject.optLong("height");
                            long width = imageObject.optLong("width");
                            String uri = imageObject.optString("uri");
                            String imageUrl = imageObject.optString("url");

                            imageListBean.setHeight(height);
                            imageListBean.setWidth(width);
                            imageListBean.setUri(uri);
                            imageListBean.setUrl(imageUrl);

                            List<JrttStreamBean.DataBean.ImageListBean.UrlListBean> urlListBeanList = new ArrayList<>();

                            JSONArray urlListArray = imageObject.optJSONArray("url_list");

                            // An image entry without "url_list" makes optJSONArray return null and
                            // throws here, which is caught by the outer catch.
                            for (int k = 0; k < urlListArray.length(); k++) {
                                JSONObject urlListObject = (JSONObject) urlListArray.opt(k);
                                JrttStreamBean.DataBean.ImageListBean.UrlListBean urlListBean = new JrttStreamBean.DataBean.ImageListBean.UrlListBean();

                                String url = urlListObject.optString("url");
                                urlListBean.setUrl(url);

                                urlListBeanList.add(urlListBean);
                            }
                            imageListBean.setUrl_list(urlListBeanList);

                            imageListBeanList.add(imageListBean);
                        }
                        // The type bits are added in order 1, 2 and 4, so an item with only a
                        // middle image and a large image list ends with type 6. setType is called
                        // only when at least one image kind is present.
                        type = 1;

                        dataBean.setType(type);
                        dataBean.setImage_list(imageListBeanList);
                    }

                    JSONObject middleImageObject = dataObject.optJSONObject("middle_image");

                    if (middleImageObject != null && middleImageObject.length() > 0) {
                        JrttStreamBean.DataBean.MiddleImageBean middleImageBean = new JrttStreamBean.DataBean.MiddleImageBean();
                        long height = middleImageObject.optLong("height");
                        long width = middleImageObject.optLong("width");
                        String uri = middleImageObject.optString("uri");
                        String url = middleImageObject.optString("url");

                        middleImageBean.setHeight(height);
                        middleImageBean.setWidth(width);
                        middleImageBean.setUri(uri);
                        middleImageBean.setUrl(url);

                        List<JrttStreamBean.DataBean.MiddleImageBean.UrlListBean> urlListBeanList = new ArrayList<>();

                        JSONArray urlListArray = middleImageObject.optJSONArray("url_list");


                        for (int j = 0; j < urlListArray.length(); j++) {
                            JSONObject urlListObject = (JSONObject) urlListArray.opt(j);
                            JrttStreamBean.DataBean.MiddleImageBean.UrlListBean urlListBean = new JrttStreamBean.DataBean.MiddleImageBean.UrlListBean();

                            String url_list_url = urlListObject.optString("url");

                            urlListBean.setUrl(url_list_url);

                            urlListBeanList.add(urlListBean);
                        }
                        middleImageBean.setUrl_list(urlListBeanList);

                        // Adds 2 to the image-list bit when both are present, giving 3.
                        type = type + 2;
                        dataBean.setType(type);
                        dataBean.setMiddle_image(middleImageBean);
                    }


                    JSONArray largeImageArray = dataObject.optJSONArray("large_image_list");

                    List<JrttStreamBean.DataBean.LargeImageListBean> largeImageListBeanList = new ArrayList<>();

                    if (largeImageArray != null && largeImageArray.length() > 0) {
                        for (int l = 0; l < largeImageArray.length(); l++) {
                            JSONObject largeImageObject = (JSONObject) largeImageArray.opt(l);
                            JrttStreamBean.DataBean.LargeImageListBean largeImageListBean = new JrttStreamBean.DataBean.LargeImageListBean();
                            long largeHeight = largeImageObject.optLong("height");
                            long largeWidth = largeImageObject.optLong("width");
                            String large_uri = largeImageObject.optString("uri");
                            String largeImageUrl = largeImageObject.optString("url");

                            largeImageListBean.setHeight(largeHeight);
                            largeImageListBean.setWidth(largeWidth);
                            largeImageListBean.setUri(large_uri);
                            largeImageListBean.setUrl(largeImageUrl);

                            List<JrttStreamBean.DataBean.LargeImageListBean.UrlListBean> urlListBeanList = new ArrayList<>();

                            JSONArray urlListArray = largeImageObject.optJSONArray("url_list");

                            for (int k = 0; k < urlListArray.length(); k++) {
                                JSONObject urlListObject = (JSONObject) urlListArray.opt(k);
                                JrttStreamBean.DataBean.LargeImageListBean.UrlListBean urlListBean = new JrttStreamBean.DataBean.LargeImageListBean.UrlListBean();

                                String url = urlListObject.optString("url");
                                urlListBean.setUrl(url);

                                urlListBeanList.add(urlListBean);
                            }
                            largeImageListBean.setUrl_list(urlListBeanList);

                            largeImageListBeanList.add(largeImageListBean);
                        }

                        // Adds to the earlier bits: all three image kinds give 7.
                        type = type + 4;
                        dataBean.setType(type);
                        dataBean.setLarge_image_list(largeImageListBeanList);
                    }


                    data.add(dataBean);
                }

                // Set only after every item has parsed. If any item throws, the catch below leaves
                // data unset and no item from this reply is used.
                streamBean.setData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "parseResponse  exception>>>" + e.getMessage());
        }


        // filterData runs even after a parse failure and skips on empty data. A candidate with no
        // pos is never placed in a slot.
        if (!TextUtils.isEmpty(jrttNewsBean.pos)) {
            Log.v(TAG, "parseResponse  pos>>>" + Integer.valueOf(jrttNewsBean.pos));
            filterData(streamBean, jrttNewsBean);
        }

    }

    /**
     * Entries collected for the current round, one per filled slot, from the network or from the
     * cache. parseNews clears it, and its size reaching NEWS_COUNT triggers delivery.
     */
    private List<ResponseBean> mResponseBeanList = new ArrayList<>();




    /**
     * Picks at most one item for the candidate's slot. A pos that is not a number throws a
     * NumberFormatException, which is caught, and the slot stays unfilled.
     */
    private void filterData(JrttStreamBean streamBean, JrttNewsBean jrttNewsBean) {
        Log.v(TAG, "filterData");
        List<JrttStreamBean.DataBean> dataBeanList = streamBean.getData();
        if (dataBeanList != null && dataBeanList.size() > 0) {

            try {
                int pos = Integer.valueOf(jrttNewsBean.pos);
                // Ad slots take the first item with a positive ad_id and a non-empty log_extra. If
                // no item qualifies, the slot is left empty.
                if (TextUtils.equals(jrttNewsBean.ad, "1")) {
                    JrttStreamBean.DataBean dataBean = null;
                    for (int j = 0; j < dataBeanList.size(); j++) {

                        JrttStreamBean.DataBean data = dataBeanList.get(j);

                        if (data.getAd_id() > 0 && !TextUtils.isEmpty(data.getLog_extra())) {
                            dataBean = data;
                            break;
                        }
                    }
                    if (dataBean != null) {
                        Log.v(TAG, "type>>>" + dataBean.getType());
                        addPositionBean(pos, dataBean);
                    }

                } else {
                    // Non-ad slots choose by image layout; see the filter methods for the
                    // preference order.
                    chooseImageStyle(jrttNewsBean, dataBeanList, pos);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Records the slot's item. Delivery fires on the add that makes the count exactly NEWS_COUNT,
     * so it happens once per round. The count is of entries, not distinct slots, so two entries
     * for the same slot count twice.
     */
    private void addPositionBean(int pos, JrttStreamBean.DataBean dataBean) {
        ResponseBean response = new ResponseBean();
        response.position = pos;
        response.dataBean = dataBean;
        mResponseBeanList.add(response);
        if (mResponseBeanList.size() == NEWS_COUNT) {
            showData();
        }
    }

    /**
     * Picture style 1 prefers a large image and 2 prefers a middle image. Any other value,
     * including 0 when "picture" is missing from the plan, prefers an image list.
     */
    private void chooseImageStyle(JrttNewsBean jrttNewsBean, List<JrttStreamBean.DataBean> dataBeanList, int pos) {
        switch (jrttNewsBean.picture) {
            case 1:
                filterBigImage(dataBeanList, pos);
                break;
            case 2:
                filterRightImage(dataBeanList, pos);
                break;
            default:
                filterThreeImage(dataBeanList, pos);
                break;
        }
    }

    /**
     * Three tiers, each taking the first match in list order: image-list types (1, 3, 5, or 7 with
     * no ad_id), then middle-image types (2, or 6 with no ad_id), then large-image-only type 4
     * with no ad_id. For example, types [4, 2, 6] give no tier-one match, and tier two takes the 2
     * at index 1. If no tier matches, no entry is added.
     */
    private void filterThreeImage(List<JrttStreamBean.DataBean> dataBeanList, int pos) {
        boolean hThreeImage = false;
        for (int j = 0; j < dataBeanList.size(); j++) {
            JrttStreamBean.DataBean data = dataBeanList.get(j);
            int type = data.getType();
            long ad_id = data.getAd_id();
            // Types 1, 3 and 5 are accepted even when they carry an ad_id; type 7 only when ad_id
            // is 0.
            if (type == 1 || type == 3 || type == 5 || (type == 7 && ad_id == 0)) {
                addPositionBean(pos, data);
                hThreeImage = true;
                break;
            }
        }

        // The later tiers run only if the first tier found nothing, so at most one entry is added
        // per call.
        if (!hThreeImage) {
            boolean hRightImage = false;
            for (int m = 0; m < dataBeanList.size(); m++) {
                JrttStreamBean.DataBean data = dataBeanList.get(m);
                int type = data.getType();
                long ad_id = data.getAd_id();
                // In this tier, type 2 is accepted even with an ad_id, while type 6 needs ad_id 0.
                if (type == 2 || (type == 6 && ad_id == 0)) {
                    addPositionBean(pos, data);
                    hRightImage = true;
                    break;
                }
            }
            if (!hRightImage) {
                for (int k = 0; k < dataBeanList.size(); k++) {
                    JrttStreamBean.DataBean data = dataBeanList.get(k);
                    int type = data.getType();
                    long ad_id = data.getAd_id();
                    // Last resort: an item whose only image is a large image list, and which is
                    // not an ad.
                    if (type == 4 && ad_id == 0) {
                        addPositionBean(pos, data);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same three-tier scheme as filterThreeImage, but it prefers the middle-image bit (2, 3, 6, or
     * 7 with no ad_id), then image-list types (1, or 5 with no ad_id), then type 4 with no ad_id.
     */
    private void filterRightImage(List<JrttStreamBean.DataBean> dataBeanList, int pos) {
        boolean hRightImage = false;
        for (int j = 0; j < dataBeanList.size(); j++) {
            JrttStreamBean.DataBean data = dataBeanList.get(j);
            int type = data.getType();
            long ad_id = data.getAd_id();
            // Types 2, 3 and 6 are accepted regardless of ad_id; type 7 needs ad_id 0.
            if (type == 2 || type == 3 || type == 6 || (type == 7 && ad_id == 0)) {
                addPositionBean(pos, data);
                hRightImage = true;
                break;
            }
        }

        if (!hRightImage) {
            boolean hThreeImage = false;
            for (int m = 0; m < dataBeanList.size(); m++) {
                JrttStreamBean.DataBean data = dataBeanList.get(m);
                int type = data.getType();
                long ad_id = data.getAd_id();
                if (type == 1 || (type == 5 && ad_id == 0)) {
                    addPositionBean(pos, data);
                    hThreeImage = true;
                    break;
                }
            }
            if (!hThreeImage) {
                for (int k = 0; k < dataBeanList.size(); k++) {
                    JrttStreamBean.DataBean data = dataBeanList.get(k);
                    int type = data.getType();
                    long ad_id = data.getAd_id();
                    if (type == 4 && ad_id == 0) {
                        addPositionBean(pos, data);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Prefers the large-image bit (4, 5, 6, or 7 with no ad_id), then image-list types (1, or 3
     * with no ad_id), then type 2 with no ad_id. Only the first match of the first matching tier
     * is added.
     */
    private void filterBigImage(List<JrttStreamBean.DataBean> dataBeanList, int pos) {
        boolean hBigImage = false;
        for (int j = 0; j < dataBeanList.size(); j++) {
            JrttStreamBean.DataBean data = dataBeanList.get(j);
            int type = data.getType();
            long ad_id = data.getAd_id();
            // Types 4, 5 and 6 are accepted regardless of ad_id; type 7 needs ad_id 0.
            if (type == 4 || type == 5 || type == 6 || (type == 7 && ad_id == 0)) {
                addPositionBean(pos, data);
                hBigImage = true;
                break;
            }
        }

        if (!hBigImage) {
            boolean hThreeImage = false;
            for (int m = 0; m < dataBeanList.size(); m++) {
                JrttStreamBean.DataBean data = dataBeanList.get(m);
                int type = data.getType();
                long ad_id = data.getAd_id();
                if (type == 1 || (type == 3 && ad_id == 0)) {
                    addPositionBean(pos, data);
                    hThreeImage = true;
                    break;
                }
            }
            if (!hThreeImage) {
                for (int k = 0; k < dataBeanList.size(); k++) {
                    JrttStreamBean.DataBean data = dataBeanList.get(k);
                    int type = data.getType();
                    long ad_id = data.getAd_id();
                    if (type == 2 && ad_id == 0) {
                        addPositionBean(pos, data);
                        break;
                    }
                }
            }
        }
    }


    /**
     * The listener is called once, at the next delivery, and then dropped. Registering the same
     * listener twice makes it run twice.
     */
    public void setGetNewsListener(GetNewsListener getNewsListener) {
        mGetNewsListenerList.add(getNewsListener);
    }


    /**
     * Pairs a slot number with its chosen item. The item is null when onGetStreamPositionCache
     * receives something other than a DataBean.
     */
    class ResponseBean {
        int position;
        JrttStreamBean.DataBean dataBean;
    }

    public interface GetNewsListener {
        void onGetNewsListener(List<JrttStreamBean.DataBean> showList);
    }

    /**
     * Both methods are called on mHandler's thread, because post hands every result to that
     * handler.
     */
    public interface NetCallBack {
        void onFailed(String error);

        void onSuccess(String response);
    }

    /**
     * Returns the live list of the current round, not a copy. It is empty until delivery, and it
     * is replaced, not cleared, when the next round starts.
     */
    public List<JrttStreamBean.DataBean> getJrttNewsDataBean() {
        return showList;
    }

    /**
     * Requests a device token. On success it continues the round and stores the token. A failure
     * is only logged, so hasAccessToken stays false and the next parseNews asks again.
     */
    private void getAccessToken() {
        post(ACCESS_DEVICE_URL, getTokenRequestContent(), new NetCallBack() {
            @Override
            public void onSuccess(String response) {
                Log.v(TAG, "getAccessToken  response received");
                if (mDestroyed) return;
                try {
                    JSONObject object = new JSONObject(response);
                    JSONObject data = object.optJSONObject("data");
                    if (data != null) {
                        mAccess_token = data.optString("access_token");
                        // The round starts before the token is saved; getStream reads
                        // mAccess_token, not the preference, so this order does not change the
                        // request.
                        if (!TextUtils.isEmpty(mAccess_token)) {
                            getStream();
                            SharedPreferences sharedPreferences = mContext.
                                    getSharedPreferences("jrttStream",
                                            Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE :
                                                    Context.MODE_MULTI_PROCESS);
                            // commit writes synchronously, so the token is on disk before the flag
                            // is set.
                            sharedPreferences.edit().putString("access_token", mAccess_token).commit();
                            hasAccessToken = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
                Log.v(TAG, "getAccessToken  error>>>" + error);
            }
        });
    }

    //handler从子线程更新  界面
    public void post(final String url, final String content, final NetCallBack callBack) {

        // Each call starts its own thread, so requests for different slots run in parallel and
        // their results can arrive in any order.
        new Thread(new Runnable() {
            @Override
            public void run() {

                BufferedReader reader = null;
                HttpURLConnection connection = null;
                try {
                    URL mUrl = new URL(url);
                    //建立连接
                    connection = (HttpURLConnection) mUrl.openConnection();
                    //设置请求方法
                    connection.setRequestMethod("POST");
                    //设置连接超时时间和读取超时时间
                    connection.setReadTimeout(30 * 1000);
                    // Either wait ends with a SocketTimeoutException after 30 seconds, which
                    // reaches the onFailed branch below.
                    connection.setConnectTimeout(30 * 1000);
                    //设置是否输出和输入流
                    connection.setDoOutput(true);//往服务器写
                    connection.setDoInput(true);//读取服务器数据
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded");
                    //向服务器发送的数据
                    OutputStream os = connection.getOutputStream();
                    // getBytes uses the platform default charset, and the body is sent exactly as
                    // the caller built it.
                    os.write(content.getBytes());
                    os.flush();
                    os.close();
                    //请求成功码200
                    final int responseCode = connection.getResponseCode();
                    //取到字节输入流
                    if (responseCode == 200) {
                        // Only status 200 is read as a success; any other code is reported through
                        // onFailed with that code.
                        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        //循环读数据
                        StringBuilder builder = new StringBuilder();
                        String line;
                        // readLine drops line breaks, so a multi-line body is joined into one
                        // line, which JSON parsing accepts.
                        while ((line = reader.readLine()) != null) {
                            builder.append(line);
                        }
                        final String response = builder.toString();
                        // The result is handed to mHandler so that callbacks touch the shared
                        // lists only on the handler thread, never on this worker thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (response != null) {
                                    callBack.onSuccess(response);
                                } else {
                                    callBack.onFailed("respons is null");
                                }
                            }
                        });

                    } else {
                        // Non-200 replies go to onFailed, which in getStream moves to the next
                        // candidate.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onFailed("error:response code is " + responseCode);
                            }
                        });
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    // Connection, write and read errors all arrive here and are reported through
                    // onFailed with the exception message.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailed("error:" + e.getMessage());
                        }
                    });
                } finally {
                    // Runs on every path, so the reader and connection are released even after an
                    // exception.
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Reports that an ad was shown. It uses the token stored in preferences, not the in-memory
     * field, and does nothing when no token has been saved.
     */
    @Override
    public void uploadAdShowEventToJrtt(Context context, long groupId, String logExtra, long adId) {
        Log.v("sz", "uploadAdShowEventToJrtt");
        SharedPreferences sharedPreferences = context.
                getSharedPreferences("jrttStream",
                        Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE :
                                Context.MODE_MULTI_PROCESS);
        String accessTokenValue = sharedPreferences.getString("access_token", "");
        if (!TextUtils.isEmpty(accessTokenValue)) {
            String nonce = "nonce=" + TouTiaoStreamUtil.getNonce();
            String timestamp = "&timestamp=" + TouTiaoStreamUtil.getTimeStamp();
            String signature = "&signature=" + TouTiaoStreamUtil.getSignature();
            String partner = "&partner=PARTNER_ID_PLACEHOLDER";
            String accessToken = "&access_token=" + accessTokenValue;
            String group_id = "&group_id=" + groupId;
            String type = "&type=ad";
            // client_at is in whole seconds since the epoch.
            String client_at = "&client_at=" + System.currentTimeMillis() / 1000L;
            String nt = "&nt=" + TouTiaoStreamUtil.getNt(context);
            String client_ip = "&client_ip=" + TouTiaoStreamUtil.getIp();
            // Only the user agent and log_extra are URL-encoded, since they can contain characters
            // that would break the form body; the other values are joined as they are.
            String ua = "&ua=" + Uri.encode(TouTiaoStreamUtil.getUserAgent(context));
            String label = "&label=show";
            String pdid = "&pdid=" + TouTiaoStreamUtil.getUdid(context);
            String device_type = "&device_type=android";
            String log_extra = "&log_extra=" + Uri.encode(logExtra);
            String ad_id = "&ad_id=" + adId;

            String requestContent = nonce + timestamp + signature + partner + accessToken + group_id + type + client_at +
                    nt + client_ip + ua + label + pdid + device_type + log_extra + ad_id;

            // Goes through getInstance, so after destroy this call builds a new singleton around
            // the given context. The reply is only logged.
            getInstance(context).post(UPLOAD_NEWS_CLICK_URL, requestContent, new NetCallBack() {
                @Override
                public void onSuccess(String response) {
                    Log.v(TAG, "Upload ad show response>>>" + response.toString());
                }

                @Override
                public void onFailed(String error) {
                    Log.v(TAG, "Upload ad show error>>>" + error);
                }
            });
        }
    }

    /**
     * Receives a cached item for a slot and counts it toward the round like a network result.
     */
    @Override
    public void onGetStreamPositionCache(Object object, int pos) {//加入缓存数据
        Log.v(TAG, "onGetStreamPositionCache position>>>" + pos);
        JrttStreamBean.DataBean dataBean = null;
        // An object of any other type is still recorded, with a null item, so the slot counts as
        // filled.
        if (object instanceof JrttStreamBean.DataBean) {
            dataBean = (JrttStreamBean.DataBean) object;
        }
        ResponseBean responseBean = new ResponseBean();
        responseBean.dataBean = dataBean;
        responseBean.position = pos;
        mResponseBeanList.add(responseBean);
        // Same exact-count trigger as addPositionBean, so the last slot filled, from cache or
        // network, triggers delivery.
        if (mResponseBeanList.size() == NEWS_COUNT) {
            showData();
        }
    }

    /**
     * Asks the cache for every slot from 1 to NEWS_COUNT that has no entry yet. For example, with
     * a NEWS_COUNT of 4 and entries for slots 1 and 3, useCache runs for 2 and 4. It does nothing
     * once the round is complete.
     */
    @Override
    public void useCacheWhenTimeOut() {
        Log.v(TAG, "useCacheWhenTimeOut");
        if (mResponseBeanList.size() < NEWS_COUNT) {
            // Slot numbers are assumed to run from 1 to NEWS_COUNT, matching the pos values in the
            // slot plan.
            List<Integer> allPositionList = new ArrayList<>();
            List<Integer> remainingPositionList = new ArrayList<>();
            for (int i = 0; i < NEWS_COUNT; i++) {
                allPositionList.add(i + 1);
            }
            if (mResponseBeanList.size() > 0) {
                for (int j = 0; j < mResponseBeanList.size(); j++) {
                    remainingPositionList.add(mResponseBeanList.get(j).position);
                }
            }
            // removeAll matches Integer values by equals, so every occurrence of a filled slot is
            // removed.
            if (remainingPositionList.size() > 0) {
                allPositionList.removeAll(remainingPositionList);
            }
            Log.v(TAG, "positionList>>>" + allPositionList);
            if (allPositionList.size() > 0) {
                // Each cached reply adds an entry, and the one that completes the count triggers
                // showData.
                for (int k = 0; k < allPositionList.size(); k++) {
                    useCache(allPositionList.get(k));
                }
            }
        }
    }

    /**
     * Stops the instance: the flag makes pending network callbacks and retries return early, the
     * lists are emptied, and registered listeners are dropped.
     */
    public void destroy() {
        mDestroyed = true;
        mContext = null;
        if (showList != null && showList.size() > 0) {
            showList.clear();
        }
        if (mResponseBeanList != null && mResponseBeanList.size() > 0) {
            mResponseBeanList.clear();
        }
        if (mGetNewsListenerList != null) {
            mGetNewsListenerList.clear();
        }
        // The next getInstance builds a fresh instance, while the static hasAccessToken stays
        // true, so that instance reads the saved token instead of requesting a new one.
        sTouTiaoStreamNet = null;
    }
}
