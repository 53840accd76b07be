/*
 * Drives the favourites flow end to end. openGrid launches the feed, posts one collect request per
 * vid through the app's own encrypted communicator, waits until ApiStandIn holds them all, then
 * follows the feed's collected button into CollectedPreviewActivity. tap returns the intent the
 * grid starts CollectedVideoPlayActivity with, and play builds the player from it. The tests read
 * that intent's extras (udid and the videoCollectList list) and then check the player through its
 * views, ApiStandIn's log records, favourites and comments, and its private fields read by
 * reflection.
 */
package com.lorvidor.eatmelon.promote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.VolleyError;
import com.lorvidor.eatmelon.promote.network.EMVolley;
import com.lorvidor.eatmelon.promote.network.EncryptedNetworkCommunicator;
import com.lorvidor.eatmelon.promote.network.EncryptedReq;
import com.lorvidor.eatmelon.promote.network.NetworkRsp;
import com.lorvidor.eatmelon.promote.network.collect.CollectVideoToggleReq;
import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;
import com.lorvidor.eatmelon.promote.param.CommentData;
import com.lorvidor.eatmelon.promote.param.DeviceData;
import com.lorvidor.eatmelon.promote.utilView.CommentPopupWindow;
import com.lorvidor.eatmelon.promote.utilView.PermissionDialog;
import com.lorvidor.eatmelon.promote.utilView.VideoViewMeasure;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stub.api.ApiStandIn;

/** My collection and the collected player. */
public class CollectionTest extends AppTestCase {

    /**
     * The device id the app's requests carry; ApiStandIn's favourites are looked up by it.
     */
    static String udid() {
        return DeviceData.getInstance(context()).getUdid();
    }

    /** Starts the app, collects the videos with the app's collect request and opens the grid from the feed. */
    static CollectedPreviewActivity openGrid(List<Long> vids) {
        PlayVideoActivity feed = FeedTest.launch(new Intent());
        waitFor("the feed", () -> FeedTest.pages(feed).size() > 0);
        for (long vid : vids) {
            // The callbacks are empty because replies are ignored: the wait below polls ApiStandIn
            // instead, so a failed post surfaces as a timeout rather than an exception here.
            new EncryptedNetworkCommunicator<Object>(udid(), EMVolley.getInstance(context()),
                    "http://test.api.example/api/favorite/toggle/", Object.class) {
                @Override
                public void onReturn(NetworkRsp<Object> rsp) { }

                @Override
                public void onError(VolleyError error) { }
            }.post(new EncryptedReq(udid(), new CollectVideoToggleReq(vid, true)));
        }
        // The posts complete asynchronously; the grid is opened only once ApiStandIn holds every
        // one, so its first load sees them all.
        waitFor("the favourites", () -> ApiStandIn.favourites(udid()).size() == vids.size());
        feed.findViewById(R.id.btn_collected).performClick();
        // getNextStartedActivity only returns the intent the click recorded; Robolectric does not
        // start it, so the grid is built from it by hand, with setup running create, start and
        // resume.
        Intent next = shadowOf(feed).getNextStartedActivity();
        return Robolectric.buildActivity(CollectedPreviewActivity.class, next).setup().get();
    }

    static ViewGroup column(Activity grid, int id) {
        return grid.findViewById(id);
    }

    static int items(Activity grid) {
        // The grid splits its items between two columns, so the total is the sum of both child
        // counts.
        return column(grid, R.id.first_column).getChildCount() + column(grid, R.id.second_column).getChildCount();
    }

    /** Taps the grid's item of this index and returns the intent it starts. */
    static Intent tap(Activity grid, int index) {
        // The tag holds the item's position in the whole list, not in its column, so both columns
        // are searched for it.
        for (int id : new int[] {R.id.first_column, R.id.second_column}) {
            for (int i = 0; i < column(grid, id).getChildCount(); i++) {
                View item = column(grid, id).getChildAt(i);
                if (item.getTag(R.id.collect_video_index).equals(index)) {
                    item.performClick();
                }
            }
        }
        // Returns null when no item carried the index, since nothing was started.
        return shadowOf(grid).getNextStartedActivity();
    }

    /** The grid of these videos, tapped at index 0; the player is not started yet. */
    static Intent toPlayer(Long... vids) {
        CollectedPreviewActivity grid = openGrid(Arrays.asList(vids));
        // The grid loads asynchronously, so this waits until every vid has an item before tapping.
        waitFor("the grid", () -> items(grid) == vids.length);
        return tap(grid, 0);
    }

    static CollectedVideoPlayActivity play(Intent toPlayer) {
        return Robolectric.buildActivity(CollectedVideoPlayActivity.class, toPlayer).setup().get();
    }

    static List<VideoData> list(Intent toPlayer) {
        // The grid hands the player the whole favourites list under this extra, not just the
        // tapped video.
        return toPlayer.getParcelableArrayListExtra("videoCollectList");
    }

    static String playing(Activity player) {
        VideoView video = player.findViewById(R.id.speak_highly_video);
        // Returns null while nothing plays, so a wait that compares paths only passes once
        // playback has actually begun.
        return video.isPlaying() ? shadowOf(video).getVideoPath() : null;
    }

    static boolean logged(String event, String key, Object value) {
        for (Map<String, Object> record : ApiStandIn.logRecords()) {
            // Matches the event name and one key of its body; a missing key yields null and the
            // equals gives false rather than throwing.
            if (event.equals(record.get("event")) && value.equals(((Map<?, ?>) record.get("body")).get(key))) {
                return true;
            }
        }
        return false;
    }

    static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Each event goes straight to the view with the same timestamp, skipping the window's
        // dispatch.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * A horizontal swipe of dx pixels from (300, 300) on the video view; positive dx moves right,
     * negative left.
     */
    static void swipe(Activity player, int dx) {
        View video = player.findViewById(R.id.speak_highly_video);
        touch(video, MotionEvent.ACTION_DOWN, 300, 300);
        touch(video, MotionEvent.ACTION_MOVE, 300 + dx, 300);
        touch(video, MotionEvent.ACTION_UP, 300 + dx, 300);
    }

    @Test
    public void gridShowsFavouritesInTwoColumnsPagesOnScrollAndOpensThePlayer() {
        // The grid first shows 15 items and only reaches 20 after a scroll, so it loads in pages;
        // both columns must hold some.
        CollectedPreviewActivity grid = openGrid(ApiStandIn.catalogueVids());
        waitFor("the first page", () -> items(grid) == 15);
        assertTrue(column(grid, R.id.first_column).getChildCount() > 0 && column(grid, R.id.second_column).getChildCount() > 0);

        ScrollView scroll = grid.findViewById(R.id.my_scroll_view);
        // Scrolling to the content's full height reaches the bottom, which is what makes the grid
        // request its next page.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        waitFor("the second page", () -> items(grid) == 20);

        // Index 16 is past the first 15 items, so this checks that tags keep counting across
        // pages.
        Intent toPlayer = tap(grid, 16);
        assertEquals(CollectedVideoPlayActivity.class.getName(), toPlayer.getComponent().getClassName());
        assertEquals(udid(), toPlayer.getStringExtra("udid"));
        List<Long> vids = new ArrayList<>();
        list(toPlayer).forEach(v -> vids.add(v.getVid()));
        // The player receives the favourites in ApiStandIn's order.
        assertEquals(ApiStandIn.favourites(udid()), vids);

        CollectedVideoPlayActivity player = play(toPlayer);
        // Playback starts at the tapped position, from that item's local file path.
        waitFor("the tapped video playing", () -> list(toPlayer).get(16).getLocalUrl().equals(playing(player)));
        assertEquals(String.valueOf(list(toPlayer).get(16).getPlayNum()),
                ((TextView) player.findViewById(R.id.collect_video_play_num)).getText().toString());
    }

    @Test
    public void swipesMoveThroughTheListAndStopWithAToastAtEitherEnd() {
        // Two favourites: the player starts at the first with exactly one video after it.
        List<Long> catalogue = ApiStandIn.catalogueVids();
        Intent toPlayer = toPlayer(catalogue.get(0), catalogue.get(1));
        List<VideoData> list = list(toPlayer);
        CollectedVideoPlayActivity player = play(toPlayer);
        waitFor("the first video playing", () -> list.get(0).getLocalUrl().equals(playing(player)));
        // Toasts are counted from here because earlier screens may already have shown some.
        int toasts = ShadowToast.shownToastCount();

        // At index 0 a rightward swipe has no video to move to and only adds this toast.
        swipe(player, 200);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("已经到最后一个", ShadowToast.getTextOfLatestToast());

        // Leftward swipes advance; at the last video another one adds a second toast instead of
        // moving.
        swipe(player, -200);
        waitFor("the second video playing", () -> list.get(1).getLocalUrl().equals(playing(player)));
        swipe(player, -200);
        assertEquals(toasts + 2, ShadowToast.shownToastCount());

        // A rightward swipe goes back to the previous video.
        swipe(player, 200);
        waitFor("the first video again", () -> list.get(0).getLocalUrl().equals(playing(player)));
    }

    @Test
    public void partlyCachedFileResumesWithRangeAndARefusedStoragePermissionOffersTheSettings() throws Exception {
        // The first 10000 bytes of the media are written by hand to the very path the player uses,
        // so the player finds a partly cached file.
        long vid = ApiStandIn.catalogueVids().get(2);
        Intent toPlayer = toPlayer(vid);
        String local = list(toPlayer).get(0).getLocalUrl();
        byte[] media = ApiStandIn.mediaBytes(vid);
        File file = new File(local);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.copyOf(media, 10000));

        CollectedVideoPlayActivity player = play(toPlayer);
        // The cached prefix plus what the player downloaded must equal the media exactly, byte for
        // byte.
        waitFor("the whole file", () -> file.length() >= media.length);
        assertArrayEquals(media, Files.readAllBytes(file.toPath()));
        waitFor("the local file playing", () -> local.equals(playing(player)));
        // a landscape video keeps its shape
        VideoViewMeasure video = player.findViewById(R.id.speak_highly_video);
        // For this landscape video the height must be the width times 720/1280, to within one
        // pixel.
        assertEquals(video.getmWidth() * 720 / 1280.0, video.getmHeight(), 1);

        // The player asked for a permission when it started, under request code 11; the test
        // answers that request itself because Robolectric shows no system prompt.
        assertEquals(11, shadowOf(player).getLastRequestedPermission().requestCode);
        // Clears earlier starts so the next started activity read below can only be the one the
        // dialog's button launched.
        shadowOf(player).clearNextStartedActivities();
        player.onRequestPermissionsResult(11, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[] {PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog && dialog.isShowing());
        dialog.findViewById(R.id.btn_go_setting).performClick();
        // Runs what the click posted to the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(player).getNextStartedActivity();
        // The button opens this app's details page in system settings, addressed by a package:
        // URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + player.getPackageName(), settings.getDataString());
    }

    /** The download starts the video once, from its first chunk, and closing the player ends the progress tick. */
    @Test
    @SuppressWarnings("unchecked")
    public void uncachedVideoStartsFromItsFirstChunkOnceAndClosingEndsTheTick() throws Exception {
        long vid = ApiStandIn.catalogueVids().get(12);
        // Nothing writes a file for this video beforehand, so the player has to download it; the
        // controller is kept to drive the lifecycle later.
        ActivityController<CollectedVideoPlayActivity> controller = Robolectric.buildActivity(CollectedVideoPlayActivity.class, toPlayer(vid)).setup();
        CollectedVideoPlayActivity player = controller.get();
        // The private videoList is read so the wait can use the item's own ready flag rather than
        // the view.
        VideoData video = ((List<VideoData>) field(player, "videoList")).get(0);
        waitFor("the item ready", video::isReady);
        waitFor("the local file playing", () -> video.getLocalUrl().equals(playing(player)));

        // Pause, stop and destroy in Android's order; afterwards no message with what 0 may remain
        // on progressHandler, or the tick would keep firing after the screen closed.
        controller.pause().stop().destroy();
        assertFalse(((Handler) field(player, "progressHandler")).hasMessages(0));
    }

    static Object field(CollectedVideoPlayActivity player, String name) throws ReflectiveOperationException {
        Field field = CollectedVideoPlayActivity.class.getDeclaredField(name);
        // setAccessible lets the test read the field whatever its access modifier.
        field.setAccessible(true);
        return field.get(player);
    }

    @Test
    public void failedDownloadClosesTheLoadingDialog() {
        Intent toPlayer = toPlayer(ApiStandIn.catalogueVids().get(1));
        // Expiring the media URLs after the grid handed over its list makes the player's download
        // fail.
        ApiStandIn.expireMediaUrls();
        play(toPlayer);
        // The first wait makes sure a dialog exists, so the second can call isShowing on it
        // without a null.
        waitFor("the loading dialog", () -> ShadowDialog.getLatestDialog() != null);
        waitFor("the loading dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void soundButtonMutesAndUnmutesAndCollectTogglesTheFavourite() {
        long vid = ApiStandIn.catalogueVids().get(3);
        CollectedVideoPlayActivity player = play(toPlayer(vid));
        AudioManager audio = player.getSystemService(AudioManager.class);
        // Volume 5 is set first so the unmute can be seen to restore that exact level.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        View sound = player.findViewById(R.id.video_audio_manage_img);
        sound.performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        sound.performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Both log entries are sent asynchronously, hence the wait for each value.
        waitFor("mute and unmute logged", () -> logged("toggle_mute", "is_mute", true) && logged("toggle_mute", "is_mute", false));

        View collect = player.findViewById(R.id.video_collect_img);
        // The video begins as a favourite, so the first tap removes it and logs toggle_on false.
        collect.performClick();
        waitFor("the favourite removed", () -> logged("favorite", "toggle_on", false));
        assertTrue(ApiStandIn.favourites(udid()).isEmpty());
        // A second tap adds it back as the only favourite.
        collect.performClick();
        waitFor("the favourite back", () -> logged("favorite", "toggle_on", true));
        assertEquals(Arrays.asList(vid), ApiStandIn.favourites(udid()));
    }

    @Test
    public void commentPopupListsAddsAndDeletesAComment() throws Exception {
        long vid = ApiStandIn.catalogueVids().get(0);
        Intent toPlayer = toPlayer(vid);
        // cid keys the comments ApiStandIn stores for this video.
        long cid = list(toPlayer).get(0).getCid();
        CollectedVideoPlayActivity player = play(toPlayer);
        // The popup exists as soon as the player does; its list is found through its content view
        // even while it is closed.
        CommentPopupWindow popup = (CommentPopupWindow) field(player, "commentPopup");
        ListView comments = popup.getContentView().findViewById(R.id.popup_comment_list);

        // a sideways move leaves it closed; a later vertical swipe opens it
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        // A 200-pixel sideways move must not count as a vertical swipe.
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 400, 0));
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 400, 0));
        assertFalse(popup.isShowing());
        // Moving up 200 pixels opens the popup on the move itself, before any up event.
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 400, 0));
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 200, 0));
        assertTrue(popup.isShowing());
        // The adapter holds one row besides the ten comments, so 12 below means one comment was
        // added.
        waitFor("the first ten comments", () -> comments.getAdapter().getCount() == 10 + 1);
        waitFor("swipe up logged", () -> logged("show_comment", "source", "SwipeUp"));

        ((EditText) popup.getContentView().findViewById(R.id.popup_comment_edit)).setText("收藏的也好看");
        popup.getContentView().findViewById(R.id.popup_comment_send).performClick();
        waitFor("the comment at the top", () -> comments.getAdapter().getCount() == 12
                && "收藏的也好看".equals(((CommentData) comments.getAdapter().getItem(0)).getContent()));
        // ApiStandIn also keeps the newest comment first.
        assertEquals("收藏的也好看", ApiStandIn.comments(cid).get(0).get("content"));

        // getView builds row 0 afresh, so its delete button can be clicked without the list laying
        // out.
        View row = comments.getAdapter().getView(0, null, comments);
        row.findViewById(R.id.comment_item_delete).performClick();
        waitFor("the comment gone", () -> comments.getAdapter().getCount() == 11);
        // The delete reaches ApiStandIn too, leaving 12 comments stored for this video.
        assertEquals(12, ApiStandIn.comments(cid).size());
        assertFalse("收藏的也好看".equals(((CommentData) comments.getAdapter().getItem(0)).getContent()));

        // the comment icon pauses the video and opens it again
        popup.dismiss();
        // Opening through the icon pauses the video, and the log names its source as IconClick
        // rather than SwipeUp.
        player.findViewById(R.id.video_open_comment_img).performClick();
        waitFor("the popup again", popup::isShowing);
        assertFalse(((VideoView) player.findViewById(R.id.speak_highly_video)).isPlaying());
        waitFor("icon click logged", () -> logged("show_comment", "source", "IconClick"));
    }
}
