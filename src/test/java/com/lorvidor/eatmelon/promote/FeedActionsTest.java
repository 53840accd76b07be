/*
 * Acts on the first feed page's buttons and checks both that page's VideoData and what ApiStandIn
 * recorded: favourites, moods, reports, shares and log events. The share buttons open sheets;
 * choose takes the latest PopupWindow, taps an entry with raw down and up events and expects the
 * sheet to close. A WeChat answer is produced by building WXEntryActivity and calling its onResp
 * directly.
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
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;
import com.lorvidor.eatmelon.promote.param.DeviceData;
import com.lorvidor.eatmelon.promote.util.Constants;
import com.lorvidor.eatmelon.promote.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stub.api.ApiStandIn;

/** Collect, mood, share, report and share the app from the feed. */
public class FeedActionsTest extends AppTestCase {

    private static String udid() {
        return DeviceData.getInstance(context()).getUdid();
    }

    /** The feed with its first page loaded. */
    private static PlayVideoActivity feed() {
        PlayVideoActivity feed = FeedTest.launch(new Intent());
        waitFor("the first page", () -> FeedTest.pages(feed).size() > 0);
        return feed;
    }

    private static VideoData video(PlayVideoActivity feed) {
        return FeedTest.pages(feed).get(0).getVideo();
    }

    private static View button(PlayVideoActivity feed, int id) {
        return FeedTest.pages(feed).get(0).getContainer().findViewById(id);
    }

    /** Taps as a finger does: down, then up (the sheets and the report rows act on up). */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Opens a sheet with its button and taps one of its entries. */
    private static void choose(View sheetButton, int entry) {
        sheetButton.performClick();
        // The sheet is taken as the latest popup the application saw, so it has to be the one this
        // click opened.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        tap(sheet.getContentView().findViewById(entry));
        // Picking an entry closes the sheet.
        assertFalse(sheet.isShowing());
    }

    private static List<Object> logged(String event, String key) {
        // Collects the key's value from each record of this event in arrival order, so a test can
        // check both the count and the sequence.
        return ApiStandIn.logRecords().stream().filter(r -> event.equals(r.get("event")))
                .map(r -> ((Map<?, ?>) r.get("body")).get(key)).collect(Collectors.toList());
    }

    @Test
    public void collectThenUncollectChangesTheFavourites() {
        PlayVideoActivity feed = feed();
        long vid = video(feed).getVid();
        button(feed, R.id.btn_collect).performClick();
        // Waits on the page's VideoData, then checks that ApiStandIn holds only this vid.
        waitFor("the video collected", () -> video(feed).isCollected());
        assertEquals(List.of(vid), ApiStandIn.favourites(udid()));

        button(feed, R.id.btn_collect).performClick();
        waitFor("the video uncollected", () -> !video(feed).isCollected());
        assertTrue(ApiStandIn.favourites(udid()).isEmpty());
        // each event is built after the flag flipped
        waitFor("two favourite events", () -> logged("favorite", "toggle_on").size() == 2);
        assertEquals(List.of(true, false), logged("favorite", "toggle_on"));
    }

    @Test
    public void moodSetThenClearedByTappingItAgain() {
        PlayVideoActivity feed = feed();
        long vid = video(feed).getVid();
        button(feed, R.id.btn_mood_lol).performClick();
        waitFor("the mood set", () -> Constants.LOL_REACTION.equals(video(feed).getMood()));
        assertEquals(Constants.LOL_REACTION, ApiStandIn.mood(udid(), vid));

        // Tapping the mood already set clears it, and that second event is logged as delete rather
        // than a mood name.
        button(feed, R.id.btn_mood_lol).performClick();
        waitFor("the mood cleared", () -> video(feed).getMood() == null);
        assertNull(ApiStandIn.mood(udid(), vid));
        waitFor("two mood events", () -> logged("mood", "mood").size() == 2);
        assertEquals(List.of("lol", "delete"), logged("mood", "mood"));
    }

    @Test
    public void reportSendsTheChosenIdsAndNeedsOne() {
        PlayVideoActivity feed = feed();
        choose(button(feed, R.id.btn_share), R.id.layout_report);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.report_list);
        View submit = dialog.findViewById(R.id.btn_report_submit);
        // Six categories are listed, and with none chosen submit starts disabled.
        waitFor("the categories", () -> list.getChildCount() == 6);
        assertFalse(submit.isEnabled());

        tap(list.getChildAt(0));
        waitFor("submit enabled", submit::isEnabled);
        // A second tap on a row unchooses it; submit is then disabled, so tapping it sends
        // nothing, as the single report hit below shows.
        tap(list.getChildAt(0));
        waitFor("submit disabled with none chosen", () -> !submit.isEnabled());
        tap(submit);

        tap(list.getChildAt(0));
        // a row view the list hands on to another position chooses that position's category
        tap(list.getAdapter().getView(2, list.getChildAt(5), list));
        waitFor("submit enabled", submit::isEnabled);
        tap(submit);
        waitFor("the report", () -> ApiStandIn.reports(udid()).size() == 1);
        assertEquals(1, ApiStandIn.hits("/api/report/add/"));
        Map<String, Object> report = ApiStandIn.reports(udid()).get(0);
        // Rows 0 and 2 were chosen, and they reach ApiStandIn as the ids 1 and 3 joined by a
        // comma.
        assertEquals("1,3", report.get("report_id"));
        assertEquals(video(feed).getVid(), ((Number) report.get("vid")).longValue());
        assertEquals("upgrade", report.get("pcid"));
        waitFor("the toast", () -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void weChatShareThatWeChatAnswersOkIsRecorded() {
        PlayVideoActivity feed = feed();
        // Choosing WeChat logs a share click but records no share until WeChat answers.
        choose(button(feed, R.id.btn_share), R.id.layout_share_wechat);
        waitFor("the share click", () -> logged("share_click", "method").contains("WeChat"));
        assertEquals(0, ApiStandIn.hits("/api/video/share/"));

        SendMessageToWX.Resp answer = new SendMessageToWX.Resp();
        answer.errCode = BaseResp.ErrCode.ERR_OK;
        // The activity is built without an intent and handed the answer straight through onResp.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(answer);
        long vid = video(feed).getVid();
        waitFor("the share recorded", () -> ApiStandIn.shares(udid()).containsKey(vid));
        // Exactly one share is counted for this vid.
        assertEquals(Integer.valueOf(1), ApiStandIn.shares(udid()).get(vid));
    }

    @Test
    public void shareTheAppCopiesItsLinkAndSaysQqIsAbsent() {
        PlayVideoActivity feed = feed();
        choose(feed.findViewById(R.id.btn_share_app), R.id.layout_share_app_link);
        ClipboardManager clipboard = (ClipboardManager) feed.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link entry puts the app URL from its string resource on the clipboard.
        assertEquals(feed.getString(R.string.share_app_url), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        choose(feed.findViewById(R.id.btn_share_app), R.id.layout_share_app_qq);
        // With no QQ on the device, the QQ entry only shows this toast.
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
    }
}
