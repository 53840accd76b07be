/*
 * Shows a MyScrollView screen with a back button and empty and loading placeholders. After
 * BaseActivity.onCreate sets up the udid and the transparent status bar, it inflates the layout
 * and binds the views. It then pads the title below the status bar and hands the udid and both
 * placeholders to MyScrollView.setUp.
 */
package com.lorvidor.eatmelon.promote;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorvidor.eatmelon.promote.utilView.MyScrollView;

public class CollectedPreviewActivity extends BaseActivity {

    private static String TAG = CollectedPreviewActivity.class.getSimpleName();

    private RelativeLayout titleLayout;
    private RelativeLayout backLayout;
    private LinearLayout emptyLayout;
    private LinearLayout loadingLayout;
    private MyScrollView scrollView;

    /**
     * Must run after setContentView; before that findViewById returns null and the listener setup
     * in onCreate would fail.
     */
    private void initViews() {
        titleLayout = findViewById(R.id.layout_collected_video_title);
        backLayout = findViewById(R.id.layout_back);
        scrollView = findViewById(R.id.my_scroll_view);
        emptyLayout = findViewById(R.id.layout_video_collected_empty);
        loadingLayout = findViewById(R.id.layout_video_loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collected_video);

        initViews();

        // Gives pressed feedback by hand: gray on ACTION_DOWN, white on UP or CANCEL. Only UP goes
        // back, so a gesture that is cancelled never navigates.
        backLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (v.getId() == R.id.layout_back) {
                            onBackPressed();
                        }
                        backLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                    case MotionEvent.ACTION_DOWN:
                        backLayout.setBackgroundColor(getResources().getColor(R.color.gray_E0E0E0));
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        backLayout.setBackgroundColor(getResources().getColor(R.color.white));
                        break;
                }
                // Returning true consumes ACTION_DOWN, which is what makes the view receive the
                // following UP or CANCEL events.
                return true;
            }
        });

        // The status bar is transparent and content is laid out under it, so the title is pushed
        // down by the bar's height (0 if the height was not found).
        titleLayout.setPadding(0, statusBarHeight, 0, 0);

        // The device udid, set in BaseActivity.initNetwork.
        scrollView.setUp(udid, emptyLayout, loadingLayout);
    }
}
