package com.tencent.open.a;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class f
{
  protected static final b c_3;
  private static boolean d_3 = false;
  public static volatile f a = null;
  protected a_2 b_3;
  
  /**
   * Built once per class load from c's values and the directory from b(). Every instance shares
   * it.
   */
  static
  {
    int intOption = c.m;
    long longOption = c.n;
    File file = b();
    c_3 = new b(file, intOption, c.g, c.h, c.c, c.i, 10, c.e, longOption);
  }
  
  private f()
  {
    this.b_3 = new a_2(c_3);
  }
  
  /**
   * Lazily creates the single instance. The second null check inside the lock keeps two threads
   * from both creating one.
   */
  public static f a()
  {
    if (a == null) {
      synchronized (f.class)
      {
        if (a == null)
        {
          a = new f();
          // Set only on creation, so the first message logged afterwards is preceded by a one-time
          // header line.
          d_3 = true;
        }
      }
    }
    return a;
  }
  
  /**
   * Levels are single bits: a=1, b=2, c=4, d=8, e=16. The three-argument b logs at 16, like e. The
   * three-argument a logs at 2.
   */
  public static final void a(String tag, String msg)
  {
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
    // If the string is empty the flag stays set, and the header is retried on the next call.
    if (d_3)
    {
      String str = com.tencent.open.d.c.b();
      if (!TextUtils.isEmpty(str))
      {
        str = str + " SDK_VERSION:" + "3.1.3";
        // Returns without logging the current message at all.
        if (this.b_3 == null) {
          return;
        }
        e.a.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", str, null);
        this.b_3.b(32, Thread.currentThread(), System.currentTimeMillis(), "openSDK_LOG", str, null);
        d_3 = false;
      }
    }
    // e.a receives every message. b_3 receives one only when d.a_2.a(c.b, level) passes.
    e.a.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, throwable);
    if (d.a_2.a(c.b, level))
    {
      if (this.b_3 == null) {
        return;
      }
      this.b_3.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, throwable);
    }
  }
  
  protected static File b()
  {
    String str = c.d;
    d.c info = d.b.b();
    boolean useExternal = false;
    if (info != null)
    {
      useExternal = false;
      // External storage is used only when info.c() exceeds c.f. A null info always selects the
      // other directory.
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
