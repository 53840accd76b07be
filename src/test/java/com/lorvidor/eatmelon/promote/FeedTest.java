/*
 * Drives the app under Robolectric from the splash screen into PlayVideoActivity and checks the
 * feed against ApiStandIn, which serves the catalogue and counts plays, completions, refused
 * media, hits and analytics records. launch builds the splash, takes the intent it started and
 * builds the feed from that intent. pages reads the feed's private controllers list by reflection,
 * and vid reads one page's video id from it. Each test moves the ViewPager or clicks a view, then
 * uses waitFor on ApiStandIn counters, and finally asserts on the pages, dialogs or logged events.
 */
package com.lorvidor.eatmelon.promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvidor.eatmelon.promote.ijk.IjkVideoView;
import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;
import com.lorvidor.eatmelon.promote.utilView.NoWifiDialog;
import com.lorvidor.eatmelon.promote.utilView.VideoPlayerController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stub.api.ApiStandIn;

/** The launcher, the feed and its pages. */
public class FeedTest extends AppTestCase {

    /** Starts the app as the launcher does and waits until the feed plays its first page. */
    static PlayVideoActivity launch(Intent launchIntent) {
        // Robolectric's setup() runs create, start, postCreate, resume and visible, so by the next
        // line the splash has already asked to start its successor.
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launchIntent).setup().get();
        // getNextStartedActivity removes the intent from the queue, so a second call would not see
        // it again.
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Fails here if the splash routed anywhere other than the feed.
        assertEquals(PlayVideoActivity.class.getName(), next.getComponent().getClassName());
        // The feed gets exactly the intent the splash built, so anything the splash put in it
        // reaches the feed.
        return Robolectric.buildActivity(PlayVideoActivity.class, next).setup().get();
    }

    /**
     * The cast from Object is unchecked; the list's element type is not verified at runtime.
     */
    @SuppressWarnings("unchecked")
    static List<VideoPlayerController> pages(PlayVideoActivity feed) {
        try {
            // Callers call pages anew inside each waitFor condition, so every check reads the
            // field's current value rather than an earlier one.
            Field field = PlayVideoActivity.class.getDeclaredField("controllers");
            field.setAccessible(true);
            return (List<VideoPlayerController>) field.get(feed);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field surfaces as a test failure instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /**
     * The page index counts only video pages, which are held in controllers, and not the footer;
     * after the second feed page loads, index 8 is the first video of that page.
     */
    static long vid(PlayVideoActivity feed, int page) {
        return pages(feed).get(page).getVideo().getVid();
    }

    /** The README's start command runs this: it prints what the feed shows. */
    @Test
    public void launcherReachesFeedFilledFromApi() {
        // An intent with no extras, as from the launcher icon.
        PlayVideoActivity feed = launch(new Intent());
        ViewPager pager = feed.findViewById(R.id.video_pager);
        List<Long> catalogue = ApiStandIn.catalogueVids();
        // The wait ends once ApiStandIn has counted at least one view of the first catalogue
        // video.
        waitFor("the first video playing", () -> ApiStandIn.views(catalogue.get(0)) >= 1);

        List<VideoPlayerController> pages = pages(feed);
        // One feed response fills eight video pages.
        assertEquals(8, pages.size());
        // The adapter counts one page more than the videos, because the footer sits at the end: 8
        // + 1 = 9.
        assertEquals(9, pager.getAdapter().getCount());
        System.out.println("feed: " + pages.size() + " videos and a footer page");
        for (int i = 0; i < pages.size(); i++) {
            VideoData video = pages.get(i).getVideo();
            // The pages keep the catalogue's order, index for index.
            assertEquals((long) catalogue.get(i), video.getVid());
            System.out.println("  page " + i + ": vid " + video.getVid() + ", " + video.getCommentNum()
                    + " comments, " + video.getPlayNum() + " plays");
        }
        System.out.println("playing page " + pager.getCurrentItem() + " (vid " + vid(feed, pager.getCurrentItem()) + ")");
        // the first play is counted once on the catalogue's 100
        assertEquals(101, pages.get(0).getVideo().getPlayNum());
        List<Object> events = new ArrayList<>();
        // Every record is a map whose "event" entry names it.
        ApiStandIn.logRecords().forEach(record -> events.add(record.get("event")));
        // containsAll checks only that each event is present, not their order or how often they
        // occur.
        assertTrue(events.containsAll(Arrays.asList("app_start", "app_start_complete", "page_load_success", "video_play")));
    }

    @Test
    public void offWifiTheFeedAsksBeforeDownloading() {
        // commit writes synchronously, so the feed reads false when it starts; with this setting
        // the feed is expected to show NoWifiDialog before downloading.
        context().getSharedPreferences("SETTING", Context.MODE_PRIVATE).edit().putBoolean("allow_4g_download", false).commit();
        PlayVideoActivity feed = launch(new Intent());
        waitFor("the Wi-Fi prompt", () -> ShadowDialog.getLatestDialog() instanceof NoWifiDialog);
        // Zero views of the first video proves that nothing played while the prompt was open.
        assertEquals(0, ApiStandIn.views(ApiStandIn.catalogueVids().get(0)));

        // The continue button lets the held download and play go ahead.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue_play).performClick();
        waitFor("the first video playing", () -> ApiStandIn.views(vid(feed, 0)) >= 1);
    }

    @Test
    public void nextPageStopsTheFirstAndPlaysTheSecond() {
        PlayVideoActivity feed = launch(new Intent());
        // The size check comes first, so && skips vid(feed, 0) while the list is still empty,
        // which would otherwise throw IndexOutOfBoundsException.
        waitFor("the first video playing", () -> pages(feed).size() > 0 && ApiStandIn.views(vid(feed, 0)) >= 1);

        ((ViewPager) feed.findViewById(R.id.video_pager)).setCurrentItem(1);
        // Switching to item 1 must start the second video.
        waitFor("the second video playing", () -> ApiStandIn.views(vid(feed, 1)) >= 1);
        // It must also finish the first, giving exactly one completion for vid 0.
        assertEquals(1, ApiStandIn.viewCompletes(vid(feed, 0)));

        // the footer page asks for the next page
        ((ViewPager) feed.findViewById(R.id.video_pager)).setCurrentItem(8);
        // Reaching the footer loads eight more videos: 8 + 8 = 16 controllers.
        waitFor("the second page", () -> pages(feed).size() == 16);
        // Pager item 8, once the footer, now holds the first video of the new page.
        waitFor("the first video of the second page playing", () -> ApiStandIn.views(vid(feed, 8)) >= 1);
    }

    /**
     * Scans the records in order and returns play_duration from the first video_over record whose
     * body vid equals vid, or null when there is none yet; the body must hold the vid as a Long
     * for equals to match.
     */
    static Long overDuration(long vid) {
        for (Map<String, Object> record : ApiStandIn.logRecords()) {
            Map<?, ?> body = (Map<?, ?>) record.get("body");
            if ("video_over".equals(record.get("event")) && Long.valueOf(vid).equals(body.get("vid"))) {
                return (Long) body.get("play_duration");
            }
        }
        // null tells the caller to keep waiting.
        return null;
    }

    /** Paused before its download ends, the page plays on resume and counts the seconds since, up to the page change. */
    @Test
    public void pausedWhileDownloadingThePagePlaysOnResume() throws InterruptedException {
        // the downloads wait until the feed is paused
        List<Runnable> downloads = new ArrayList<>();
        // AsyncTasks are appended to the list instead of executed, so each download waits until
        // the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, new Intent()).setup().get();
        // Unlike launch, this keeps the ActivityController so the feed can be paused and resumed.
        ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        PlayVideoActivity feed = controller.get();
        // Waits until the first page exists and at least one download has been queued.
        waitFor("the first page's download", () -> pages(feed).size() > 0 && !downloads.isEmpty());
        // The pause comes before the queued downloads run, so they finish while the feed is
        // paused.
        controller.pause();
        // Runs the held tasks on the test thread, in the order they were queued.
        downloads.forEach(Runnable::run);
        // ApiStandIn counts the view once the downloaded video is set, even though it must not
        // play yet.
        waitFor("the downloaded video set", () -> ApiStandIn.views(vid(feed, 0)) >= 1);
        IjkVideoView video = pages(feed).get(0).getContainer().findViewById(R.id.video_view);
        // While paused, the feed must not start playback.
        assertFalse(video.isPlaying());

        controller.resume();
        // On resume the player is pointed at the downloaded local file.
        assertEquals(pages(feed).get(0).getVideo().getLocalUrl(), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        // Sleeping just over a second makes at least one whole second of play before the page
        // changes.
        Thread.sleep(1100);
        ((ViewPager) feed.findViewById(R.id.video_pager)).setCurrentItem(1);
        // Leaving the page sends the video_over record.
        waitFor("the over event", () -> overDuration(vid(feed, 0)) != null);
        long seconds = overDuration(vid(feed, 0));
        // A duration in whole seconds passes both bounds; a value in milliseconds, 1100 or more,
        // would fail the upper bound.
        assertTrue("watched " + seconds + " s", seconds >= 1 && seconds < 60);
    }

    @Test
    public void expiredPlayUrlIsRenewedThroughGetOneAndPlays() {
        PlayVideoActivity feed = launch(new Intent());
        waitFor("the first video playing", () -> pages(feed).size() > 0 && ApiStandIn.views(vid(feed, 0)) >= 1);
        // From here on, the media URLs already handed out are refused.
        ApiStandIn.expireMediaUrls();
        // The vid is read before switching; index 4 lies within the first eight pages.
        long vid = vid(feed, 4);

        ((ViewPager) feed.findViewById(R.id.video_pager)).setCurrentItem(4);
        waitFor("the renewed video playing", () -> ApiStandIn.views(vid) >= 1);
        // Exactly one refused media request for this vid: the expired URL is tried once, then the
        // feed plays the video from a renewed URL.
        assertEquals(1, ApiStandIn.mediaForbidden(vid));
    }

    @Test
    public void commentButtonHandsTheVideoOverAndTheResultUpdatesTheCount() {
        PlayVideoActivity feed = launch(new Intent());
        waitFor("the first page", () -> pages(feed).size() > 0);
        // The page's view is kept so its comment button can be checked after the result returns.
        View page = pages(feed).get(0).getContainer();
        page.findViewById(R.id.btn_comment).performClick();

        ShadowActivity shadowFeed = shadowOf(feed);
        // The feed starts the comment screen for a result and passes the VideoData as a parcelable
        // under "videoData".
        Intent toComments = shadowFeed.getNextStartedActivityForResult().intent;
        assertEquals(vid(feed, 0), ((VideoData) toComments.getParcelableExtra("videoData")).getVid());

        // Builds the comment screen from that same intent, as the system would.
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, toComments).setup().get();
        ((EditText) comments.findViewById(R.id.comment_submit_edit)).setText("第一条");
        TextView count = comments.findViewById(R.id.comment_count);
        // The count before sending must be a plain integer, because it is parsed below.
        String before = count.getText().toString();
        CommentTest.send(comments);
        waitFor("the count raised", () -> !before.equals(count.getText().toString()));
        // The comment is stored under the video's cid.
        assertEquals("第一条", ApiStandIn.comments(pages(feed).get(0).getVideo().getCid()).get(0).get("content"));
        // Back press is where the comment screen sets the result the feed reads.
        comments.onBackPressed();

        // Delivers the result as RESULT_CANCELED with the result intent; the feed still takes the
        // new count from it, so a count of 5 before becomes 6 on the button.
        shadowFeed.receiveResult(toComments, Activity.RESULT_CANCELED, shadowOf(comments).getResultIntent());
        assertEquals(String.valueOf(Integer.parseInt(before) + 1), ((TextView) page.findViewById(R.id.btn_comment)).getText().toString());
    }

    @Test
    public void emptyFeedShowsTheEmptyView() {
        // The feed endpoint now returns no videos.
        ApiStandIn.setFeedEmpty(true);
        PlayVideoActivity feed = launch(new Intent());
        ViewPager pager = feed.findViewById(R.id.video_pager);
        // One hit on the feed endpoint and the footer's loading view gone together mean the
        // response was handled.
        waitFor("the empty view", () -> ApiStandIn.hits("/api/video/feed/") == 1 && pager.findViewById(R.id.layout_footer_loading) == null);
        // Only one child is left: the empty view.
        assertEquals(1, pager.getChildCount());
        // No video page, so no comment button, was inflated.
        assertNull(pager.findViewById(R.id.btn_comment));
    }
}
