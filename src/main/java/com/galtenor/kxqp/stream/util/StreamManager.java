/*
 * Loads news-stream data for one platform and caches it in the shared preferences file jrttStream.
 * parseNews reads the platform id from a stored JSON config and creates the StreamAd through
 * StreamFactory. It then arms a five-second timeout before starting the request; if the timeout
 * fires while context, callback and ad are still set, it hands useCacheWhenTimeOut and the ad to
 * ap.a. Lists and single objects are stored as Java-serialised bytes passed through z.d and are
 * read back through z.a.
 */
package com.galtenor.kxqp.stream.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.melletro.muter.kde46qdl.ap;
import com.melletro.muter.kde46qdl.z;
import com.galtenor.kxqp.stream.impl.NewsCallBack;
import com.galtenor.kxqp.stream.impl.StreamAd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamManager {

	/**
	 * parseNews does not write this field; it sets StreamAd.NEWS_COUNT instead.
	 */
	public static int NEWS_COUNT = 4;
	public static final int NEWS_DELAY_TIME = 5 * 1000;
	public static final int NEWS_LARGE_PICTURE = 1;
	public static final int NEWS_RIGHT_PICTURE = 2;
	public static final int NEWS_THREE_PICTURE = 3;
	public static final int MSG_GET_NEWS_DATA = 1;
	private static final String TAG = "StreamManager";
	private static StreamManager sStreamManager;

	private Context mContext;
	private NewsCallBack mNewsCallBack;
	/**
	 * The handler runs on the looper that was current when the manager was built. A message still
	 * queued after destroy is delivered but does nothing, because the fields it checks have been
	 * cleared.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_GET_NEWS_DATA: {
					if(mContext != null && mNewsCallBack != null && mStreamAd != null) {
						ap.a("useCacheWhenTimeOut", mStreamAd);
					}
					break;
				}
			}
		}
	};
	private StreamAd mStreamAd;

	private StreamManager() {

	}

	/**
	 * The manager is created lazily under a class lock; after destroy, the next call builds a new
	 * manager with a new handler.
	 */
	public static StreamManager getInstance() {
		if(sStreamManager == null) {
			synchronized (StreamManager.class) {
				if(sStreamManager == null) {
					sStreamManager = new StreamManager();
				}
			}
		}
		return sStreamManager;
	}

	public void cacheStream(Context context, int plat, List<?> list) {
		String listStr = serializeObject(list);
		// MODE_MULTI_PROCESS exists only from API 11, so older devices fall back to MODE_PRIVATE.
		// commit writes synchronously and replaces any list cached for another platform.
		SharedPreferences sp = context.getSharedPreferences("jrttStream", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		sp.edit().putInt("streamPlatCache", plat).putString("streamDataCache", listStr).commit();
	}

	public void cacheStreamPosition(Context context, Object object, int plat, int position) {
		String serialize = serializeObj(object);
		SharedPreferences sp = context.getSharedPreferences("jrttStream", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		// Key example: plat 2 and position 3 give streamDataCache_2_3.
		sp.edit().putString(TextUtils.concat("streamDataCache_", plat + "", "_", position+"").toString(), serialize).commit();
	}

	/**
	 * Reverses serializeObj. Any failure, including a null input, is printed and returns null, and
	 * both streams are closed either way.
	 */
	public Object deSerializeObj(String objStr) {
		ByteArrayInputStream bis = null;
		ObjectInputStream ois = null;
		Object ois2JavaBean = null;
		try {
			// 先解码
			byte[] base64 = z.a(objStr.getBytes());
			bis = new ByteArrayInputStream(base64);
			ois = new ObjectInputStream(bis);
			// 返回反序列化得到的对象
			ois2JavaBean = ois.readObject();

		} catch (Exception e) {
			// 反序列化失败-打印异常信息
			e.printStackTrace();
		}finally {
			// 关闭IO流
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// 返回结果
		return ois2JavaBean;
	}

	/**
	 * Works like deSerializeObj but casts the result to List, so a stored value that is not a list
	 * also yields null.
	 */
	public List<?> deSerializeObject(String listStr) {
		ByteArrayInputStream bis = null;
		ObjectInputStream ois = null;
		List list = null;
		try {
			// 先解码
			byte[] base64 = z.a(listStr.getBytes());
			bis = new ByteArrayInputStream(base64);
			ois = new ObjectInputStream(bis);
			// 返回反序列化得到的对象
			list = (List) ois.readObject();

		} catch (Exception e) {
			// 反序列化失败-打印异常信息
			e.printStackTrace();
		}finally {
			// 关闭IO流
			if (ois != null) {
				try {
					ois.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// 返回结果
		return list;
	}

	/**
	 * Clears every field and the singleton reference. removeDelayedMsg and parseNews use mHandler,
	 * so after this they need a manager from a fresh getInstance call.
	 */
	public void destroy() {
		if(mContext != null) {
			mContext = null;
		}
		if(mStreamAd != null) {
			mStreamAd = null;
		}
		if(mNewsCallBack != null) {
			mNewsCallBack = null;
		}
		if(mHandler != null) {
			mHandler = null;
		}
		if(sStreamManager != null) {
			sStreamManager = null;
		}
	}

	public void getStreamCache(Context context, NewsCallBack newsCallBack, StreamAd streamAd) {
		SharedPreferences sp = context.getSharedPreferences("jrttStream", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		// A platform of 0 means nothing was cached, so the callback is not invoked.
		int plat = sp.getInt("streamPlatCache", 0);
		String listStr = sp.getString("streamDataCache", "");
		if(plat > 0 && !TextUtils.isEmpty(listStr)) {
			// The ad is relabelled with the cached platform before the callback receives it;
			// streamAd must be non-null.
			if(plat != streamAd.plat) {
				streamAd.plat = plat;
			}
			// This is null if the stored text no longer deserialises, and that null is passed to
			// onGetNews.
			List<?> list = deSerializeObject(listStr);
			newsCallBack.onGetNews(list, streamAd);
		}
	}

	public void getStreamPositionCache(Context context, StreamAd streamAd, int position) {
		SharedPreferences sp = context.getSharedPreferences("jrttStream", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		// The key is built from the ad's current plat, so it must match the plat that
		// cacheStreamPosition used.
		String str = sp.getString(TextUtils.concat("streamDataCache_", streamAd.plat + "", "_", position+"").toString(), "");
		if(!TextUtils.isEmpty(str)) {
			Object object = deSerializeObj(str);
			// The object and position are passed to ap.a with parameter types Object and int and
			// the name onGetStreamPositionCache.
			ap.a(new Class[]{Object.class, int.class}, new Object[]{object, position}, "onGetStreamPositionCache", streamAd);
		}
	}

	public void parseNews(Context context, NewsCallBack newsCallBack) {
		if(context == null) {
			return;
		}
		// Callback and context are stored before parsing, so the timeout handler can check them
		// later.
		mNewsCallBack = newsCallBack;
		mContext = context;
		SharedPreferences sp = context.getSharedPreferences("jrttStream", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		String configStr = sp.getString("jrttNewsAndChannels", "");
		if(!TextUtils.isEmpty(configStr)) {
			try {
				JSONObject jsonObject = new JSONObject(configStr);
				// Example: {"news":{"1":[{"pid":"3"}],"2":[{"pid":"1"}]}} sets StreamAd.NEWS_COUNT
				// to 2, the number of keys, and builds the ad for platform 3 from the first entry
				// under key 1.
				jsonObject = jsonObject.optJSONObject("news");
				if(jsonObject != null && jsonObject.length() > 0) {
					int length = jsonObject.length();
					StreamAd.NEWS_COUNT = length;
					Log.v(TAG, "NEWS_COUNT >>> " + StreamAd.NEWS_COUNT);
					JSONArray jsonArray = jsonObject.optJSONArray("1");
					if(jsonArray != null && jsonArray.length() > 0) {
						String plat = ((JSONObject)jsonArray.get(0)).optString("pid");
						Log.v(TAG, "platStr>>>" + plat);
						if(!TextUtils.isEmpty(plat)) {
							// A non-numeric pid, or a platform the factory cannot build, throws
							// before the timeout is armed and is caught below.
							int platInt = Integer.valueOf(plat);
							StreamAd stream = StreamFactory.getStreamAd(context, platInt);
							stream.plat = platInt;
							stream.setNewsInfo(context);
							mStreamAd = stream;
							// Removing first keeps only one timeout pending. It is armed before
							// applyStreamAd, so it fires after five seconds unless
							// removeDelayedMsg cancels it.
							mHandler.removeMessages(MSG_GET_NEWS_DATA);
							mHandler.sendEmptyMessageDelayed(MSG_GET_NEWS_DATA, NEWS_DELAY_TIME);
							stream.applyStreamAd(context, newsCallBack);
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Cancels the pending timeout so that handleMessage never hands useCacheWhenTimeOut to ap.a.
	 */
	public void removeDelayedMsg() {
		mHandler.removeMessages(MSG_GET_NEWS_DATA);
	}

	public void removeOldCache(Context context) {
		if(context == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences("jrttStream", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		// Only the list is removed; the platform key and the per-position entries stay. apply
		// writes asynchronously, unlike the other writers here.
		sp.edit().remove("streamDataCache").apply();
	}

	/**
	 * Returns an empty string rather than null when writing fails, and the cache readers treat an
	 * empty stored string as nothing cached.
	 */
	public String serializeObj(Object object) {
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		String objStr = null;
		try {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(object);
			byte[] objectBytes = bos.toByteArray();
			byte[] base64 = z.d(objectBytes);
			objStr = new String(base64);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return objStr != null ? objStr : "";
	}

	public String serializeObject(List<?> list) {
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		String objStr = null;
		try {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(list);
			byte[] objectBytes = bos.toByteArray();
			byte[] base64 = z.d(objectBytes);
			objStr = new String(base64);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(oos != null) {
				try {
					oos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return objStr != null ? objStr : "";
	}

	public void setChannelRefreshLastTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences("jrttStream", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		// Stores System.currentTimeMillis() under its own key; nothing in this class reads it
		// back.
		sp.edit().putLong("channel_last_refresh_time", System.currentTimeMillis()).commit();
	}

	public void setRefreshLastTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences("jrttStream", Build.VERSION.SDK_INT < 11 ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS);
		sp.edit().putLong("last_refresh_time", System.currentTimeMillis()).commit();
	}

}
