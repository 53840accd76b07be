/*
 * Keeps one VideoPlayerController per feed video in a list that the pager adapter shares, and
 * tracks the playing page in currentPosition. A position equal to the list size means the trailing
 * loading page is showing. A page change stops the old controller and starts the new one, and
 * landing on the loading page posts a feed request whose reply appends controllers. Pause, resume
 * and the comments screen's result act on the current controller. Every server call goes through
 * an EncryptedNetworkCommunicator with the device udid, and most apply a reply only when its code
 * is not in FAILURE_CODES.
 */
package com.lorvidor.eatmelon.promote;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lorvidor.eatmelon.promote.adapter.ReportTypeListAdapter;
import com.lorvidor.eatmelon.promote.adapter.VideoPagerAdapter;
import com.lorvidor.eatmelon.promote.network.EncryptedNetworkCommunicator;
import com.lorvidor.eatmelon.promote.network.EncryptedReq;
import com.lorvidor.eatmelon.promote.network.NetworkRsp;
import com.lorvidor.eatmelon.promote.network.collect.CollectVideoToggleReq;
import com.lorvidor.eatmelon.promote.network.mood.MoodToggleReq;
import com.lorvidor.eatmelon.promote.network.report.ReportAddReq;
import com.lorvidor.eatmelon.promote.network.report.ReportCateGoryReq;
import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;
import com.lorvidor.eatmelon.promote.network.video.feed.VideoFeedReq;
import com.lorvidor.eatmelon.promote.network.video.one.VideoOneReq;
import com.lorvidor.eatmelon.promote.network.video.share.VideoShare;
import com.lorvidor.eatmelon.promote.param.AppData;
import com.lorvidor.eatmelon.promote.param.DeviceData;
import com.lorvidor.eatmelon.promote.param.ReportItemData;
import com.lorvidor.eatmelon.promote.param.event.ClientShowEvent;
import com.lorvidor.eatmelon.promote.param.event.FavoriteEvent;
import com.lorvidor.eatmelon.promote.param.event.MoodEvent;
import com.lorvidor.eatmelon.promote.param.event.PageLoadEmptyEvent;
import com.lorvidor.eatmelon.promote.param.event.PageLoadFailedEvent;
import com.lorvidor.eatmelon.promote.param.event.PageLoadSuccessEvent;
import com.lorvidor.eatmelon.promote.param.event.ShareClickEvent;
import com.lorvidor.eatmelon.promote.share.QqShare;
import com.lorvidor.eatmelon.promote.share.WeChatShare;
import com.lorvidor.eatmelon.promote.util.Constants;
import com.lorvidor.eatmelon.promote.util.Constants.VideoAction;
import com.lorvidor.eatmelon.promote.util.DeviceInfo;
import com.lorvidor.eatmelon.promote.util.LogSender;
import com.lorvidor.eatmelon.promote.util.StringUtil;
import com.lorvidor.eatmelon.promote.utilView.ShareAppPopup;
import com.lorvidor.eatmelon.promote.utilView.SharePopup;
import com.lorvidor.eatmelon.promote.utilView.ToastUtil;
import com.lorvidor.eatmelon.promote.utilView.VideoPlayerController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The feed: one page per video, the footer page loading the next ones. The selected page plays;
 * a pushed video is fetched and played first. Each page collects, sets a mood and shares (or reports)
 * its video; the feed's own button shares the app.
 */
public class PlayVideoActivity extends BaseActivity {

    /**
     * Request code for the comments screen, matched in onActivityResult.
     */
    private static final int REQUEST_COMMENT = 1;

    private ViewPager viewPager;
    private VideoPagerAdapter adapter;
    /**
     * Shared with the adapter: index i holds the controller for pager page i, and the page at
     * index size() has no controller and stands for loading.
     */
    private List<VideoPlayerController> controllers = new ArrayList<>();
    /**
     * Ranges from 0 to controllers.size(); the upper value means the loading page is showing,
     * which is why each use compares it with the size first.
     */
    private int currentPosition = 0;
    /**
     * True while a feed request is in flight, so swiping onto the loading page again posts no
     * second request; both reply paths clear it.
     */
    private boolean loading = false;
    /**
     * Seconds the playing video spent in the comments screen, reported when it stops.
     */
    private int commentSeconds = 0;
    /**
     * The share sheet or the share-the-app sheet, whichever is open.
     */
    private PopupWindow popup;

    private EncryptedNetworkCommunicator<VideoData[]> feedCommunicator;
    private EncryptedNetworkCommunicator<VideoData> videoOneCommunicator;
    private LogSender logSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        logSender = LogSender.getInstance(context);

        viewPager = findViewById(R.id.video_pager);
        // The inflated loading layout is the adapter's extra page after the videos.
        adapter = new VideoPagerAdapter(this, controllers, (ViewGroup) View.inflate(this, R.layout.view_loading, null));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Skips a reselect of the playing page, as when the pushed-video reply calls
                // setCurrentItem(0) after already setting currentPosition to 0, so the pushed
                // video isn't stopped and replayed.
                if (position == currentPosition) {
                    return;
                }
                // Runs before currentPosition moves, since stopCurrent stops whatever page that
                // field points at.
                stopCurrent();
                // Direction comes from the index change: moving from page 2 to 3 is NextVideo,
                // from 3 to 2 PreviousVideo.
                VideoAction action = position > currentPosition ? VideoAction.NextVideo : VideoAction.PreviousVideo;
                currentPosition = position;
                if (position < controllers.size()) {
                    controllers.get(position).play(action);
                } else {
                    // Only the loading page lacks a controller; loadFeed ignores the call if a
                    // request is already out.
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
        findViewById(R.id.btn_share_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareAppPopup();
            }
        });

        // The communicators must exist before loadFeed and playPushedVideo post through them.
        initCommunicators();
        loadFeed();
        // The launch intent may carry a pushed video, forwarded by the launch screen's extras.
        playPushedVideo(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent() return this intent from now on.
        setIntent(intent);
        playPushedVideo(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading page has no controller to resume.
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
        // Any result code is accepted as long as the comments screen sent data back; the returned
        // video replaces the current controller's copy.
        if (requestCode == REQUEST_COMMENT && data != null && currentPosition < controllers.size()) {
            VideoPlayerController controller = controllers.get(currentPosition);
            VideoData video = data.getParcelableExtra("videoData");
            controller.setVideo(video);
            ((TextView) controller.getContainer().findViewById(R.id.btn_comment)).setText(String.valueOf(video.getCommentNum()));
            // Seconds add up across several trips to the comments screen until stopCurrent reports
            // and clears them; a missing extra adds 0.
            commentSeconds += data.getIntExtra("duration", 0);
        }
    }

    private void initCommunicators() {
        feedCommunicator = new EncryptedNetworkCommunicator<VideoData[]>(udid, requestQueue,
                "http://test.api.example/api/video/feed/", VideoData[].class) {
            @Override
            public void onReturn(NetworkRsp<VideoData[]> rsp) {
                // Cleared first, whatever the reply, so a later visit to the loading page can
                // retry.
                loading = false;
                if (Constants.FAILURE_CODES.contains(rsp.getCode())) {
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
                // Checked before appending. If the user waits on the loading page with 5
                // controllers, position 5 is the footer; after 10 videos arrive they fill indexes
                // 5 to 14, and page 5 starts playing.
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
                // A failed request leaves the pager on the loading page; leaving that page and
                // coming back retries.
                loading = false;
                logSender.send(new PageLoadFailedEvent(Constants.ContentType.Video));
            }
        };

        videoOneCommunicator = new EncryptedNetworkCommunicator<VideoData>(udid, requestQueue,
                "http://test.api.example/api/video/get/one/", VideoData.class) {
            @Override
            public void onReturn(NetworkRsp<VideoData> rsp) {
                VideoData video = rsp.getData();
                // A failure code or missing video leaves the feed untouched.
                if (Constants.FAILURE_CODES.contains(rsp.getCode()) || video == null) {
                    return;
                }
                // Stopped while currentPosition still points at the old page, before the insert
                // shifts every index by one.
                stopCurrent();
                VideoPlayerController controller = createController(video);
                // Inserted in front, so the former page k becomes page k+1.
                controllers.add(0, controller);
                currentPosition = 0;
                adapter.updateItems(controllers);
                // Jumps without animation; the page listener then sees 0 equal to currentPosition
                // and returns early.
                viewPager.setCurrentItem(0, false);
                controller.play(VideoAction.Notification);
                logSender.send(new ClientShowEvent(video, Constants.PushTarget.Notification));
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
    }

    /**
     * Stops the playing page, reporting the seconds its video spent in the comments screen.
     */
    private void stopCurrent() {
        // On the loading page there is nothing to stop, but the count is still cleared so it can't
        // carry over to the next video.
        if (currentPosition < controllers.size()) {
            controllers.get(currentPosition).stop(commentSeconds);
        }
        commentSeconds = 0;
    }

    private void loadFeed() {
        // Keeps at most one feed request in flight.
        if (loading) {
            return;
        }
        loading = true;
        feedCommunicator.post(new EncryptedReq<>(udid, new VideoFeedReq(context)));
    }

    /**
     * A push intent carries the vid to play first and "from" = "Push".
     */
    private void playPushedVideo(Intent intent) {
        String vid = intent.getStringExtra("vid");
        // Needs both the "from" marker and a vid; with either missing, nothing is fetched.
        if ("Push".equals(intent.getStringExtra("from")) && vid != null) {
            // The vid string is parsed as a decimal long for the request.
            videoOneCommunicator.post(new EncryptedReq<>(udid, new VideoOneReq(Long.valueOf(vid))));
        }
    }

    private VideoPlayerController createController(final VideoData video) {
        // The real screen size is passed to the controller as its width and height.
        Point size = getRealScreenSize();
        RelativeLayout container = (RelativeLayout) View.inflate(this, R.layout.view_video_item, null);
        final VideoPlayerController controller = new VideoPlayerController(settings, container, video, size.x, size.y);

        TextView commentButton = container.findViewById(R.id.btn_comment);
        commentButton.setText(String.valueOf(video.getCommentNum()));
        // Clicks read controller.getVideo() rather than the captured video, because
        // onActivityResult swaps in the copy the comments screen returns, and later clicks must
        // use it.
        commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayVideoActivity.this, CommentActivity.class);
                intent.putExtra("videoData", (Parcelable) controller.getVideo());
                startActivityForResult(intent, REQUEST_COMMENT);
            }
        });

        final ImageView collectButton = container.findViewById(R.id.btn_collect);
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCollect(controller.getVideo(), collectButton);
            }
        });
        container.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSharePopup(controller.getVideo());
            }
        });
        // The two arrays are parallel: button i sets mood i, so they must keep the same order and
        // length.
        int[] moodButtons = {R.id.btn_mood_awesome, R.id.btn_mood_lol, R.id.btn_mood_shocked, R.id.btn_mood_terrified};
        Integer[] moods = {Constants.AWESOME_REACTION, Constants.LOL_REACTION, Constants.SHOCKED_REACTION, Constants.TERRIFIED_REACTION};
        for (int i = 0; i < moodButtons.length; i++) {
            // Copied into a final local so each listener keeps its own mood.
            final Integer mood = moods[i];
            container.findViewById(moodButtons[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleMood(controller.getVideo(), mood);
                }
            });
        }
        return controller;
    }

    private void toggleCollect(final VideoData video, final ImageView collectButton) {
        // The wanted state is the opposite of the stored flag. The flag and icon change only after
        // a non-failure reply, so two taps before it arrives ask for the same state.
        final boolean on = !video.isCollected();
        new EncryptedNetworkCommunicator<Object>(udid, requestQueue,
                "http://test.api.example/api/favorite/toggle/", Object.class) {
            @Override
            public void onReturn(NetworkRsp<Object> rsp) {
                if (Constants.FAILURE_CODES.contains(rsp.getCode())) {
                    return;
                }
                video.setColected(on);
                collectButton.setImageResource(on ? R.drawable.video_collect_selected : R.drawable.video_collect_default);
                logSender.send(new FavoriteEvent(video));
            }

            @Override
            public void onError(VolleyError error) {
            }
        }.post(new EncryptedReq<>(udid, new CollectVideoToggleReq(video.getVid(), on)));
    }

    /**
     * Tapping the mood already set clears it.
     */
    private void toggleMood(final VideoData video, Integer mood) {
        // With LOL stored, tapping LOL sends DELETE_REACTION and tapping Awesome sends Awesome;
        // the stored mood changes only after a non-failure reply.
        final Integer newMood = mood.equals(video.getMood()) ? Constants.DELETE_REACTION : mood;
        // A null newMood is sent with the one-argument request, which carries no mood.
        new EncryptedNetworkCommunicator<Object>(udid, requestQueue,
                "http://test.api.example/api/mood/toggle/", Object.class) {
            @Override
            public void onReturn(NetworkRsp<Object> rsp) {
                if (Constants.FAILURE_CODES.contains(rsp.getCode())) {
                    return;
                }
                video.setMood(newMood);
                logSender.send(new MoodEvent(video));
            }

            @Override
            public void onError(VolleyError error) {
            }
        }.post(new EncryptedReq<>(udid, newMood == null ? new MoodToggleReq(video.getVid()) : new MoodToggleReq(video.getVid(), newMood)));
    }

    private void showSharePopup(final VideoData video) {
        // The popup field is set before the sheet shows, so the touch listener can dismiss the
        // sheet through it.
        popup = new SharePopup(this, new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP acts; returning false leaves every touch unconsumed.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                popup.dismiss();
                switch (v.getId()) {
                    case R.id.layout_share_wechat:
                        logSender.send(new ShareClickEvent(video, Constants.ShareChannel.WeChat));
                        // Only the WeChat branch reports back, and only a successful share is
                        // recorded through postShare; the QQ branch has no callback.
                        shareToWeChat(video.getPlayUrl(), WeChatShare.ShareScene.SCENESESSION, new WeChatShare.ShareCallback() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                if (isSuccess) {
                                    postShare(video);
                                }
                            }
                        });
                        break;
                    case R.id.layout_share_qq_moments:
                        logSender.send(new ShareClickEvent(video, Constants.ShareChannel.QQ));
                        // The video's logo goes as the QQ share image.
                        shareToQq(video.getPlayUrl(), video.getLogo());
                        break;
                    case R.id.layout_report:
                        // Opens after the sheet has been dismissed.
                        showReportDialog(video);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        popup.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
    }

    private void showShareAppPopup() {
        // The app link comes from resources and is sent on every channel in place of a video URL.
        final String link = getString(R.string.share_app_url);
        popup = new ShareAppPopup(this, new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                popup.dismiss();
                switch (v.getId()) {
                    case R.id.layout_share_app_wechat:
                        // No callback, so app shares are not recorded.
                        shareToWeChat(link, WeChatShare.ShareScene.SCENESESSION, null);
                        break;
                    case R.id.layout_share_wechat_moments:
                        shareToWeChat(link, WeChatShare.ShareScene.SCENETIMELINE, null);
                        break;
                    case R.id.layout_share_app_qq:
                        shareToQq(link, null);
                        break;
                    // Copies the link to the clipboard, labelled with the share title.
                    case R.id.layout_share_app_link:
                        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE))
                                .setPrimaryClip(ClipData.newPlainText(getString(R.string.share_app_title), link));
                        break;
                    case R.id.layout_share_app_more:
                        // Lets the user pick any app that accepts plain text.
                        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link);
                        startActivity(Intent.createChooser(send, getString(R.string.share_app_title)));
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        popup.showAtLocation(viewPager, Gravity.BOTTOM, 0, 0);
    }

    private void shareToWeChat(String link, WeChatShare.ShareScene scene, WeChatShare.ShareCallback callback) {
        // Title and description are the same app strings for video and app shares; only the link
        // and scene differ.
        WeChatShare.getInstance().shareWebpage(this, link, getString(R.string.share_app_title),
                getString(R.string.share_app_description), scene, callback);
    }

    private void shareToQq(String link, String photo) {
        // If the QQ app is not installed, a toast is shown instead of sharing.
        if (QqShare.isAppInstalled(this, QqShare.getInstance().qqPackageName)) {
            QqShare.getInstance().shareToQq(this, link, getString(R.string.share_app_title),
                    getString(R.string.share_app_description), photo, getString(R.string.app_name));
        } else {
            ToastUtil.show(this, getString(R.string.qq_not_installed));
        }
    }

    private void postShare(VideoData video) {
        // Records a completed WeChat share; the reply is ignored.
        new EncryptedNetworkCommunicator<Object>(udid, requestQueue,
                "http://test.api.example/api/video/share/", Object.class) {
            @Override
            public void onReturn(NetworkRsp<Object> rsp) {
            }

            @Override
            public void onError(VolleyError error) {
            }
        }.post(new EncryptedReq<>(udid, new VideoShare(video)));
    }

    private void showReportDialog(final VideoData video) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_report);
        final ListView list = dialog.findViewById(R.id.report_list);
        final View submit = dialog.findViewById(R.id.btn_report_submit);
        // Filled when the categories reply arrives; the adapter holds this same list, so
        // notifyDataSetChanged is enough to show them.
        final List<ReportItemData> items = new ArrayList<>();
        // the adapter sends message 0 whenever a category is ticked or unticked
        final ReportTypeListAdapter reportAdapter = new ReportTypeListAdapter(this, items, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Submit is enabled only while at least one category is ticked.
                submit.setEnabled(!((ReportTypeListAdapter) list.getAdapter()).getSelectedIds().isEmpty());
            }
        });
        list.setAdapter(reportAdapter);
        // Starts disabled because nothing is ticked yet.
        submit.setEnabled(false);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The selected ids are read at the moment submit is pressed.
                sendReport(video, reportAdapter.getSelectedIds());
            }
        });
        dialog.findViewById(R.id.btn_report_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        new EncryptedNetworkCommunicator<ReportItemData[]>(udid, requestQueue,
                "http://test.api.example/api/report/category/", ReportItemData[].class) {
            @Override
            public void onReturn(NetworkRsp<ReportItemData[]> rsp) {
                if (Constants.FAILURE_CODES.contains(rsp.getCode()) || rsp.getData() == null) {
                    return;
                }
                items.addAll(Arrays.asList(rsp.getData()));
                reportAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError error) {
            }
        }.post(new EncryptedReq<>(udid, new ReportCateGoryReq()));
        // Shown at once, before categories arrive. A failed reply leaves the list empty, so submit
        // stays disabled.
        dialog.show();
    }

    private void sendReport(VideoData video, List<Integer> reportIds) {
        // The ticked ids are joined into one string by StringUtil.join; version, model and network
        // type describe the reporting device.
        ReportAddReq report = new ReportAddReq(video.getVid(), AppData.getInstance(context).getVersionName(),
                StringUtil.join(reportIds), "upgrade", DeviceData.getInstance(context).getModel(),
                String.valueOf(DeviceInfo.getNetworkType(context)), null);
        new EncryptedNetworkCommunicator<Object>(udid, requestQueue,
                "http://test.api.example/api/report/add/", Object.class) {
            @Override
            public void onReturn(NetworkRsp<Object> rsp) {
                // The done toast shows only on a non-failure reply; errors stay silent.
                if (!Constants.FAILURE_CODES.contains(rsp.getCode())) {
                    ToastUtil.show(context, getString(R.string.report_done));
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        }.post(new EncryptedReq<>(udid, report));
    }
}
