/*
 * ListView that measures itself to the full height of its rows instead of scrolling within a
 * limited height.
 */
package com.lorvidor.eatmelon.promote.utilView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NoScrollListView extends ListView{

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A very large AT_MOST limit that still fits the size bits of a MeasureSpec. It lets
        // ListView measure every row rather than stopping at the parent's height.
        int heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

}
