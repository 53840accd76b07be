/*
 * Covers CommentActivity opened the way the feed opens it: commentsOf launches the feed, clicks a
 * page's comment button and takes the intent started for a result, and open builds the screen from
 * it. The tests check the comment list, its footers and its empty and error views against
 * ApiStandIn's stored comments and request hit counts, and check the result intent the screen
 * returns on close.
 */
package com.lorvidor.eatmelon.promote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;
import com.lorvidor.eatmelon.promote.param.CommentData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stub.api.ApiStandIn;

/** The comments screen. */
public class CommentTest extends AppTestCase {

    /** Taps the send button as a finger does: down, then up. */
    static void send(CommentActivity comments) {
        tap(comments.findViewById(R.id.comment_submit_button));
    }

    static void tap(View view) {
        // Dispatching raw down and up events goes through the view's touch handling, which a plain
        // performClick call skips.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The intent the comment button of a feed page starts the comments screen with. */
    static Intent commentsOf(int page) {
        PlayVideoActivity feed = FeedTest.launch(new Intent());
        // size() > page waits until the requested page exists before its button is used.
        waitFor("the first page", () -> FeedTest.pages(feed).size() > page);
        FeedTest.pages(feed).get(page).getContainer().findViewById(R.id.btn_comment).performClick();
        // The feed starts the screen for a result, so the intent is taken from that record.
        return shadowOf(feed).getNextStartedActivityForResult().intent;
    }

    static CommentActivity open(Intent intent) {
        return Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
    }

    static int rows(ListView list) {
        // getCount includes the footer views; subtracting them leaves only comment rows.
        return list.getCount() - list.getFooterViewsCount();
    }

    static View footer(CommentActivity comments, int id) {
        // The footers live inside the list, so they are looked up through it.
        return ((ListView) comments.findViewById(R.id.comment_list)).findViewById(id);
    }

    @Test
    public void pagesByTenAndShowsTheYearOfAnOlderComment() {
        CommentActivity comments = open(commentsOf(0));
        ListView list = comments.findViewById(R.id.comment_list);
        waitFor("the first page", () -> rows(list) == 10);
        // Page 0's comments are the ones ApiStandIn keeps under 50001, and the first row is its
        // first stored comment.
        assertEquals(ApiStandIn.comments(50001).get(0).get("content"), ((CommentData) list.getItemAtPosition(0)).getContent());
        // With more comments still to load, the no-more footer stays hidden.
        assertEquals(View.GONE, footer(comments, R.id.layout_footer_nomore).getVisibility());
        // the seeded comments are from 2019
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("2019", ((TextView) row.findViewById(R.id.comment_item_time)).getText().toString());

        // Selecting the last row and idling lays it out; the idle scroll state is then reported by
        // hand, which triggers the next page.
        list.setSelection(list.getCount() - 1);
        shadowOf(getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page brings the rows to 12, and the no-more footer then shows.
        waitFor("the second page", () -> rows(list) == 12);
        assertEquals(View.VISIBLE, footer(comments, R.id.layout_footer_nomore).getVisibility());
    }

    @Test
    public void addsOnTopAndDeletingTheLastLeavesTheEmptyView() {
        CommentActivity comments = open(commentsOf(1));
        long cid = ((VideoData) comments.getIntent().getParcelableExtra("videoData")).getCid();
        ListView list = comments.findViewById(R.id.comment_list);
        TextView count = comments.findViewById(R.id.comment_count);
        View empty = comments.findViewById(R.id.layout_list_empty);
        // Page 1's video has no comments, so the empty view shows first.
        waitFor("the empty view", () -> empty.getVisibility() == View.VISIBLE);

        // Sending with an empty box only shows a toast; no add request reaches ApiStandIn.
        send(comments);
        assertEquals("请输入评论", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ApiStandIn.hits("/api/comment/add/"));

        // Two sends in a row; the later comment is listed first and the count label reads 2.
        for (String text : new String[] {"沙发", "板凳"}) {
            ((EditText) comments.findViewById(R.id.comment_submit_edit)).setText(text);
            send(comments);
        }
        waitFor("two comments", () -> rows(list) == 2);
        assertEquals("板凳", ((CommentData) list.getItemAtPosition(0)).getContent());
        assertEquals("2", count.getText().toString());
        assertEquals(View.GONE, empty.getVisibility());

        // Deletes the top row twice, checking the row count and the count label after each
        // deletion.
        for (int left = 1; left >= 0; left--) {
            list.getAdapter().getView(0, null, list).findViewById(R.id.comment_item_delete).performClick();
            final int expected = left;
            waitFor("a comment deleted", () -> rows(list) == expected);
            assertEquals(String.valueOf(left), count.getText().toString());
        }
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(ApiStandIn.comments(cid).isEmpty());
    }

    @Test
    public void anErrorShowsTheErrorViewAndATouchReloadsOnce() {
        Intent intent = commentsOf(0);
        CommentActivity comments;
        // ApiStandIn is stopped so the first load fails, and restarted in finally so later tests
        // still have a server even if the wait fails.
        ApiStandIn.stop();
        try {
            comments = open(intent);
            waitFor("the error view", () -> comments.findViewById(R.id.layout_comment_error).getVisibility() == View.VISIBLE);
        } finally {
            ApiStandIn.start();
        }
        ListView list = comments.findViewById(R.id.comment_list);
        // One tap reloads; exactly 10 rows and one recorded get request mean the down and up
        // events of the tap loaded only once.
        tap(comments.findViewById(R.id.layout_comment_error));
        waitFor("the first page", () -> rows(list) >= 10);
        assertEquals(10, rows(list));
        assertEquals(1, ApiStandIn.hits("/api/comment/get/"));
    }

    @Test
    public void closingReturnsTheVideoAndTheSpansAdded() throws InterruptedException {
        Intent intent = commentsOf(0);
        ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class, intent).setup();
        // a span of 3 s, one of about 0 and the last one at the close: only the last two would be at most 2 s
        Thread.sleep(3000);
        controller.pause().resume().pause().resume();

        controller.get().findViewById(R.id.layout_comment_close).performClick();

        assertTrue(controller.get().isFinishing());
        Intent result = shadowOf(controller.get()).getResultIntent();
        // duration is given in whole seconds and must cover at least the 3 s slept.
        assertTrue(result.getIntExtra("duration", 0) >= 3);
        // The result hands back the same video the screen was opened with.
        assertEquals(((VideoData) intent.getParcelableExtra("videoData")).getVid(), ((VideoData) result.getParcelableExtra("videoData")).getVid());
    }
}
