// Stand-in for the QQ SDK's logcat tracer used by com.tencent.open.a.f (the SDK is not served).
package com.tencent.open.a;

import android.util.Log;

public class e {
    public static final e a = new e();

    public void b(int level, Thread thread, long time, String tag, String msg, Throwable throwable) {
        int priority = level >= 16 ? Log.ERROR : level >= 8 ? Log.WARN : level >= 4 ? Log.INFO : level >= 2 ? Log.DEBUG : Log.VERBOSE;
        Log.println(priority, tag, throwable == null ? msg : msg + "\n" + Log.getStackTraceString(throwable));
    }
}
