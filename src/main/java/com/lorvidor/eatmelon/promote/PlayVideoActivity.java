package com.lorvidor.eatmelon.promote;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorvidor.eatmelon.promote.adapter.VideoPagerAdapter;
import com.lorvidor.eatmelon.promote.network.EncryptedNetworkCommunicator;
import com.lorvidor.eatmelon.promote.network.EncryptedReq;
import com.lorvidor.eatmelon.promote.network.NetworkRsp;
import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;
import com.lorvidor.eatmelon.promote.network.video.feed.VideoFeedReq;
import com.lorvidor.eatmelon.promote.network.video.one.VideoOneReq;
import com.lorvidor.eatmelon.promote.param.event.ClientShowEvent;
import com.lorvidor.eatmelon.promote.param.event.PageLoadEmptyEvent;
import com.lorvidor.eatmelon.promote.param.event.PageLoadFailedEvent;
import com.lorvidor.eatmelon.promote.param.event.PageLoadSuccessEvent;
import com.lorvidor.eatmelon.promote.util.Constants;
import com.lorvidor.eatmelon.promote.util.Constants.VideoAction;
import com.lorvidor.eatmelon.promote.util.LogSender;
import com.lorvidor.eatmelon.promote.utilView.VideoPlayerController;

import java.util.ArrayList;
import java.util.List;

/**
 * The feed: one page per video, the footer page loading the next ones. The selected page plays;
 * a pushed video is fetched and played first.
 */
public class PlayVideoActivity extends BaseActivity {

    private static final int REQUEST_COMMENT = 1;

    private ViewPager viewPager;
    private VideoPagerAdapter adapter;
    private List<VideoPlayerController> controllers = new ArrayList<>();
    private int currentPosition = 0;
    private boolean loading = false;
    /**
     * Seconds the playing video spent in the comments screen, reported when it stops.
     */
    private int commentSeconds = 0;

    private EncryptedNetworkCommunicator<VideoData[]> feedCommunicator;
    private EncryptedNetworkCommunicator<VideoData> videoOneCommunicator;
    private LogSender logSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        logSender = LogSender.getInstance(context);

        viewPager = findViewById(R.id.video_pager);
        adapter = new VideoPagerAdapter(this, controllers, (ViewGroup) View.inflate(this, R.layout.view_loading, null));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == currentPosition) {
                    return;
                }
                if (currentPosition < controllers.size()) {
                    controllers.get(currentPosition).stop(commentSeconds);
                }
                commentSeconds = 0;
                VideoAction action = position > currentPosition ? VideoAction.NextVideo : VideoAction.PreviousVideo;
                currentPosition = position;
                if (position < controllers.size()) {
                    controllers.get(position).play(action);
                } else {
                    loadFeed();
                }
            }
        });

        findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PlayVideoActivity.this, UserSettingActivity.class));
            }
        });
        findViewById(R.id.btn_collected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PlayVideoActivity.this, CollectedPreviewActivity.class));
            }
        });

        initCommunicators();
        loadFeed();
        playPushedVideo(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        playPushedVideo(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (currentPosition < controllers.size()) {
            controllers.get(currentPosition).play(VideoAction.Replay);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (currentPosition < controllers.size()) {
            controllers.get(currentPosition).pause();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COMMENT && data != null && currentPosition < controllers.size()) {
            VideoPlayerController controller = controllers.get(currentPosition);
            VideoData video = data.getParcelableExtra("videoData");
            controller.setVideo(video);
            ((TextView) controller.getContainer().findViewById(R.id.btn_comment)).setText(String.valueOf(video.getCommentNum()));
            commentSeconds += data.getIntExtra("duration", 0);
        }
    }

    private void initCommunicators() {
        feedCommunicator = new EncryptedNetworkCommunicator<VideoData[]>(token, requestQueue,
                "http://test.api.example/api/video/feed/", VideoData[].class) {
            @Override
            public void onReturn(NetworkRsp<VideoData[]> rsp) {
                loading = false;
                if (Constants.SUPPORTED_CODES.contains(rsp.getCode())) {
                    logSender.send(new PageLoadFailedEvent(Constants.ContentType.Video));
                    return;
                }
                VideoData[] videos = rsp.getData();
                if (videos == null || videos.length == 0) {
                    logSender.send(new PageLoadEmptyEvent(Constants.ContentType.Video));
                    // the footer page turns into the empty view
                    adapter.setHasMore(false);
                    adapter.notifyDataSetChanged();
                    return;
                }
                logSender.send(new PageLoadSuccessEvent(Constants.ContentType.Video));
                boolean onFooter = currentPosition == controllers.size();
                for (VideoData video : videos) {
                    controllers.add(createController(video));
                }
                adapter.updateItems(controllers);
                if (onFooter) {
                    controllers.get(currentPosition).play(VideoAction.NextVideo);
                }
            }

            @Override
            public void onError(VolleyError error) {
                loading = false;
                logSender.send(new PageLoadFailedEvent(Constants.ContentType.Video));
            }
        };

        videoOneCommunicator = new EncryptedNetworkCommunicator<VideoData>(token, requestQueue,
                "http://test.api.example/api/video/get/one/", VideoData.class) {
            @Override
            public void onReturn(NetworkRsp<VideoData> rsp) {
                VideoData video = rsp.getData();
                if (Constants.SUPPORTED_CODES.contains(rsp.getCode()) || video == null) {
                    return;
                }
                if (currentPosition < controllers.size()) {
                    controllers.get(currentPosition).stop(commentSeconds);
                }
                commentSeconds = 0;
                VideoPlayerController controller = createController(video);
                controllers.add(0, controller);
                currentPosition = 0;
                adapter.updateItems(controllers);
                viewPager.setCurrentItem(0, false);
                controller.play(VideoAction.Notification);
                logSender.send(new ClientShowEvent(video, Constants.PushTarget.Notification));
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
    }

    private void loadFeed() {
        if (loading) {
            return;
        }
        loading = true;
        feedCommunicator.post(new EncryptedReq<>(token, new VideoFeedReq(context)));
    }

    /**
     * A push intent carries the vid to play first and "from" = "Push".
     */
    private void playPushedVideo(Intent intent) {
        String vid = intent.getStringExtra("vid");
        if ("Push".equals(intent.getStringExtra("from")) && vid != null) {
            videoOneCommunicator.post(new EncryptedReq<>(token, new VideoOneReq(Long.valueOf(vid))));
        }
    }

    private VideoPlayerController createController(final VideoData video) {
        Point size = getRealScreenSize();
        RelativeLayout container = (RelativeLayout) View.inflate(this, R.layout.view_video_item, null);
        final VideoPlayerController controller = new VideoPlayerController(settings, container, video, size.x, size.y);

        TextView commentButton = container.findViewById(R.id.btn_comment);
        commentButton.setText(String.valueOf(video.getCommentNum()));
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayVideoActivity.this, CommentActivity.class);
                intent.putExtra("videoData", (Parcelable) controller.getVideo());
                startActivityForResult(intent, REQUEST_COMMENT);
            }
        });
        return controller;
    }
}
