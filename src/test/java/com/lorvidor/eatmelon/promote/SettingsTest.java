/*
 * Checks UserSettingActivity: the push switch is saved, a hidden nine-tap gesture copies the udid,
 * the update check offers or withholds a download, and the agreement screen shows its text. open
 * builds the screen with no intent. waitForVersion waits until the version label equals the given
 * text, which marks the end of the check whose answer ApiStandIn.setLatestVersion chose.
 */
package com.lorvidor.eatmelon.promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvidor.eatmelon.promote.param.DeviceData;
import com.lorvidor.eatmelon.promote.utilView.UpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stub.api.ApiStandIn;

/** The settings screen. */
public class SettingsTest extends AppTestCase {

    static UserSettingActivity open() {
        return Robolectric.buildActivity(UserSettingActivity.class).setup().get();
    }

    static void waitForVersion(UserSettingActivity settings, String text) {
        TextView version = settings.findViewById(R.id.setting_version_new);
        // An exact match, so the wait lasts until the check's answer is shown.
        waitFor("the version check", () -> version.getText().toString().equals(text));
    }

    @Test
    public void pushSwitchIsSavedAndNineTapsCopyTheUdid() {
        PlayVideoActivity feed = FeedTest.launch(new Intent());
        feed.findViewById(R.id.btn_setting).performClick();
        // Settings is reached through the feed's button, using the intent the feed started.
        UserSettingActivity settings = Robolectric.buildActivity(UserSettingActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();

        SwitchCompat push = settings.findViewById(R.id.setting_push_switch);
        // Checked by default, matching the preference's default of true.
        assertTrue(push.isChecked());
        push.performClick();
        // One click both toggles the switch and saves false.
        assertFalse(context().getSharedPreferences("SETTING", Context.MODE_PRIVATE).getBoolean("push_switch", true));

        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        View logout = settings.findViewById(R.id.layout_logout);
        // Eight taps on the logout row copy nothing.
        for (int i = 0; i < 8; i++) {
            logout.performClick();
        }
        assertFalse(clipboard.hasPrimaryClip());
        // The ninth tap puts the udid on the clipboard.
        logout.performClick();
        assertEquals(DeviceData.getInstance(context()).getUdid(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void newerVersionOffersTheUpdateAndItsDownloadInstallsNoApkOfAnotherSigner() {
        // A URL ending in .apk, newer than the running version.
        ApiStandIn.setLatestVersion("2.0.0", "http://test.api.video.example/apk/eatmelon-2.0.0.apk");
        UserSettingActivity settings = open();
        waitForVersion(settings, "最新版本：2.0.0");
        CommentTest.tap(settings.findViewById(R.id.layout_set_check_new));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update instanceof UpdateDialog && update.isShowing());

        // Install closes the update dialog and opens a progress dialog, which becomes the latest.
        update.findViewById(R.id.btn_install_new_app).performClick();
        assertFalse(update.isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();
        ProgressBar bar = progress.findViewById(R.id.downloading_progress_bar);
        // The bar turns INVISIBLE when the download ends.
        waitFor("the download's end", () -> bar.getVisibility() == View.INVISIBLE);
        assertEquals(100, bar.getProgress());
        // The file is named after the URL's last segment and placed in the external cache; 64 *
        // 1024 = 65536 bytes.
        assertEquals(64 * 1024, new File(context().getExternalCacheDir(), "eatmelon-2.0.0.apk").length());
        // the stand-in's bytes are no APK of this app's signer
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void urlThatIsNoApkOffersNoDownload() {
        // Same version, but the URL ends in .zip instead of .apk.
        ApiStandIn.setLatestVersion("2.0.0", "http://test.api.video.example/apk/eatmelon-2.0.0.zip");
        UserSettingActivity settings = open();
        waitForVersion(settings, "最新版本：2.0.0");
        CommentTest.tap(settings.findViewById(R.id.layout_set_check_new));
        // No dialog at all appeared, so no download is offered.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void agreementScreenShowsTheText() {
        UserSettingActivity settings = open();
        CommentTest.tap(settings.findViewById(R.id.layout_set_user_policy));
        // The agreement screen starts after the tap; peek waits without taking the intent, and the
        // next line takes it.
        waitFor("the agreement screen", () -> shadowOf(settings).peekNextStartedActivity() != null);
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Only the opening words of the agreement are compared.
        assertTrue(((TextView) agreement.findViewById(R.id.user_agreement_text)).getText().toString().startsWith("吃瓜实拍用户协议"));
    }
}
