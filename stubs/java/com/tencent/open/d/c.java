// Stand-in for the QQ SDK's device helper that com.tencent.open.a.f uses (the SDK is not served).
package com.tencent.open.d;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class c {
    private static Context context;

    public static void a(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** The header line of the log: the device, or "" before a context is known. */
    public static String b() {
        return context == null ? "" : Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /** The app's own files folder, or null before a context is known. */
    public static File c() {
        return context == null ? null : context.getFilesDir();
    }
}
