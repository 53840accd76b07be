/*
 * Shows the image cut to a circle with a white ring around it. init prepares an anti-aliasing draw
 * filter and a white fill paint. onDraw first draws a white disc slightly larger than the clip
 * circle. It then clips the canvas to a circle path and lets ImageView draw the image inside it,
 * so the disc's extra 1.5 pixels of radius remain as a border. The path is cached across draws and
 * cleared in onSizeChanged, so it is rebuilt for the new size.
 */
package com.lorvidor.eatmelon.promote.utilView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

    public PaintFlagsDrawFilter drawFilter;// 抗锯齿方法
    Path    path;
    Paint   paint;

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public void init() {
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.WHITE);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // the clip circle is built again for the new size
        path = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Three pixels are kept back from each dimension. For a 100x100 view, w = h = 97, so both
        // circles are centered at 48.5. The clip circle has radius 48.5 and the white disc has
        // radius 50, leaving a 1.5-pixel ring.
        float h = getMeasuredHeight() - 3;
        float w = getMeasuredWidth() - 3;

        // The clip circle is built at the first draw after a size change, and reused on every
        // later draw.
        if (path == null) {
            path = new Path();
            path.addCircle(w / 2, h / 2, Math.min(w / 2, h / 2), Path.Direction.CCW);
            path.close();
        }

        // Drawn before the clip is applied, so the disc is not cut and the part outside the clip
        // circle stays visible as the ring.
        canvas.drawCircle(w / 2, h / 2, Math.min(w / 2, h / 2) + 1.5f, paint);

        // The count from before save() is kept so restoreToCount drops the clip. This hands the
        // canvas back unclipped for whatever is drawn after this view.
        int saveCount = canvas.getSaveCount();

        canvas.save();

        canvas.setDrawFilter(drawFilter);// 抗锯齿

        canvas.clipPath(path, Region.Op.REPLACE);//最终画的图片的形状为圆形

        canvas.setDrawFilter(drawFilter);

        // Fills the clipped circle with white first, so transparent parts of the image show white
        // instead of the outer disc edge or what lies beneath.
        canvas.drawColor(Color.WHITE);

        super.onDraw(canvas);

        canvas.restoreToCount(saveCount);

    }
}
