package com.lorvidor.eatmelon.promote;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

/** Job 3: the comments screen. */
public class CommentTest extends AppTestCase {

    /** Taps the send button as a finger does: down, then up. */
    static void send(CommentActivity comments) {
        View button = comments.findViewById(R.id.comment_submit_button);
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }
}
