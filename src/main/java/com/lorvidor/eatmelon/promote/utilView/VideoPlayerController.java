/*
 * Controls one feed video inside a given container. It downloads the file through a
 * DownloaderWrapper and plays it from the local path, tracking a Playing/Paused/Stopped state and
 * the seconds watched. play() moves to Playing and either starts the local file or begins a
 * download, and the download listener starts playback once the file arrives. stop() closes the
 * session and reports it to the log sender and an encrypted endpoint. Downloads over mobile data
 * are gated by a stored preference and the no-Wi-Fi dialog. View changes are posted to the main
 * looper.
 */
package com.lorvidor.eatmelon.promote.utilView;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorvidor.eatmelon.promote.R;
import com.lorvidor.eatmelon.promote.util.Constants;
import com.lorvidor.eatmelon.promote.util.Constants.VideoAction;
import com.lorvidor.eatmelon.promote.util.LogSender;
import com.lorvidor.eatmelon.promote.util.NetworkMonitor;
import com.lorvidor.eatmelon.promote.glide.GlideApps;
import com.lorvidor.eatmelon.promote.ijk.IjkVideoView;
import com.lorvidor.eatmelon.promote.network.EMVolley;
import com.lorvidor.eatmelon.promote.network.EncryptedNetworkCommunicator;
import com.lorvidor.eatmelon.promote.network.EncryptedReq;
import com.lorvidor.eatmelon.promote.network.NetworkCommunicator;
import com.lorvidor.eatmelon.promote.network.NetworkRsp;
import com.lorvidor.eatmelon.promote.network.download.DownloaderListener;
import com.lorvidor.eatmelon.promote.network.download.DownloaderWrapper;
import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;
import com.lorvidor.eatmelon.promote.network.video.view.VideoViewReq;
import com.lorvidor.eatmelon.promote.network.video.view_complete.VideoViewCompleteReq;
import com.lorvidor.eatmelon.promote.param.DeviceData;
import com.lorvidor.eatmelon.promote.param.event.EffectivePlayEvent;
import com.lorvidor.eatmelon.promote.param.event.VideoOverEvent;
import com.lorvidor.eatmelon.promote.param.event.VideoPlayEvent;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoPlayerController {

    private enum PlayState {Playing, Paused, Stopped}

    private RelativeLayout container;
    private IjkVideoView videoView;
    private RelativeLayout videoViewLayout;
    private ImageView coverView;
    private RelativeLayout coverLayout;
    private LinearLayout loadingLayout;
    private Context context;
    private SharedPreferences preferences;
    private NoWifiDialog noWifiDialog;

    /**
     * Set to Playing as soon as play() is called, even while the file is still downloading. The
     * download listener starts playback only if it still sees Playing, and sets the video if Paused.
     */
    private PlayState state = PlayState.Stopped;
    /**
     * Becomes true once the logo image has been loaded into the cover. After that, stop() and
     * showCover() only make the cover visible again.
     */
    private boolean coverShown = false;
    /**
     * The action that started the current session. Events carry it, and stop() clears it.
     */
    private VideoAction trigger = null;
    /**
     * Seconds summed over closed play segments since the last stop(). stop() reports the total and
     * resets it to 0.
     */
    private int playedSeconds = 0;
    /**
     * Epoch seconds at which the open play segment began. A value of 0 means no segment is open.
     */
    private long playStartTime = 0;
    private LogSender logSender;
    private DownloaderWrapper downloader;
    private String deviceId;

    private NetworkCommunicator<Object> viewCommunicator;
    private NetworkCommunicator<Object> viewCompleteCommunicator;

    /**
     * Bound to the main looper so that window and view changes run on the UI thread, whatever
     * thread calls the public methods.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public VideoPlayerController(SharedPreferences preferences, RelativeLayout container, VideoData video,
                                 int videoContainerWidth, int videoContainerHeight) {
        this.preferences = preferences;
        this.container = container;

        context = this.container.getContext();

        deviceId = DeviceData.getInstance(context).getDeviceId();

        // downloaderListener is declared further down, but field initializers run before the
        // constructor body, so it is already non-null here.
        downloader = new DownloaderWrapper(context, deviceId, video, downloaderListener);

        logSender = LogSender.getInstance(context);

        videoView = this.container.findViewById(R.id.video_view);
        videoViewLayout = this.container.findViewById(R.id.video_view_layout);
        coverView = this.container.findViewById(R.id.video_view_cover);
        coverLayout = this.container.findViewById(R.id.video_cover_layout);
        loadingLayout = this.container.findViewById(R.id.layout_video_loading);

        // The video and the cover get the same size and margins, so the cover sits exactly over
        // the frame.
        RelativeLayout.LayoutParams params = computeLayoutParams(video.getWidth(), video.getHeight(), videoContainerWidth, videoContainerHeight);
        videoView.setLayoutParams(params);
        coverView.setLayoutParams(params);

        new MediaController(context).setVisibility(View.INVISIBLE);

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Loops the video. Each restart counts as a new play with the Replay trigger.
                mp.seekTo(0);
                mp.start();
                reportPlay(VideoAction.Replay);
            }
        });
        // The ready flag is cleared first because prepareDownload() returns at once while the
        // downloader reports ready. Returning true marks the error as handled.
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                downloader.setReady(false);
                prepareDownload();
                return true;
            }
        });
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // An effective-play event is sent only for the NextVideo and Notification
                // triggers, after a delay of Constants.DEFAULT_ID seconds, and only if the state
                // is still Playing then. The trigger field is read when the delay ends, not when
                // it is scheduled.
                if (trigger != null) {
                    switch (trigger) {
                        case NextVideo:
                        case Notification:
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (state == PlayState.Playing)
                                        logSender.send(new EffectivePlayEvent(downloader.getVideo(), trigger));
                                }
                            }, Constants.DEFAULT_ID * 1000);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, final int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // The cover is hidden 100 ms after the first frame renders. Returning false
                    // leaves the info event unhandled for any other listener.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            coverLayout.setVisibility(View.GONE);
                        }
                    }, 100);
                }
                return false;
            }
        });

        RequestQueue requestQueue = EMVolley.getInstance(context);
        // Responses and errors from the view report are not used.
        viewCommunicator = new EncryptedNetworkCommunicator<Object>(deviceId, requestQueue, "http://test.api.example/api/video/view/", Object.class) {
            @Override
            public void onReturn(NetworkRsp<Object> rsp) {

            }

            @Override
            public void onError(VolleyError error) {

            }
        };
        viewCompleteCommunicator = new EncryptedNetworkCommunicator<Object>(deviceId, requestQueue, "http://test.api.example/api/video/view_complete/", Object.class) {
            @Override
            public void onReturn(NetworkRsp<Object> rsp) {

            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        NetworkMonitor.getInstance().addHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A download in progress is stopped only when the monitor sends message 2 and
                // mobile-data downloads are not allowed in the preference.
                if (!isAllow4gDownload() && msg.what == 2 &&
                        downloader.isDownloading()) {
                    downloader.stopDownloading();
                }
            }
        });
    }

    // Scales the video to fit inside the container and centers it.
    private RelativeLayout.LayoutParams computeLayoutParams(int videoWidth, int videoHeight,
                                                            int videoContainerWidth, int videoContainerHeight) {
        // The video is shrunk or grown until it fits whole inside the container. Example: a
        // 1280x720 video in a 640x640 container gives scale max(2.0, 1.125) = 2, so the video
        // becomes 640x360 with 140 above and 140 below.
        if (videoContainerWidth > 0 && videoContainerHeight > 0) {
            float scale = Math.max((float) videoWidth / videoContainerWidth,
                    (float) videoHeight / videoContainerHeight);
            videoHeight /= scale;
            videoWidth /= scale;
        } else {
            // Without a usable container size, the video's own size is used and every margin comes
            // out as 0.
            videoContainerHeight = videoHeight;
            videoContainerWidth = videoWidth;
        }
        int topMargin = (videoContainerHeight - videoHeight) / 2;
        int leftMargin = (videoContainerWidth - videoWidth) / 2;
        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(videoWidth, videoHeight);
        // The top and right margins are taken as remainders, so an odd leftover still adds up. A
        // leftover of 141 gives 71 on top and 70 at the bottom.
        marginLayoutParams.setMargins(leftMargin, videoContainerHeight - videoHeight - topMargin,
                videoContainerWidth - videoWidth - leftMargin, topMargin);
        return new RelativeLayout.LayoutParams(marginLayoutParams);
    }

    public void play(VideoAction trigger) {
        play(trigger, true);
    }

    /**
     * The keep-screen-on flag is posted before the early return, so it is set even when the video
     * is already playing.
     */
    public void play(VideoAction trigger, boolean autoStart) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });

        if (state == PlayState.Playing)
            return;

        this.trigger = trigger;
        // The state changes to Playing before the branch so that a download finishing in the
        // meantime sees Playing and starts the video itself.
        PlayState oldState = state;
        state = PlayState.Playing;

        switch (oldState) {
            case Stopped:
                // A download that is done but not yet handed over starts the video itself.
                if (downloader.isReady() && !downloader.isDownloading()) {
                    startPlayback(autoStart);
                } else if (!downloader.isDownloading()) {
                    state = PlayState.Playing;
                    prepareDownload();
                }
                break;
            case Paused:
                // Resuming from Paused opens a new timing segment and keeps the video that is
                // already loaded.
                playStartTime = System.currentTimeMillis() / 1000;
                videoView.start();
                break;
            default:
                break;
        }
    }


    public void prepareDownload() {
        // Returns at once if the file is ready or a download is running, so repeated calls never
        // start a second download.
        if (downloader.isReady() || downloader.isDownloading()) {
            return;
        }

        if (isAllow4gDownload()) {
            startDownloading();
        } else {
            // Without the mobile-data allowance, the download starts only when the monitor reports
            // true. A null report counts as false.
            Boolean connected = NetworkMonitor.getInstance().getConnected();
            if (connected != null && connected) {
                startDownloading();
            } else if (state == PlayState.Playing) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNoWifiDialog();
                    }
                });
            }
        }
    }

    private boolean isAllow4gDownload() {
        return preferences.getBoolean("allow_4g_download", false);
    }

    private void setAllow4gDownload(boolean allow) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("allow_4g_download", allow);
        // commit() writes the preference synchronously, so the next isAllow4gDownload() call
        // already sees the new value.
        editor.commit();
    }


    private void showNoWifiDialog() {
        // The static flag limits the dialog to one showing per process for all controllers, so
        // after that a blocked download just does not start.
        if (NoWifiDialog.isShownAlready()) {
            return;
        }

        if (noWifiDialog == null) {
            noWifiDialog = new NoWifiDialog(context);
        }
        // The dismiss listener is set again on each showing. ContinuePlay saves the allowance and
        // starts the download, StopPlay saves false, and a null choice leaves the preference
        // unchanged.
        noWifiDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                NoWifiDialog.PlayChoice choice = noWifiDialog.getChoice();
                if (choice == NoWifiDialog.PlayChoice.ContinuePlay) {
                    setAllow4gDownload(true);
                    startDownloading();
                } else if (choice == NoWifiDialog.PlayChoice.StopPlay) {
                    setAllow4gDownload(false);
                }
            }
        });
        noWifiDialog.show();
    }

    private void startDownloading() {
        showLoading();
        downloader.startDownloading();
    }

    /**
     * Accumulates watched time only when leaving Playing, as stop() does. Pausing while downloading
     * also moves the state to Paused.
     */
    public void pause() {
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only Playing moves to Paused. Calls made while Paused or Stopped change nothing apart
        // from the screen flag.
        if (state == PlayState.Playing) {
            state = PlayState.Paused;
            videoView.pause();
            accumulatePlayTime();
        }
    }

    /**
     * reportVideoOverScene is passed unchanged into the VideoOverEvent.
     */
    public void stop(final int reportVideoOverScene) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                videoView.setVisibility(View.GONE);
                videoViewLayout.setVisibility(View.GONE);
                if (coverShown)
                    coverLayout.setVisibility(View.VISIBLE);
                if (noWifiDialog != null && noWifiDialog.isShowing())
                    noWifiDialog.dismiss();
            }
        });

        // The view is paused even when the state is already Stopped, but the report below runs
        // only once for each session.
        videoView.pause();
        if (state != PlayState.Stopped) {
            int playStopTime = 0;

            // the open segment counts too
            if (state == PlayState.Playing) {
                accumulatePlayTime();
            }
            state = PlayState.Stopped;

            // If a download is still running, it is cancelled and the stop position is reported as
            // 0. Otherwise the position is converted from milliseconds to whole seconds, so 12500
            // ms becomes 12.
            if (downloader.isDownloading()) {
                downloader.stopDownloading();
            } else {
                playStopTime = videoView.getCurrentPosition() / 1000;
                videoView.stopPlayback();
            }
            logSender.send(new VideoOverEvent(
                    downloader.getVideo(), trigger,
                    reportVideoOverScene, playedSeconds, playStopTime
            ));
            viewCompleteCommunicator.post(
                    new EncryptedReq(deviceId, new VideoViewCompleteReq(downloader.getVideo(), playStopTime)));

            // The trigger and the watched seconds are reset so the next session starts counting
            // from zero.
            trigger = null;
            playedSeconds = 0;
        }
    }

    private void showLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        });

    }

    public RelativeLayout getContainer() {
        return container;
    }

    public VideoData getVideo() {
        return downloader.getVideo();
    }

    public void setVideo(VideoData video) {
        downloader.setVideo(video);
    }

    public void clearCache() {
        downloader.deleteCache();
    }

    private void accumulatePlayTime() {
        // Example: a start at second 1000 and a pause at 1007 adds 7. Resetting the start to 0
        // marks that no segment is open, as while the file is still downloading.
        if (playStartTime != 0) {
            playedSeconds += (int) (System.currentTimeMillis() / 1000 - playStartTime);
        }
        playStartTime = 0;
    }

    /**
     * One play is three effects: a log event, a view report to the endpoint, and the downloader's
     * play counter. It runs on each start and on each loop.
     */
    private void reportPlay(VideoAction trigger) {
        logSender.send(new VideoPlayEvent(downloader.getVideo(), trigger));
        viewCommunicator.post(new EncryptedReq(deviceId, new VideoViewReq(downloader.getVideo())));
        downloader.increasePlayNum();
    }

    private void startPlayback(boolean autoStart) {
        // The path is set on the main thread through the handler, while start() and the timer
        // below run on the calling thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                videoViewLayout.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.VISIBLE);
                videoView.setVideoPath(downloader.getLocalUrl());
            }
        });

        if (autoStart) {
            videoView.start();
        }
        // The play is reported and the segment timer opened even when autoStart is false. A later
        // play() from Paused resets the start time.
        reportPlay(trigger);
        playStartTime = System.currentTimeMillis() / 1000;
    }

    public void resume() {
        // Restarts the view without changing the state or the play timer.
        videoView.start();
    }

    /**
     * The loading view is always hidden. Playback starts only if the state is still Playing, so a
     * stop() during the download keeps the video from starting; paused, the video is only set, and
     * play() starts it.
     */
    private DownloaderListener downloaderListener = new DownloaderListener() {
        @Override
        public void onPostExecute(Boolean[] success) {
            hideLoading();
            // success[0] carries the download result. A successful download that finishes while
            // Stopped only hides the loading view.
            if (state == PlayState.Paused && success[0]) {
                startPlayback(false);
            } else if (state == PlayState.Playing) {
                if (success[0]) {
                    startPlayback(true);
                } else {
                    // A failure is shown only while the state is Playing. In the other states it
                    // passes silently.
                    Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onCancelled() {
            // Only the loading view is hidden here, because whoever cancelled the download has
            // already set the state.
            hideLoading();
        }
    };

    public void showCover() {
        // Once the logo has been loaded, the cover is reused without another image request.
        if (coverShown) {
            coverLayout.setVisibility(View.VISIBLE);
        } else {
            GlideApps.getRequests(context)
                    .load(downloader.getLogo())
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            coverView.setImageDrawable(resource);
                            // The cover is made visible only when no video is playing, so a late
                            // image never hides a running video. coverShown is set either way, so
                            // stop() can show the cover later.
                            if (state != PlayState.Playing)
                                coverLayout.setVisibility(View.VISIBLE);
                            coverShown = true;
                        }
                    });
        }
    }
}
