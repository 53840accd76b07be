/*
 * Wraps the Tencent SDK to share a link to QQ through one shared instance. register must run first
 * to create mTencent; after that, shareToQq sends a share request. isAppInstalled checks for any
 * package by name.
 */
package com.lorvidor.eatmelon.promote.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.tauth.Tencent;

public class QqShare {
	private Tencent mTencent;
	private final String appId = "YOUR_QQ_APP_ID";
	public String qqPackageName = "com.tencent.mobileqq";


	/**
	 * The instance is built when this holder class first loads, on the first getInstance call.
	 */
	public static class QqShareHolder {
		private static QqShare instance = new QqShare();
	}

	private QqShare() {

	}

	public static QqShare getInstance() {
		return QqShareHolder.instance;
	}

	/**
	 * 注册App到QQ
	 */
	public void register(Context context) {
		// Until this runs, mTencent is null and shareToQq throws NullPointerException.
		mTencent = Tencent.createInstance(appId, context);
	}

	/**
	 * 判断指定包名的应用是否已安装
	 */
	public final static boolean isAppInstalled(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		boolean installed = false;
		try {
			// Finding the package returns normally; an unknown name throws NameNotFoundException
			// and leaves installed false.
			packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);

			installed = true;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return installed;
	}

	public void shareToQq(Activity activity, String link, String title, String desc, String small_photo, String appName) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", desc);
		params.putString("targetUrl", link);
		params.putString("imageUrl", small_photo);
		params.putString("appName", appName);
		params.putInt("cflag", 0);
		// Each share gets its own new listener.
		mTencent.shareToQQ(activity, params, new QqShareListener());
	}
}
