/*
 * Wraps a platform multi-SIM helper object, fetched by reflection through a lazily built,
 * synchronized singleton, and reads per-slot values such as a device id from it. A lookup yields
 * null when that object could not be obtained or the reflective call throws.
 */
package com.lenovo.lps.reaper.sdk.e;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.d.ReflectionUtil;

public final class MultiSimHelper {
	
	private static MultiSimHelper instance = null;

	private Object multiSimUtils = null;

	private MultiSimHelper(Context context) {
		this.multiSimUtils = ReflectionUtil.invokeStatic("android.provider.MultiSIMUtils", //$NON-NLS-1$
				"getDefault", new Class[] { Context.class }, new Object[] { context }); //$NON-NLS-1$
	}

	/**
	 * Only the first caller's context is used to build the helper; contexts passed later are
	 * ignored.
	 */
	public synchronized static MultiSimHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MultiSimHelper(context);
		}
		return instance;
	}

	private Object invoke(String methodName, int simSlot) {
		Object result = null;
		if (multiSimUtils == null) {
			return null;
		}
		try {
			result = ReflectionUtil.invoke(multiSimUtils, methodName, new Class[] { Integer.TYPE }, simSlot);
		} catch (Exception e) {
		}
		return result;
	}

	public final String getDeviceId(int simSlot) {
		return (String) invoke("getDeviceId", simSlot);
	}

}
