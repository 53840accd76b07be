/*
 * Routes log messages from static helpers, each with a fixed numeric level, to one lazily created
 * shared instance. That instance writes every message to e.a, and writes it to a file tracer as
 * well when d.a.a(c.b, level) allows. The tracer's config is built once at class load from fields
 * of c and a directory chosen by b(). After the instance is created, the first logged message is
 * preceded by a level 32 header line written to both sinks. The header is retried on each call
 * until its source string is non-empty.
 */
package com.tencent.open.a;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class f
{
  protected static final b fileTracerConfig;
  /**
   * Set when the instance is created and cleared once the header is written. It stays set while
   * the header string is empty.
   */
  private static boolean headerPending = false;
  public static volatile f a = null;
  protected a fileTracer;
  
  static
  {
    int intOption = c.m;
    long longOption = c.n;
    File file = b();
    fileTracerConfig = new b(file, intOption, c.g, c.h, c.c, c.i, 10, c.e, longOption);
  }
  
  private f()
  {
    this.fileTracer = new a(fileTracerConfig);
  }
  
  /**
   * Double-checked locking on the volatile field builds the instance once, even when threads race.
   */
  public static f a()
  {
    if (a == null) {
      synchronized (f.class)
      {
        if (a == null)
        {
          a = new f();
          headerPending = true;
        }
      }
    }
    return a;
  }
  
  public static final void a(String tag, String msg)
  {
    // Level 1. The helpers below map to 2, 4, 8 and 16. e and the throwable form of b share 16.
    a().a(1, tag, msg, null);
  }
  
  public static final void e(String tag, String msg)
  {
    a().a(16, tag, msg, null);
  }
  
  public static final void b(String tag, String msg, Throwable throwable)
  {
    a().a(16, tag, msg, throwable);
  }
  
  public static final void b(String tag, String msg)
  {
    a().a(2, tag, msg, null);
  }
  
  public static final void a(String tag, String msg, Throwable throwable)
  {
    a().a(2, tag, msg, throwable);
  }
  
  public static final void c(String tag, String msg)
  {
    a().a(4, tag, msg, null);
  }
  
  public static final void d(String tag, String msg)
  {
    a().a(8, tag, msg, null);
  }
  
  protected void a(int level, String tag, String msg, Throwable throwable)
  {
    if (headerPending)
    {
      String str = com.tencent.open.d.c.b();
      if (!TextUtils.isEmpty(str))
      {
        str = str + " SDK_VERSION:" + "3.1.3";
        // A null fileTracer returns here, so the header is not written and the current message is
        // skipped, not even sent to e.a.
        if (this.fileTracer == null) {
          return;
        }
        e.a.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", str, null);
        this.fileTracer.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", str, null);
        headerPending = false;
      }
    }
    // e.a receives every message. fileTracer receives one only when d.a.a(c.b, level) passes.
    e.a.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, throwable);
    if (d.a.a(c.b, level))
    {
      if (this.fileTracer == null) {
        return;
      }
      this.fileTracer.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, throwable);
    }
  }
  
  /**
   * Uses external storage only when d.b.b() returns info whose c() exceeds c.f. Otherwise, and
   * when info is null, it uses the directory from the fully qualified c.c(). The file name is c.d
   * in both cases.
   */
  protected static File b()
  {
    String str = c.d;
    d.c info = d.b.b();
    boolean useExternal = false;
    if (info != null)
    {
      useExternal = false;
      if (info.c() > c.f) {
        useExternal = true;
      }
    }
    if (useExternal) {
      return new File(Environment.getExternalStorageDirectory(), str);
    }
    return new File(com.tencent.open.d.c.c(), str);
  }
}
