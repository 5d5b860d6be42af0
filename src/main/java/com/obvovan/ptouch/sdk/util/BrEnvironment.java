package com.obvovan.ptouch.sdk.util;

/**
 * Log switches read by Logger: LOGS writes the log file, the others forward to android.util.Log.
 */
public class BrEnvironment {
    public static boolean LOGS = false;
    public static boolean LOGD = false;
    public static boolean LOGI = false;
    public static boolean LOGV = false;
    public static boolean LOGW = true;
}
