/*
 * A full-width popup with share targets, a report entry and a cancel area. Each area sends its
 * touches to the caller's listener, which decides what happens. Unlike the other share popup, its
 * background is a translucent black.
 */
package com.lorvidor.eatmelon.promote.utilView;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorvidor.eatmelon.promote.R;

public class SharePopup extends PopupWindow {
    private final String tag = "WEPopWindowShare";

    private View rootView;

    private LinearLayout wechatButton;
    private LinearLayout qqMomentsButton;
    private LinearLayout reportButton;
    private LinearLayout cancelButton;

    /**
     * The listener passed in gets touches from all four areas and must tell them apart by view.
     * Cancel included, nothing here dismisses on a button.
     */
    public SharePopup(Activity context, View.OnTouchListener listener) {
        super(context);

        LayoutInflater minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = minflater.inflate(R.layout.popup_share_report, null);

        wechatButton = rootView.findViewById(R.id.layout_share_wechat);
        wechatButton.setOnTouchListener(listener);

        qqMomentsButton = rootView.findViewById(R.id.layout_share_qq_moments);
        qqMomentsButton.setOnTouchListener(listener);

        reportButton = rootView.findViewById(R.id.layout_report);
        reportButton.setOnTouchListener(listener);

        cancelButton = rootView.findViewById(R.id.layout_cancel);
        cancelButton.setOnTouchListener(listener);

        setContentView(rootView);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);
        setAnimationStyle(R.style.SharePopupWindowAnimStyle);

        // The value is ARGB: black with alpha 0xB0, so the area around the panel is dimmed instead
        // of left clear.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        setBackgroundDrawable(dw);


        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Coordinates are relative to rootView. If the panel starts at y=500, lifting a
                // finger at y=200 dismisses the popup, and lifting it inside the panel does not.
                int height = rootView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // All events are consumed so touches on the dimmed area never pass through.
                return true;
            }
        });

    }
}
