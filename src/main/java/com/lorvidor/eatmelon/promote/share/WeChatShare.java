/*
 * Shares web links to WeChat through one shared instance of the WeChat open SDK. register creates
 * and registers the API object that every later call uses. shareWebpage builds a page message with
 * a thumbnail, turns the scene into a scene code, sends it, and keeps the caller's callback. The
 * WeChat reply intent goes to handleResponse, and onShareResult passes the outcome to the stored
 * callback once.
 */
package com.lorvidor.eatmelon.promote.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.lorvidor.eatmelon.promote.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public final class WeChatShare {

	public interface ShareCallback {
		/**
		 * @param isSuccess 分享是否成功
		 */
		void onResult(boolean isSuccess);
	}

	/**
	 * Created on the first getInstance call, when this holder class loads.
	 */
	public static class WeChatShareHolder {
		private static WeChatShare instance = new WeChatShare();
	}

	// 分享场景：朋友圈、会话（微信好友）、收藏
	public enum ShareScene {
		SCENESESSION, SCENETIMELINE, FAVOURITE
	}

	// 微信的App ID
	private final String appId = "YOUR_WECHAT_APP_ID";
	// 分享微信类型: 文本、图片、链接、音乐、视频、文件
	private final String textType = "text";
	private final String imageType = "image";
	private final String webpageType = "webpage";
	private final String musicType = "music";
	private final String videoType = "video";
	private final String fileType = "file";
	// 分享图标大小
	private final int thumbSize = 150;

	/**
	 * Null until register runs; shareWebpage and handleResponse both call it.
	 */
	private IWXAPI api;
	/**
	 * Holds the callback of the latest share until onShareResult uses it and clears it.
	 */
	private ShareCallback shareListener;

	private WeChatShare() {

	}

	public static WeChatShare getInstance() {
		return WeChatShareHolder.instance;
	}

	/**
	 * 注册App到微信
	 */
	public void register(Context context) {
		api = WXAPIFactory.createWXAPI(context, appId, true);
		api.registerApp(appId);
	}

	/**
	 * 分享Web链接到微信
	 *
	 * @param webUrl      网址链接
	 * @param scene       分享场景: 朋友圈、会话
	 * @param shareCallback   分享回调
	 * @param title       标题
	 * @param description 描述
	 * @return 调用结果
	 */
	public boolean shareWebpage(@NonNull Activity activity, @NonNull String webUrl, @NonNull String title, @NonNull String description, @NonNull ShareScene scene, @Nullable ShareCallback shareCallback) {
		// A new share replaces any callback still waiting from an earlier one.
		this.shareListener = shareCallback;

		WXWebpageObject webpageObject = new WXWebpageObject(webUrl);
		WXMediaMessage msg = buildMessage(webpageObject, title, description);
		// The thumbnail comes from a fixed drawable, not from the page, scaled to thumbSize by
		// thumbSize pixels (150 by 150) with filtering.
		Bitmap original = BitmapFactory.decodeResource(activity.getResources(), R.drawable.video_mood_state_open);
		Bitmap thumbnail = Bitmap.createScaledBitmap(original, thumbSize, thumbSize, true);
		original.recycle();

		msg.setThumbImage(thumbnail);

		BaseReq req = buildRequest(msg, buildTransaction(webpageType), toSceneCode(scene));
		// Returns whether the SDK accepted the request, not whether the share succeeded; that
		// result arrives later through onShareResult.
		return api.sendReq(req);
	}

	/**
	 * 处理微信回调的Intent
	 *
	 * @param intent   自己要专递的意图
	 */
	public void handleResponse(Intent intent, IWXAPIEventHandler iwxapiEventHandler) {
		api.handleIntent(intent, iwxapiEventHandler);
	}

	/**
	 * 执行分享结果回调
	 *
	 * @param isSuccess 分享是否成功的结果
	 * @return 执行是否成功
	 */
	public boolean onShareResult(boolean isSuccess) {
		boolean shared = false;

		// The callback fires at most once per share: it is cleared after use, so a second call
		// returns false and does nothing.
		if (shareListener != null) {
			Log.e("_share_", "performShareResult: " + isSuccess);
			shareListener.onResult(isSuccess);
			shareListener = null;
			shared = true;
		}

		return shared;
	}

	/**
	 * 转换到SceneCode
	 *
	 * @param scene 调用场景参数
	 * @return 场景
	 */
	private int toSceneCode(ShareScene scene) {
		int sceneCode = 0;

		// SCENESESSION maps to 0 and SCENETIMELINE to 1; FAVOURITE reaches default and throws, so
		// it cannot be shared here.
		switch (scene) {
			case SCENESESSION:
				sceneCode = 0;
				break;
			case SCENETIMELINE:
				sceneCode = 1;
				break;
			default:
				throw new IllegalArgumentException("非法参数: 不识别的ShareType -> " + scene.name());
		}

		return sceneCode;
	}

	/**
	 * 构建请求
	 *
	 * @param message     多媒体信息
	 * @param transaction 事务
	 * @param sceneCode   场景码
	 * @return BaseReq对象
	 */
	private BaseReq buildRequest(WXMediaMessage message, String transaction, int sceneCode) {
		final SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = message;
		req.transaction = transaction;
		req.scene = sceneCode;
		return req;
	}

	/**
	 * 构建消息
	 *
	 * @param object      多媒体对象
	 * @param title       标题
	 * @param description 描述
	 * @return WXMediaMessage对象
	 */
	private WXMediaMessage buildMessage(WXMediaMessage.IMediaObject object, String title, String description) {
		final WXMediaMessage message = new WXMediaMessage();
		message.mediaObject = object;
		message.title = title;
		message.description = description;
		return message;
	}

	/**
	 * 构建事务
	 *
	 * @param tag 标签
	 * @return 事务
	 */
	private String buildTransaction(String tag) {
		// Appends the current time in milliseconds to the tag, so tag webpage at 12345 ms gives
		// webpage12345; an empty or null tag gives just 12345.
		return TextUtils.isEmpty(tag) ? String.valueOf(System.currentTimeMillis()) : tag + System.currentTimeMillis();
	}
}
