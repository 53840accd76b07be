/*
 * Runs the settings screen: it wires press and release handlers on each row, saves the push toggle
 * in the shared settings, shows the cache size, and opens a clear-cache popup behind a dimming
 * mask. It also asks the server for the latest app version and for the user agreement. onCreate
 * builds the views first, then the two network communicators, then posts the version check and
 * reads the cache size, so the communicators exist before any request is sent. The version reply
 * sets isLatest and may build versionUpdatePopup, which the check-new row reads later. settings,
 * udid, requestQueue, context and statusBarHeight are inherited from BaseActivity.
 */
package com.lorvidor.eatmelon.promote;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorvidor.eatmelon.promote.util.FileCacheManager;
import com.lorvidor.eatmelon.promote.util.StringUtil;
import com.lorvidor.eatmelon.promote.network.EncryptedNetworkCommunicator;
import com.lorvidor.eatmelon.promote.network.EncryptedReq;
import com.lorvidor.eatmelon.promote.network.NetworkCommunicator;
import com.lorvidor.eatmelon.promote.network.NetworkRsp;
import com.lorvidor.eatmelon.promote.network.agreement.UserAgreementData;
import com.lorvidor.eatmelon.promote.network.agreement.UserAgreementReq;
import com.lorvidor.eatmelon.promote.network.app.CheckLatestReq;
import com.lorvidor.eatmelon.promote.network.app.CheckLatestRsp;
import com.lorvidor.eatmelon.promote.utilView.ClearCachePopup;
import com.lorvidor.eatmelon.promote.utilView.UpdateDialog;

public class UserSettingActivity extends BaseActivity {

	private RelativeLayout titleLayout;
	private RelativeLayout backLayout;
	private SwitchCompat pushSwitch;
	private RelativeLayout clearCacheLayout;
	private TextView clearCacheSize;
	private ClearCachePopup clearCachePopup;
	private RelativeLayout checkNewLayout;
	private TextView versionNewText;
	private UpdateDialog versionUpdatePopup;
	private RelativeLayout userPolicyLayout;

	private LinearLayout.LayoutParams layoutParams;
	private View maskView;

	private LinearLayout root;
	private EncryptedNetworkCommunicator<CheckLatestRsp> checkLatestCommunicator;

	/**
	 * Start of the current tap window in epoch seconds, used by the logout row's hidden UDID copy;
	 * starting at 0 means the very first tap always opens a new window.
	 */
	private Long lastClickTime = 0l;
	private Integer clickCount = 0;
	/**
	 * Stays false until a version reply arrives; until then versionUpdatePopup is null, so tapping
	 * check-new does nothing.
	 */
	private boolean isLatest;

	private NetworkCommunicator<UserAgreementData> userAgreementCommunicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		// Order matters: loadInitialData posts through checkLatestCommunicator, which stays null
		// until initCommunicators has run.
		initViews();
		initCommunicators();
		loadInitialData();
    }

	private void initViews() {
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// A full-window overlay added above the layout, black at alpha 128 of 255 (about half
		// opaque), kept hidden until the clear-cache popup opens.
		maskView = new View(this);
		maskView.setBackgroundColor(Color.argb(128, 0, 0, 0));
		maskView.setVisibility(View.GONE);
		getWindow().addContentView(maskView, layoutParams);

		root = findViewById(R.id.root);

		titleLayout = findViewById(R.id.layout_setting_title);
		// Top padding equal to the status bar height keeps the title out from under the status
		// bar.
		titleLayout.setPadding(0, statusBarHeight, 0, 0);

		backLayout = findViewById(R.id.layout_back);
		backLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the whole gesture, so both DOWN and UP arrive here; the
				// row turns gray on press and white again on release.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						backLayout.setBackgroundColor(getResources().getColor(R.color.gray_E0E0E0));
						break;
					case MotionEvent.ACTION_UP:
						if (v.getId() == R.id.layout_back) {
							onBackPressed();
						}
						backLayout.setBackgroundColor(getResources().getColor(R.color.white));
						break;
				}
				return true;
			}
		});

		pushSwitch = findViewById(R.id.setting_push_switch);
		// Push defaults to on: with no stored key this is true, otherwise it is the stored value,
		// so a stored false gives false.
		boolean isPush = !settings.contains("push_switch") ||
				(settings.contains("push_switch") && settings.getBoolean("push_switch", true));
		pushSwitch.setChecked(isPush);
		// The listener is attached after setChecked, so restoring the saved state does not write
		// it back.
		pushSwitch.setOnCheckedChangeListener(pushSwitchListener);

		clearCacheLayout = findViewById(R.id.layout_set_clear_cache);
		clearCacheLayout.setOnTouchListener(settingsTouchListener);

		clearCacheSize = findViewById(R.id.setting_clear_cache_size);

		clearCachePopup = new ClearCachePopup(this, clearCachePopupTouchListener);
		// Cancel and confirm both dismiss the popup, so the mask fades out here rather than in
		// each button handler.
		clearCachePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				hideMask(240l);
			}
		});

		checkNewLayout = findViewById(R.id.layout_set_check_new);
		checkNewLayout.setOnTouchListener(settingsTouchListener);

		versionNewText = findViewById(R.id.setting_version_new);

		userPolicyLayout = findViewById(R.id.layout_set_user_policy);
		userPolicyLayout.setOnTouchListener(settingsTouchListener);

		final RelativeLayout logoutLayout = findViewById(R.id.layout_logout);
		logoutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.equals(logoutLayout)) {
					// Time is in whole seconds, so the 10-second window is measured at one-second
					// granularity.
					long now = System.currentTimeMillis() / 1000;
					if (now - lastClickTime < 10L) {
						clickCount++;
						// The window is fixed from its first tap, not sliding. The 9th tap inside
						// it (clickCount 8) copies udid, and every later tap in the same window
						// copies it again.
						if (clickCount > 7) {
							ClipboardManager manager = (ClipboardManager) UserSettingActivity.this
									.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
							ClipData data = ClipData.newPlainText("", udid);
							manager.setPrimaryClip(data);
							Toast.makeText(context, "UDID已经复制到剪贴板", Toast.LENGTH_SHORT).show();
						}
					} else {
						// A tap 10 or more seconds after the window start opens a new window at
						// this tap, with the count back to 0.
						clickCount = 0;
						lastClickTime = System.currentTimeMillis() / 1000;
					}
				}
			}
		});
	}

	/**
	 * Fades the mask in over duration ms; fillAfter keeps the final opaque frame after the
	 * animation ends.
	 */
	private void showMask(long duration) {
		maskView.setVisibility(View.VISIBLE);
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		maskView.setAnimation(animation);
	}

	/**
	 * Starts a fade-out and sets the mask GONE; it is called from the popup's dismiss listener
	 * with 240 ms.
	 */
	private void hideMask(long duration) {
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		maskView.setAnimation(animation);
		maskView.setVisibility(View.GONE);
	}

	private void loadInitialData() {
		checkLatestCommunicator.post(new EncryptedReq<CheckLatestReq>(udid, new CheckLatestReq()));

		// This value is shown if reading the cache size throws, so the label always gets some
		// text.
		String cleanSizeStr = "0M";
		try {
			cleanSizeStr = FileCacheManager.getInstance().getTotalCacheSize();

		} catch (Exception e) {
			Log.e("UserSettingActivity", e.toString());
		}
		clearCacheSize.setText(cleanSizeStr);
	}

	private void initCommunicators() {
		// A reply that carries data opens UserAgreementActivity with it under the extra key
		// "data"; a reply without data, or an error, is only logged.
		userAgreementCommunicator = new EncryptedNetworkCommunicator<UserAgreementData>(udid, requestQueue,
				"https://test.api.video.example/api/user_agreement/get/", UserAgreementData.class) {
			@Override
			public void onReturn(NetworkRsp<UserAgreementData> rsp) {
				UserAgreementData data = rsp.getData();
				if (data != null) {
					Intent intent = new Intent(UserSettingActivity.this, UserAgreementActivity.class);
					intent.putExtra("data", data);
					startActivity(intent);
				}
				Log.i("UserSettingActivity", rsp.toString());
			}

			@Override
			public void onError(VolleyError error) {
				Log.i("UserSettingActivity", error.toString());
			}
		};

		checkLatestCommunicator = new EncryptedNetworkCommunicator<CheckLatestRsp>(udid, requestQueue,
				"https://test.api.video.example/api/app_version/get_latest/", CheckLatestRsp.class) {
			@Override
			public void onReturn(NetworkRsp<CheckLatestRsp> rsp) {
				CheckLatestRsp data = rsp.getData();
				// A reply with no version data is treated as already up to date.
				if (data == null) {
					versionNewText.setText(getResources().getString(R.string.app_already_latest));
					isLatest = true;
				} else {
					// The dialog is built only when the server version is not supported by this
					// install and its URL names an .apk, which also sets the apk name the
					// download saves to. The other cases leave versionUpdatePopup null.
					if (StringUtil.isVersionSupported(context, data.getVersion())) {
						versionNewText.setText(getResources().getString(R.string.app_current_version) + data.getVersion());
						isLatest = true;
					} else {
						versionNewText.setText(getResources().getString(R.string.app_latest_version) + data.getVersion());
						isLatest = false;
						if (data.isUrlRight()) {
							versionUpdatePopup = new UpdateDialog(UserSettingActivity.this, data);
						}
					}
				}
			}

			@Override
			public void onError(VolleyError error) {

			}
		};
	}

	/**
	 * Shows a toast when up to date; otherwise shows the update dialog only if the version reply
	 * built one.
	 */
	private void onCheckNewClicked() {
		if (isLatest) {
			Toast.makeText(this, R.string.app_already_latest, Toast.LENGTH_SHORT).show();
		} else {
			if (versionUpdatePopup != null) {
				versionUpdatePopup.show();
			}
		}
	}

	/**
	 * Handles the popup's cancel and confirm rows: gray while pressed, the action on UP, and white
	 * again on UP or CANCEL.
	 */
	private View.OnTouchListener clearCachePopupTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.color.gray_E0E0E0);
					break;
				case MotionEvent.ACTION_UP:
					switch (v.getId()) {
						case R.id.layout_clear_cache_cancel:
							clearCachePopup.dismiss();
							break;
						case R.id.layout_clear_cache_confirm:
							FileCacheManager.getInstance().clearCache();
							// After clearing, the label is set to 0M directly instead of measuring
							// the cache again.
							clearCacheSize.setText("0M");
							clearCachePopup.dismiss();
							Toast.makeText(UserSettingActivity.this,
									getResources().getString(R.string.clear_cache_done), Toast.LENGTH_SHORT).show();
							break;
					}
					v.setBackgroundResource(R.color.white);
					break;
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundResource(R.color.white);
					break;
			}
			return true;
		}
	};

	private CompoundButton.OnCheckedChangeListener pushSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("push_switch", isChecked);
			// commit writes synchronously, so the value is stored before this callback returns.
			editor.commit();
		}
	};

	/**
	 * The action runs on UP, keyed by view id.
	 */
	private View.OnTouchListener settingsTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundColor(getResources().getColor(R.color.gray_E0E0E0));
					break;
				case MotionEvent.ACTION_UP:
					switch (v.getId()) {
						case R.id.layout_set_clear_cache:
							// Shows the popup at the bottom of root and fades the mask in; the
							// popup's dismiss listener later removes the mask.
							clearCachePopup.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
							showMask(240l);
							break;
						case R.id.layout_set_check_new:
							onCheckNewClicked();
							break;
						case R.id.layout_set_user_policy:
							// Each tap posts a new agreement request; the agreement screen opens
							// only when a reply with data arrives.
							userAgreementCommunicator.post(new EncryptedReq<UserAgreementReq>(udid, new UserAgreementReq()));
							break;
					}
					v.setBackgroundColor(getResources().getColor(R.color.white));
					break;
				case MotionEvent.ACTION_CANCEL:
					v.setBackgroundColor(getResources().getColor(R.color.white));
					break;
			}
			return true;
		}
	};
}
