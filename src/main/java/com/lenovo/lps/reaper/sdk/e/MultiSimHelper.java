package com.lenovo.lps.reaper.sdk.e;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.d.ReflectionUtil;

public final class MultiSimHelper {
	
	private static MultiSimHelper instance = null;

	private Object multiSimUtils = null;

	private MultiSimHelper(Context paramContext) {
		this.multiSimUtils = ReflectionUtil.invokeStatic("android.provider.MultiSIMUtils", //$NON-NLS-1$
				"getDefault", new Class[] { Context.class }, new Object[] { paramContext }); //$NON-NLS-1$
	}

	public synchronized static MultiSimHelper getInstance(Context paramContext) {
		if (instance == null) {
			instance = new MultiSimHelper(paramContext);
		}
		return instance;
	}

	private Object invoke(String paramString, int paramInt) {
		Object localObject = null;
		if (multiSimUtils == null) {
			return null;
		}
		try {
			localObject = ReflectionUtil.invoke(multiSimUtils, paramString, new Class[] { Integer.TYPE }, paramInt);
		} catch (Exception localException1) {
		}
		return localObject;
	}

	public final String getDeviceId(int paramInt) {
		return (String) invoke("getDeviceId", paramInt);
	}

}
