/*
 * A full-width confirmation popup for clearing the cache. It inflates its own layout and sends
 * touches on its confirm and cancel areas to the caller's listener, so the caller decides what
 * each one does. A finger lifted above the popup's panel dismisses it.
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

public class ClearCachePopup extends PopupWindow {
    private final String tag = "WEPopWindowShare";

    private View rootView;

    private LinearLayout confirmButton;
    private LinearLayout cancelButton;

    /**
     * The single listener receives touches from both buttons, so it must tell them apart by the
     * view it is given. The popup itself never acts on confirm or cancel.
     */
    public ClearCachePopup(Activity context, View.OnTouchListener listener) {
        super(context);

        rootView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                        R.layout.popup_clear_cache_confirm, null);

        confirmButton = rootView.findViewById(R.id.layout_clear_cache_confirm);
        confirmButton.setOnTouchListener(listener);

        cancelButton = rootView.findViewById(R.id.layout_clear_cache_cancel);
        cancelButton.setOnTouchListener(listener);

        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key input while shown.
        setFocusable(true);
        setAnimationStyle(R.style.ClearCachePopupWindowAnimStyle);
        // The transparent background leaves only the inflated layout visible around the panel.
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(dw);

        rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // The panel's top edge and the touch y are both in rootView coordinates. For
                // example, with the panel top at 300 a release at y=120 dismisses the popup, while
                // a release at y=350 does not.
                int height = rootView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every touch on the root is consumed, including downs and moves, so none of them
                // reach views behind it.
                return true;
            }
        });
    }
}
