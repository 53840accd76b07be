/*
 * A full-width popup with app sharing targets and a cancel area. It inflates its layout and sends
 * touches from all six areas to one listener from the caller. It is focusable, animated with its
 * own style, and has a transparent background. A finger lifted above the content panel dismisses
 * it.
 */
package com.lorvidor.eatmelon.promote.utilView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorvidor.eatmelon.promote.R;

public class ShareAppPopup extends PopupWindow {
    private final String tag = "WEPopWindowShare";

    private View rootView;

    private LinearLayout wechatButton;
    private LinearLayout wechatMomentsButton;
    private LinearLayout qqButton;
    private LinearLayout linkButton;
    private LinearLayout moreButton;
    private LinearLayout cancelButton;

    /**
     * Every button, cancel included, reports to the same listener, so that listener has to tell
     * the buttons apart by view. It also has to dismiss the popup when an action should close it,
     * because nothing here reacts to a button.
     */
    public ShareAppPopup(Activity context, View.OnTouchListener listener) {
        super(context);

        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.popup_share_app, null);

        wechatButton = rootView.findViewById(R.id.layout_share_app_wechat);
        wechatButton.setOnTouchListener(listener);

        wechatMomentsButton = rootView.findViewById(R.id.layout_share_wechat_moments);
        wechatMomentsButton.setOnTouchListener(listener);

        qqButton = rootView.findViewById(R.id.layout_share_app_qq);
        qqButton.setOnTouchListener(listener);

        linkButton = rootView.findViewById(R.id.layout_share_app_link);
        linkButton.setOnTouchListener(listener);

        moreButton = rootView.findViewById(R.id.layout_share_app_more);
        moreButton.setOnTouchListener(listener);

        cancelButton = rootView.findViewById(R.id.layout_share_cancel);
        cancelButton.setOnTouchListener(listener);

        // The content view is set only after all six buttons are wired, so each listener is
        // attached before the layout can be shown.
        setContentView(rootView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Being focusable lets the popup take key input, including Back, while it is on screen.
        setFocusable(true);
        setAnimationStyle(R.style.ShareAppPopupWindowAnimStyle);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The top of pop_layout marks where the panel begins inside rootView. A release
                // with y above it, for example y=80 when the top is 400, counts as a tap on the
                // empty area and closes the popup.
                int height = rootView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true for every touch on the root keeps events from reaching whatever
                // lies behind the popup.
                return true;
            }
        });
    }
}
