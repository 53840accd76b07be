/*
 * VideoView that works out a fitted size and centering margins for a video inside a frame.
 * fitToFrame stores the results and the getters read them back; measuring is left to VideoView.
 */
package com.lorvidor.eatmelon.promote.utilView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VideoViewMeasure extends VideoView {

    private int mVideoWidth;
    private int mVideoHeight;
    private int mTop;
    private int mBottom;
    private int mLeft;
    private int mRight;

    public VideoViewMeasure(Context context) {
        super(context);
    }

    public VideoViewMeasure(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoViewMeasure(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Divides by the larger of the two ratios, so the video fits inside the frame with its aspect
     * ratio kept. An 800x600 video in a 400x401 frame gets scale 2, size 400x300, bottom 50 and
     * top 51; the odd pixel goes to the top and right.
     */
    public void fitToFrame(int width, int height, int frameWidth, int frameHeight){
        if (frameWidth > 0 && frameHeight > 0) {
            float scale = Math.max((float)width / (float)frameWidth,(float)height / (float)frameHeight);
            mVideoHeight = (int)((float)height / scale);
            mVideoWidth = (int)((float)width / scale);
        } else {
            // With a frame dimension of zero or less, the video keeps its own size and the margins
            // can come out negative.
            mVideoHeight = height;
            mVideoWidth = width;
        }
        mBottom = (frameHeight - mVideoHeight)/2;
        mTop = frameHeight - mVideoHeight - mBottom;
        mLeft = (frameWidth - mVideoWidth)/2;
        mRight = frameWidth - mVideoWidth - mLeft;
    }

    public int getmWidth() {
        return mVideoWidth;
    }

    public int getmHeight() {
        return mVideoHeight;
    }

    public int getmLeft() {
        return mLeft;
    }

    public int getmTop() {
        return mTop;
    }

    public int getmRight() {
        return mRight;
    }

    public int getmBottom() {
        return mBottom;
    }
}
