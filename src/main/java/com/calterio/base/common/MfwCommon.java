package com.calterio.base.common;

/** Values shared by the base library and the app. */
public class MfwCommon {
    public static boolean DEBUG = false;
    /** The UMENG_CHANNEL meta-data, read by MfwBaseApplication. */
    public static String _Channel = "UnKnown";
}
