/*
 * Provides the common setup for the app's screens. In onCreate it can set up the network fields,
 * which are the application context, an EMVolley request queue and the device udid. It then reads
 * the status-bar height, stores the SDK level, the MainApplication and a private preferences
 * store, and makes the status bar transparent or translucent depending on the API level.
 * Subclasses read these protected fields only after calling super.onCreate. Resume and pause
 * report to the analytics agent, and pause and stop cancel any pending toast.
 */
package com.lorvidor.eatmelon.promote;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.lorvidor.eatmelon.promote.network.EMVolley;
import com.lorvidor.eatmelon.promote.param.DeviceData;
import com.lorvidor.eatmelon.promote.utilView.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Method;

/**
 * Subclasses call super.onCreate before setContentView, so the status-bar code below may find an
 * empty content view; both status-bar helpers check for missing children.
 */
public abstract class BaseActivity extends Activity {

    protected SharedPreferences settings;
    protected String udid;

    protected RequestQueue requestQueue;
    protected Context context;
    protected MainApplication application;
    /**
     * Stays 0 when the platform has no status_bar_height dimension; subclasses use it as top
     * padding, so the padding is simply dropped then.
     */
    protected int statusBarHeight = 0;
    /**
     * Cached once in onCreate and read by onCreate to choose the status-bar mode.
     */
    protected int sdkInt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: the window and resources used below come from the platform's own
        // onCreate.
        super.onCreate(savedInstanceState);

        // If a subclass returns false here, context, requestQueue and udid stay null, so that
        // subclass must not use them.
        if (shouldInitNetwork()) {
            initNetwork(savedInstanceState);
        }
        // Only the side effect matters here: the method stores the height in statusBarHeight, and
        // the return value is dropped.
        initStatusBarHeight();

        sdkInt = Build.VERSION.SDK_INT;

        application = (MainApplication)getApplication();

        settings = getSharedPreferences("SETTING", MODE_PRIVATE);

        // API 21 and up gets a coloured (transparent) bar; 19 and 20 get the translucent flag
        // instead; below 19 the status bar is left as is.
        if (sdkInt >= 21) {
            setStatusBarColor(getResources().getColor(R.color.transparent));
        } else if (sdkInt >= 19) {
            setTranslucentStatus();
        }

        // Called on every screen creation, not once per process, because each subclass passes
        // through here.
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Cancelling here and in onStop keeps a toast from outliving the screen that raised it.
        ToastUtil.cancel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        ToastUtil.cancel();
    }


    /**
     * Hook for subclasses; the default true means every subclass gets network fields unless it
     * overrides this.
     */
    protected boolean shouldInitNetwork() {
        return true;
    }

    /**
     * Final so a subclass cannot replace how the shared queue and udid are obtained, only whether
     * they are obtained.
     */
    protected final void initNetwork(Bundle savedInstanceState) {
        context = getApplicationContext();
        requestQueue = EMVolley.getInstance(context);
        udid = DeviceData.getInstance(context).getUdid();
    }

    /**
     * Returns the manifest meta-data value for key as a string. It returns null when the key is
     * absent or on any exception, including a null metaData bundle when the manifest declares
     * none.
     */
    public String getMetaData(Context context, String key) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = appInfo.metaData.get(key);
            if (value != null) {
                return value.toString();
            }
        } catch (Exception e) {

        }
        return null;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    private int initStatusBarHeight() {
        // A resource id of 0 means the dimension does not exist, so the field keeps its previous
        // value.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    @TargetApi(21)
    protected void setStatusBarColor(int color) {
        Window window = getWindow();
        // A translucent bar ignores its colour: the content is laid out under the bar instead.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // LAYOUT_FULLSCREEN lets content draw under the bar, and DRAWS_SYSTEM_BAR_BACKGROUNDS is
        // needed for setStatusBarColor to have any effect.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);

        // Before setContentView the content view has no child, so the fitsSystemWindows change is
        // skipped then.
        ViewGroup contentView = findViewById(android.R.id.content);
        View childView = contentView.getChildAt(0);
        if (childView != null) {
            ViewCompat.setFitsSystemWindows(childView, false);
        }
    }

    protected void setTranslucentStatus() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ViewGroup contentView = findViewById(android.R.id.content);
        // 移除高度与状态栏相同的占位视图
        ViewGroup parent = (ViewGroup) contentView.getParent();
        View childView = parent.getChildAt(0);
        if (childView != null && childView.getLayoutParams() != null) {
            int height = childView.getLayoutParams().height;
            // Calls initStatusBarHeight again, so the comparison uses the current system dimension
            // even if the field was changed elsewhere.
            if (height == initStatusBarHeight()) {
                parent.removeView(childView);
            }
        }
        // Re-reads index 0 because the removal above may have shifted a different view into that
        // slot.
        if (parent.getChildAt(0) != null) {
            ViewCompat.setFitsSystemWindows(parent.getChildAt(0), false);
        }

        View contentChild = contentView.getChildAt(0);
        if (contentChild != null) {
            ViewCompat.setFitsSystemWindows(contentChild, false);
        }
    }

    /**
     * 通过反射获取屏幕真实尺寸（包含导航栏）
     */
    public Point getRealScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, metrics);
        }catch (Exception e) {
            e.printStackTrace();
        }

        // If the reflective call throws, metrics keep their zero defaults and the result is a 0 x
        // 0 point.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
