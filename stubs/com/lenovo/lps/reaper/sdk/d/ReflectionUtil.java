/*
 * Stand-in for the missing part of the Lenovo reaper SDK (outside code): reflective calls by name.
 */
package com.lenovo.lps.reaper.sdk.d;

import com.lenovo.lps.reaper.sdk.b.Logger;

public final class ReflectionUtil {

	/** Calls a static method of a class looked up by name; null if the class or method is absent. */
	public static Object invokeStatic(String className, String method, Class[] types, Object[] args) {
		try {
			return Class.forName(className).getMethod(method, types).invoke(null, args);
		} catch (Exception e) {
			Logger.debug("ReflectionUtil", "no " + className + "." + method + ": " + e);
			return null;
		}
	}

	public static Object invoke(Object target, String method, Class[] types, Object... args) throws Exception {
		return target.getClass().getMethod(method, types).invoke(target, args);
	}
}
