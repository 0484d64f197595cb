/*
 * Builds a StreamAd for a platform code and sets its plat field to that code. Code 1 uses a
 * directly constructed class. Codes 2 to 4 are found by class name through reflection, and if the
 * first lookup throws, the named jar is loaded through InitialData and the lookup is retried once.
 * getStreamFragment pulls a fragment from an ad in the same reflective way.
 */
package com.galtenor.kxqp.stream.util;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galtenor.kxqp.stream.impl.StreamAd;
import com.galtenor.kxqp.ui.InitialData;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StreamFactory {

	public static final int JRTT = 1;
	public static final int GDT = 2;
	public static final int BD = 3;
	public static final int KS = 4;
	/**
	 * getSupportPlats assigns bits by position in this array, not by code value.
	 */
	private static int[] plats = new int[]{JRTT, GDT, BD, KS};

	public static StreamAd getStreamAd(Context context, int plat) {
		StreamAd instance = null;
		String jarName = "";
		String classFullName = "";
		// An unknown code sets no class name, so both lookups fail and null comes back.
		switch (plat) {
			case JRTT:
				instance = new TouTiaoStreamAdNew(context);
				instance.plat = plat;
				break;
			case GDT:
				jarName = "gdtnew";
				classFullName = "com.galtenor.kxqp.avds.guangdiantongnew.GdtnewFactory";
				break;
			case BD:
				jarName = "bd";
				classFullName = "com.galtenor.kxqp.avds.baidu.BdFactory";
				break;
			case KS:
				jarName = "ks";
				classFullName = "com.galtenor.kxqp.avds.ks.KsFactory";
				break;
		}
		if(instance == null && plat != JRTT) {
			instance = getStreamAd(context, instance, jarName, classFullName);
			if(instance != null) {
				instance.plat = plat;
			}
		}
		return instance;
	}

	private static StreamAd getStreamAd(Context context, StreamAd instance, String jarName, String classFullName) {
		StreamAd streamAd = instance;
		try {
			streamAd = reflectStreamAd(context, streamAd, classFullName);
		} catch (Exception e) {
			e.printStackTrace();
			// This runs only when the first lookup threw; if it fails too, the caller's instance
			// is returned, and that is null.
			try {
				InitialData.getInstance(context).loadDynamicJar(jarName, classFullName);
				streamAd = reflectStreamAd(context, streamAd, classFullName);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return streamAd;
	}

	private static StreamAd reflectStreamAd(Context context, StreamAd streamAd, String classFullName) throws Exception {
		// Passing false defers static initialisation. getInstance is invoked with the Class object
		// as receiver, so it must be static, and getStreamAd() is then called on the object it
		// returns.
		Class clazzInstance = Class.forName(classFullName, false, context.getApplicationContext().getClassLoader());
		if (clazzInstance != null) {
			Method method = clazzInstance.getDeclaredMethod("getInstance", Context.class);
			Method streamAdMethod = clazzInstance.getDeclaredMethod("getStreamAd");
			streamAd = (StreamAd)streamAdMethod.invoke(method.invoke(clazzInstance, context));
		}
		return streamAd;
	}

	public static Fragment getStreamFragment(StreamAd streamAd) {
		Fragment fragment = null;
		if (streamAd != null) {
			try {
				Class<? extends StreamAd> aClass = streamAd.getClass();
				// getDeclaredMethod finds only methods declared on the runtime class itself, not
				// inherited ones; any failure is printed and null is returned.
				Method method = aClass.getDeclaredMethod("getStreamFragment");
				fragment = (Fragment) method.invoke(streamAd);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return fragment;
	}

	public static boolean isSDKStream(int plat) {
		for(int streamPlat: plats) {
			if(streamPlat == plat) {
				return true;
			}
		}
		return false;
	}

	public static int getSupportPlats() {
		int supportPlat = 0;
		if(plats != null && plats.length > 0) {
			for(int i = 0; i < plats.length; i++) {
				// Each array slot sets the next bit, so four platforms give 1+2+4+8 = 15.
				supportPlat += 1 << i;
			}
		}
		return supportPlat;
	}
}
