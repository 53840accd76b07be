/*
 * SwitchCompat subclass that adds no behavior; each constructor only passes its arguments to
 * SwitchCompat.
 */
package com.lorvidor.eatmelon.promote.utilView;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

public class WESwitchButton extends SwitchCompat {
    public WESwitchButton(Context context) {
        super(context);
    }

    public WESwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
