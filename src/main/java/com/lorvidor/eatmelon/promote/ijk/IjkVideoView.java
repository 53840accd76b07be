/*
 * Lets callers written against IMediaPlayer listener interfaces use a stock VideoView. Each
 * overloaded setter wraps the given listener in the matching MediaPlayer listener and registers
 * that with VideoView. This replaces any listener of the same kind set before.
 */
package com.lorvidor.eatmelon.promote.ijk;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The app's video view, played by Android's MediaPlayer. Its listeners get the player as an
 * IMediaPlayer, and info codes such as MEDIA_INFO_VIDEO_RENDERING_START pass through unchanged.
 */
public class IjkVideoView extends VideoView {

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCompletionListener(final IMediaPlayer.OnCompletionListener listener) {
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // A new wrapper is made for each callback, so wrappers from different callbacks
                // are different objects.
                listener.onCompletion(wrap(mp));
            }
        });
    }

    public void setOnErrorListener(final IMediaPlayer.OnErrorListener listener) {
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The listener's boolean is returned to MediaPlayer, where true marks the error as
                // handled.
                return listener.onError(wrap(mp), what, extra);
            }
        });
    }

    public void setOnPreparedListener(final IMediaPlayer.OnPreparedListener listener) {
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                listener.onPrepared(wrap(mp));
            }
        });
    }

    public void setOnInfoListener(final IMediaPlayer.OnInfoListener listener) {
        setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(wrap(mp), what, extra);
            }
        });
    }

    private static IMediaPlayer wrap(final MediaPlayer mp) {
        return new IMediaPlayer() {
            @Override
            public void start() {
                mp.start();
            }

            @Override
            public void seekTo(long msec) {
                // MediaPlayer.seekTo takes an int, so the long milliseconds are cast.
                mp.seekTo((int) msec);
            }
        };
    }
}
