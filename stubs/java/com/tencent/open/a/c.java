// Stand-in for the QQ SDK's log settings that com.tencent.open.a.f reads (the SDK is not served).
package com.tencent.open.a;

public class c {
    /** Levels written to the file: warnings and errors (bits 8 and 16) and the header (32). */
    public static int b = 8 | 16 | 32;
    public static String c = ".log";
    public static String d = "tencent/msflogs/com/tencent/mobileqq/";
    public static String e = "OpenSDK.File.Tracer";
    public static long f = 8 * 1024 * 1024;
    public static String g = "OpenSDK.Client.File.Tracer";
    public static int h = 24 * 60 * 60 * 1000;
    public static int i = 1024;
    public static int m = 8 * 1024;
    public static long n = 10000;
}
