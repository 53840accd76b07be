/*
 * Plays a list of collected videos passed in the launching intent, one item at a time. A
 * horizontal swipe on the video moves to a neighbouring item, and a vertical move on the activity
 * opens a comment popup. playCurrent sizes the video view and then takes one of three paths: it
 * plays a non-network path directly, plays a fully cached local file, or starts a thread that
 * downloads into the local file. That thread reports to progressHandler with message codes 0 to 3,
 * and the handler starts playback after the first chunk and reloads after playback errors.
 * currentIndex, playPosition, pendingReload, errorCount and the byte counters are shared by the UI
 * thread, the media callbacks and the download thread.
 */
package com.lorvidor.eatmelon.promote;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorvidor.eatmelon.promote.network.EncryptedNetworkCommunicator;
import com.lorvidor.eatmelon.promote.network.EncryptedReq;
import com.lorvidor.eatmelon.promote.network.NetworkRsp;
import com.lorvidor.eatmelon.promote.network.collect.CollectVideoToggleReq;
import com.lorvidor.eatmelon.promote.network.comment.CommentGetReq;
import com.lorvidor.eatmelon.promote.param.CommentData;
import com.lorvidor.eatmelon.promote.param.event.FavoriteEvent;
import com.lorvidor.eatmelon.promote.param.event.ShowCommentEvent;
import com.lorvidor.eatmelon.promote.param.event.ToggleMuteEvent;
import com.lorvidor.eatmelon.promote.util.Constants;
import com.lorvidor.eatmelon.promote.util.LogSender;
import com.lorvidor.eatmelon.promote.util.StringUtil;
import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;
import com.lorvidor.eatmelon.promote.utilView.PermissionDialog;
import com.lorvidor.eatmelon.promote.utilView.VideoViewMeasure;
import com.lorvidor.eatmelon.promote.utilView.CommentPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class CollectedVideoPlayActivity extends BaseActivity {
	
	private static String TAG = "SpeakHighlyVideoList";
	
	private RelativeLayout rootLayout;
	private RelativeLayout titleLayout;
	private ImageView backButton;
	private ImageView soundButton;
	private AudioManager audioManager;
	/**
	 * Music-stream volume to restore on unmute. It is first read in initViews, so unmuting before
	 * any mute restores the starting level.
	 */
	private int savedVolume = 0;
	
	private RelativeLayout videoContainer;
	private VideoViewMeasure videoView;
	private MediaController mediaController;
	
	private LinearLayout detailLayout;
	private ImageView collectButton;
	private ImageView commentButton;
	
	private ImageView shareButton;
	private ImageView shareWechatButton;
	private TextView commentNumText;
	private Button   playNumButton;
	
	private Long videoLength;
	private CommentPopupWindow commentPopup;
	/**
	 * Set once a gesture's first move is judged not horizontal, so later moves of that gesture
	 * cannot turn horizontal. ACTION_DOWN clears it.
	 */
	private boolean popupShown = false;
	
	private List<VideoData> videoList;
	private String udid;
	/**
	 * Position in videoList of the item on screen. Nearly every handler calls
	 * videoList.get(currentIndex), so it has to stay within 0..size-1.
	 */
	private int  currentIndex ;
	
	/**
	 * Raw x at touch-down on the video view. The gap between it and currentX is both the drag
	 * offset and the swipe distance.
	 */
	private float downX;
	private float currentX;
	/**
	 * Last raw position seen by onTouchEvent. It is overwritten on every move, so each delta is
	 * measured from the previous event, not from the gesture's start.
	 */
	private int touchX;
	private int touchY;
	private boolean swipeHorizontal;
	/**
	 * Distance in pixels the finger must travel between down and up to change item. For example,
	 * down at 300 and up at 360 gives 60 > 50, which goes to the previous item.
	 */
	private float swipeThreshold = 50;
	
	private ProgressDialog loadingDialog = null;
	private boolean videoReady = false;
	/**
	 * Set by the player's error listener. Messages 2 and 3 reload the local file only while it is
	 * set, then clear it.
	 */
	private boolean pendingReload = false;
	/**
	 * Counts playback errors and is never reset. The download thread multiplies its update
	 * threshold by errorCount + 1.
	 */
	private int  errorCount = 0;
	/**
	 * Millisecond position to resume from. The progress tick updates it while playing, an item
	 * change or completion resets it to 0, and onPrepared and the cached path seek to it.
	 */
	private int playPosition = 0;
	
	
	/**
	 * Expected full size and bytes on disk for the current download. The download thread writes
	 * both, and the progress tick reads them.
	 */
	private long totalBytes = 0;
	private long downloadedBytes = 0;
	// Raised for each download started and at destroy: a download thread stops once it is no longer the latest.
	private volatile int downloadRun = 0;
	/**
	 * Keeps the repeating progress tick from being started more than once across downloads.
	 */
	private volatile boolean ticking = false;
	
	private int defaultWidth = 90;
	private int defaultHeight = 160;
	/**
	 * Filled from the display metrics and passed to fitToFrame for every item.
	 */
	private int screenHeight = 0;
	private int screenWidth = 0;
	
	/**
	 * Parsed from the string form of the SDK level; 0 if it is not numeric.
	 */
	private int sdkVersion ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_collected_video_play);
		
		try {
			 sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
			sdkVersion = 0;
		}
		
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

		screenWidth = frame.right-frame.left;
		screenHeight = frame.bottom - frame.top - 40;
		
		// The display-metrics values below replace the visible-frame size computed above, so later
		// layout uses the full display in pixels.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

	    screenWidth = displayMetrics.widthPixels;
	    screenHeight = displayMetrics.heightPixels;
	    swipeThreshold = 50;
	    
	    // initViews must come before initData, because initData ends in playCurrent, which needs
	    // videoView, the number labels and the container.
	    initViews();
	    
	    initData();
	    
	    // Asked after playback has already been started; the answer arrives later in
	    // onRequestPermissionsResult.
	    requestStoragePermission();
	    
	}
	
	
	private void initViews()
	{
		rootLayout = findViewById(R.id.root);
		
		titleLayout = findViewById(R.id.layout_video_title);
		// Alpha 51 of 255 gives a 20% black bar over the video.
		titleLayout.setBackgroundColor(Color.argb(51, 0, 0, 0));
		
		
		
		backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(buttonClickListener);
		
		soundButton = findViewById(R.id.video_audio_manage_img);
		
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// Records the starting volume, so the first unmute has a level to restore.
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		
		soundButton.setOnClickListener(buttonClickListener);
		
		
		detailLayout = findViewById(R.id.layout_video_detail);
		// Color 0 is fully transparent, so the video shows through the detail bar.
		detailLayout.setBackgroundColor(0);
		
        collectButton = findViewById(R.id.video_collect_img);
        collectButton.setOnClickListener(buttonClickListener);
		
		
		commentButton = findViewById(R.id.video_open_comment_img);
		commentButton.setOnClickListener(buttonClickListener);
		
		shareButton = findViewById(R.id.video_share_img);
		shareButton.setOnClickListener(buttonClickListener);
		
        shareWechatButton= findViewById(R.id.video_share_wechat_img);
        shareWechatButton.setOnClickListener(buttonClickListener);
		
		commentNumText = findViewById(R.id.collect_video_comment_num);  
		playNumButton = findViewById(R.id.collect_video_play_num);  
		
		
		videoContainer = findViewById(R.id.layout_video);  
		videoView = findViewById(R.id.speak_highly_video);
		
		// Swipe handling for changing items lives on the video view; vertical gestures reach
		// onTouchEvent instead.
		videoView.setOnTouchListener(videoSwipeListener);
        
		
		initVideoPlayer();
		
		// The popup shares the activity's request queue. Its dismiss listener restarts the video
		// that loadComments or a swipe-up left paused.
		commentPopup = new CommentPopupWindow(this, requestQueue);
		commentPopup.setOnDismissListener(popupDismissListener);
		
		popupShown = false;
	}
	
	/**
	 * A single listener for all the bar buttons, dispatched by view id.
	 */
	private  View.OnClickListener buttonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_back:
				closeActivity();
				break;
			case R.id.video_open_comment_img:
				LogSender.getInstance(CollectedVideoPlayActivity.this).send(new ShowCommentEvent(videoList.get(currentIndex), Constants.InteractionType.IconClick));
				loadComments();
				break;
				
			case R.id.video_collect_img:
				toggleCollect();
				break;
			case R.id.video_share_img:
				Toast.makeText(
						CollectedVideoPlayActivity.this,
						"share video",
						Toast.LENGTH_SHORT).show();
				
				
				break;
				
			case R.id.video_share_wechat_img:
				Toast.makeText(
						CollectedVideoPlayActivity.this,
						"wechat share video",
						Toast.LENGTH_SHORT).show();
				
				break;
				
				
			case R.id.video_audio_manage_img:
				// The sound button's tag string holds whether sound is currently on. Muting first
				// stores the present volume, then sets the stream to 0; flag 0 shows no system
				// volume UI.
				if(v.getTag().toString().equals(getString(R.string.tag_video_sound_open)))
				{
					savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
					
					v.setTag(getString(R.string.tag_video_sound_close));
					((ImageView)v).setImageResource(R.drawable.sound_close);
					LogSender.getInstance(CollectedVideoPlayActivity.this).send(new ToggleMuteEvent(videoList.get(currentIndex), true));
				}
				else
				{
					// Restores the volume saved at the last mute, or the one from initViews if
					// none has happened.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
					v.setTag(getString(R.string.tag_video_sound_open));
					((ImageView)v).setImageResource(R.drawable.sound_open);
					LogSender.getInstance(CollectedVideoPlayActivity.this).send(new ToggleMuteEvent(videoList.get(currentIndex), false));
				}
				
				
				break;
				

			default:
				break;
			}
		}
	};
	
	/**
	 * Runs on every popup close, whichever path opened it, so playback always resumes.
	 */
	private PopupWindow.OnDismissListener popupDismissListener = new PopupWindow.OnDismissListener()
	{
		@Override
		public void onDismiss() {
			videoView.start();
			
		}
		
		
	};
	
	private OnTouchListener  collectTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			Toast.makeText(
					CollectedVideoPlayActivity.this,
					"collect",
					Toast.LENGTH_SHORT).show();
			
			return true;
		}
	};
	
	private OnTouchListener  commentTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			Toast.makeText(
					CollectedVideoPlayActivity.this,
					"onTouchListenerComment",
					Toast.LENGTH_SHORT).show();
			
			return true;
		}
	};
	
	private OnTouchListener  shareTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			Toast.makeText(
					CollectedVideoPlayActivity.this,
					"onTouchListenerShare",
					Toast.LENGTH_SHORT).show();
			
			return true;
		}
	};
	
	private OnTouchListener  shareWechatTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			Toast.makeText(
					CollectedVideoPlayActivity.this,
					"onTouchListenerShareWechat",
					Toast.LENGTH_SHORT).show();
			
			return true;
		}
	};
	
	
	private View.OnTouchListener soundTouchListener = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			if(v.getTag().toString().equals("sound_open"))
			{
				savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				
				soundButton.setTag(R.string.tag_video_sound_close);
				soundButton.setImageResource(R.drawable.sound_close);
			}
			else
			{
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
				soundButton.setImageResource(R.drawable.sound_open);
			}
			
			return true;
		}
		
	};
	
	
	/**
	 * Reads the list, the udid and a string index from the intent. An empty index means 0, and a
	 * non-numeric one throws NumberFormatException from parseInt.
	 */
	private void initData() {
		Intent intent=getIntent();
	    Bundle data=intent.getExtras();
	    videoList=data.getParcelableArrayList("videoCollectList");
	    
	    udid = intent.getStringExtra("udid");
	    String idx = intent.getStringExtra("videoIndex");
	    
	    if(!StringUtil.isEmpty(idx))
	    {
	    	currentIndex = Integer.parseInt(idx);
	    }
	    else
	    {
	    	currentIndex = 0;
	    }
	    
	    // Plays the chosen item as soon as the list and index are known.
	    playCurrent();
	}

	/**
	 * Passes the item's size and the screen size to fitToFrame, then copies the view's reported
	 * margins into the container's padding. The bottom is 100 px smaller. The swipe listener
	 * shifts the same padding while dragging.
	 */
	private void adjustVideoLayout()
	{
		videoView.fitToFrame(videoList.get(currentIndex).getWidth(),videoList.get(currentIndex).getHeight(),screenWidth,screenHeight);
		videoContainer.setPadding(videoView.getmLeft(), videoView.getmTop(), videoView.getmRight(), videoView.getmBottom()-100);
	}

	
	
	private void initVideoPlayer() {
		videoLength = this.getIntent().getLongExtra("videoLength", 0);
		mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);
		
		// On prepare, the controller's buttons and the loading dialog are hidden, and playback
		// resumes from playPosition with looping on.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaplayer) {
				hideControllerChrome(mediaController);
				hideLoading();
				
				videoView.seekTo(playPosition);
				mediaplayer.setLooping(true);
				mediaplayer.start();
			}
			
		});
		
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaplayer) {
				
				// Reloads the same item's local file and restarts it from the beginning.
				hideLoading();
				
				videoView.setVideoPath(videoList.get(currentIndex).getLocalUrl());
				videoView.seekTo(0);
				videoView.start();
				playPosition = 0;
			}			
		});
		
		// Returning true marks the error as handled, so the completion listener does not also run.
		// The reload waits for the next cache message, which sees pendingReload.
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mediaplayer, int errorType, int errorCode) {
				pendingReload = true;
				errorCount++;
				showLoading();
				return true;
			}			
		});
		
	}
	
	private void closeActivity()
	{
		this.finish();
	}
	
	/**
	 * Posted through progressHandler so the download thread can call it too. The null check keeps
	 * a single indeterminate, non-cancelable dialog.
	 */
	private void showLoading() {
		progressHandler.post(new Runnable() {
			@Override
			public void run() {
				if(loadingDialog == null) {
					loadingDialog = ProgressDialog.show(CollectedVideoPlayActivity.this, "视频缓存", "正在努力加载中 ...", true, false);
				}
			}
		});
	}
	
	/**
	 * Requests up to 10 comments for the item's cid. Success and failure both pause the video and
	 * open the popup at the bottom of the root layout.
	 */
	private void loadComments() {
		commentPopup.setVideo(videoList.get(currentIndex));
		commentPopup.setUdid(udid);
		
		new EncryptedNetworkCommunicator<CommentData[]>(udid, getRequestQueue(),
				"http://test.api.example/api/comment/get/", CommentData[].class) {
			@Override
			public void onReturn(NetworkRsp<CommentData[]> rsp) {
				videoView.pause();
				commentPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
			}
			
			@Override
			public void onError(VolleyError error) {
				videoView.pause();
				commentPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
			}
		}.post(new EncryptedReq(udid, new CommentGetReq(videoList.get(currentIndex).getCid(), 10)));
	}
	
	/**
	 * Returns quietly when there is no list or the index is outside it.
	 */
	private void toggleCollect() {
		if(videoList == null)
		{
			return;
		}
		
		if(videoList.size()<=0)
		{
			return;
		}
		
		if(currentIndex <0 || currentIndex >= videoList.size())
		{
			return;
		}
		
		final VideoData video = videoList.get(currentIndex);
		new EncryptedNetworkCommunicator<Object>(udid, getRequestQueue(),
				"http://test.api.example/api/favorite/toggle/", Object.class) {
			@Override
			public void onReturn(NetworkRsp<Object> rsp) {
				if (Constants.FAILURE_CODES.contains(rsp.getCode())) {
					return;
				}
				// The request asked for the opposite of the state at send time, and the local flag
				// flips only if the returned code is not a failure code. For example, an
				// uncollected item sends true and becomes collected on success; onError leaves it
				// unchanged.
				video.setColected(!video.isCollected());
				LogSender.getInstance(CollectedVideoPlayActivity.this).send(new FavoriteEvent(video));
			}
			
			@Override
			public void onError(VolleyError error) {
			}
		}.post(new EncryptedReq(udid, new CollectVideoToggleReq(video.getVid(), !video.isCollected())));
	}
	
	/**
	 * Also pads the controller by the video's left, top and right margins so it lines up with the
	 * fitted frame.
	 */
	private void hideControllerChrome(MediaController mediaController) {
		// hide the controller's button row
		LinearLayout controllerLayout = (LinearLayout)mediaController.getChildAt(0);
		LinearLayout buttonRow = (LinearLayout)controllerLayout.getChildAt(0);
		// This assumes the controller's first child is a LinearLayout whose own first child is a
		// LinearLayout. A different layout would throw ClassCastException.
		buttonRow.setVisibility(View.GONE);
		
		mediaController.setPadding(videoView.getmLeft(), videoView.getmTop(), videoView.getmRight(), 0);
	}
	
	/**
	 * Posted to the handler like showLoading. The field is cleared so the next showLoading builds
	 * a new dialog.
	 */
	private void hideLoading() {
		progressHandler.post(new Runnable() {
			@Override
			public void run() {
				if(loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		});
	}
	
	/**
	 * Receives touches that no view consumed. The first move decides the gesture: for example,
	 * deltaX 12 and deltaY 3 marks it horizontal. Equal or larger vertical motion opens the
	 * comment popup once and logs a swipe-up.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.touchX = (int) event.getRawX();
			this.touchY = (int) event.getRawY();
			// each gesture is decided anew by its first move
			swipeHorizontal = false;
			popupShown = false;
			Log.i(TAG, "activityTouchX:" + this.touchX + " activityTouchY："
					+ this.touchY);
			break;
		case MotionEvent.ACTION_MOVE:
			int tX = (int) event.getRawX();
			int tY = (int) event.getRawY();
			int deltaX = tX - this.touchX;
			int deltaY = tY - this.touchY;

			this.touchX = tX;
			this.touchY = tY;

			if (!swipeHorizontal) {
				if (Math.abs(deltaX) > Math.abs(deltaY) && !popupShown) {
					swipeHorizontal = true;
				} else {
					swipeHorizontal = false;
					popupShown = true;
					if(!commentPopup.isShowing()) {
						commentPopup.setVideo(videoList.get(currentIndex));
						commentPopup.setUdid(udid);
						LogSender.getInstance(this).send(new ShowCommentEvent(videoList.get(currentIndex), Constants.InteractionType.SwipeUp));
						commentPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
					}
					// Consuming the move keeps the rest of a vertical gesture from falling through
					// to the default false.
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return false;
	}
	
	/**
	 * Reacts only while the video plays. A down or move on a paused video returns false and goes
	 * to the view's own handling. Every other event returns true, which keeps it from the
	 * VideoView.
	 */
	private OnTouchListener videoSwipeListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			Log.i(TAG, "MotionEventsss "+event.getAction());
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(!videoView.isPlaying())
				{
					return false;
				}
				
				downX = event.getRawX();
				
				
				currentX = downX;
				
				
				Log.i(TAG, "downxssss "+downX);
				
				break;
			case MotionEvent.ACTION_MOVE:
				
				if(!videoView.isPlaying())
				{
					return false;
				}
				
				
				currentX = event.getRawX();
				
				// Drag offset from touch-down. Negative means leftward toward the next item,
				// positive means rightward toward the previous one.
				int movex = (int)(currentX - downX);
				
		          if(videoList != null && videoList.size() > 0)
		          {
			          // The container moves only if there is a neighbour in that direction. For
			          // movex -40, the left padding drops by 40 and the right padding grows by 40,
			          // shifting the video left.
			          if(movex<0  && currentIndex < videoList.size()-1)
			          {
			        	  videoContainer.setPadding(videoView.getmLeft()+movex, videoView.getmTop(), videoView.getmRight()-movex, videoView.getmBottom()-100);
			          }
			          else if(movex>0 && currentIndex > 0)
			          {
			        	  videoContainer.setPadding(videoView.getmLeft()+movex, videoView.getmTop(), videoView.getmRight()-movex, videoView.getmBottom()-100);
			          }
		          }
				
				Log.i(TAG, "movexsss "+currentX);
				break;
			case MotionEvent.ACTION_UP:

				
		          currentX = event.getRawX();

					
					Log.i(TAG, "upxssss "+currentX);
					
					
		          // Release more than the threshold to the right of touch-down steps back one
		          // item; more than the threshold to the left steps forward. Anything within the
		          // threshold on either side changes nothing.
		          if(currentX>downX + swipeThreshold) 
		          {
		        	  if(videoList != null && videoList.size() > 0)
		        	  {
			        	  if(currentIndex>0)
			        	  {
				        	  // A new item starts from its beginning rather than the old item's
				        	  // position.
				        	  playPosition =0;
				        	  
				        	  if(currentIndex >= videoList.size())
				        	  {
				        		  currentIndex = videoList.size()-1;
				        	  }
				        	  else
				        	  {
				        		  currentIndex--;
				        	  }
				        	  
				        	  playCurrent();
			        	  }
			        	  else
			        	  {
			        		  Toast.makeText(CollectedVideoPlayActivity.this, "已经到最后一个", Toast.LENGTH_SHORT).show();
			        	  }
		        	  }
		          }
		          else
		          {
		        	  if(currentX<downX - swipeThreshold) 
			          {
		        		  if(videoList != null && videoList.size() > 0)
		        		  {
				        	  if(currentIndex<videoList.size()-1)
				        	  {
				 	        	  // The forward swipe resets the resume point the same way.
				 	        	  playPosition =0;
				 	        	  
				        		  if(currentIndex<0)
					        	  {
					        		  currentIndex = 0;
					        	  }
					        	  else
					        	  {
					        		  currentIndex++;
					        	  }
					        	  
					        	  playCurrent();
				        	  }
				        	  else
				        	  {
				        		  Toast.makeText(CollectedVideoPlayActivity.this, "已经到最后一个", Toast.LENGTH_SHORT).show();
				        	  }
		        		  }
			          }
		        	  else
		        	  {
		        		  Toast.makeText(CollectedVideoPlayActivity.this, "start equals end", Toast.LENGTH_SHORT).show();
		        	  }
		          }
		         
		          
				break;

			}
			return true;
		}
	};
	
	/**
	 * Built on the UI thread as a field, so it runs on the main looper; every view update from the
	 * download thread goes through it. Codes: 0 tick, 1 first chunk, 2 more data, 3 download
	 * finished.
	 */
	private final Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// download progress tick, repeated every second
				case 0:{
					// Cache percentage is downloaded times 100 over total. For example, 1,024,000
					// of 4,096,000 bytes gives 25.00%.
					String message = String.format("已缓存: [%.2f%%]", downloadedBytes*100.0/totalBytes*1.0);
					
					if (videoView.isPlaying()) {
						// Also records the playing position, so a later reload seeks back to it in
						// onPrepared.
						playPosition = videoView.getCurrentPosition();
						
						int duration = videoView.getDuration();
						// A zero duration is raised to 1 so the percentage below cannot divide by
						// zero.
						if(duration == 0)
						{
							duration = 1; 
						}
						
						double playedPercent = (double)playPosition*100/duration;
																																			
						// Splits milliseconds into clock fields. For example, 3,725,000 ms is 3725
						// s, which gives 01:02:05.
						int hour = playPosition/1000/3600;
						int minute = (playPosition/1000/60) % 60;
						int second = (playPosition/1000) % 60;
						
						message += String.format(" 播放: %02d:%02d:%02d [%.2f%%]", hour, minute, second, playedPercent);
					}
					
					// Reposts itself, which keeps the tick going until onDestroy removes pending
					// messages.
					progressHandler.sendEmptyMessageDelayed(0, 1000);
				}
				break;
				// first chunk cached: start playback
				case 1:
				videoReady = true;
				// Plays the partly downloaded local file; the download keeps appending to it.
				videoView.setVideoPath(videoList.get(currentIndex).getLocalUrl());
				videoView.start();
				break;
			// more data cached: reload after a playback error
			case 2:
				
				
				if(pendingReload){
					// After an error, reopens the now longer local file. onPrepared then seeks
					// back to playPosition.
					videoView.setVideoPath(videoList.get(currentIndex).getLocalUrl());
					videoView.start();
					pendingReload = false;
				}
				break;
			// download finished
			case 3:
				if(pendingReload){
					videoView.setVideoPath(videoList.get(currentIndex).getLocalUrl());
					videoView.start();
					pendingReload = false;
				}
				break;
				
		}
		super.handleMessage(msg);  
		}   
	};
	
	/**
	 * Updates the labels and picks a playback path for videoList.get(currentIndex). The download
	 * path starts a new thread each time and supersedes any older one through downloadRun.
	 */
	private void playCurrent()
	{
		
		adjustVideoLayout();
		
        playNumButton.setText(String.valueOf(videoList.get(currentIndex).getPlayNum()));
        commentNumText.setText(String.valueOf(videoList.get(currentIndex).getCommentNum()));
        
        // Anything that is not an http(s) URL is handed straight to the player without caching.
        if(!URLUtil.isNetworkUrl(videoList.get(currentIndex).getPlayUrl()))
        {
        	if(videoView.getVisibility() != View.VISIBLE)
        	{
        		videoView.setVisibility( View.VISIBLE );
        	}
        	
        	videoView.setVideoPath(videoList.get(currentIndex).getPlayUrl());
        	videoView.start();
        	return;
        }
        
        try
        {
		    File outputFileTmp = new File(videoList.get(currentIndex).getLocalUrl());
		    // The cache counts as complete only if the file exists and its length equals the
		    // item's recorded size.
		    if(outputFileTmp.exists() && videoList.get(currentIndex).getVideoSize() == outputFileTmp.length())
		    {
	        	videoView.setVideoPath(videoList.get(currentIndex).getLocalUrl());
	        	// Seeking before start resumes the cached file at playPosition.
	        	videoView.seekTo(playPosition);
	        	if(videoView.getVisibility() != View.VISIBLE)
	            {
	            	videoView.setVisibility( View.VISIBLE );
	            }
	        	
	        	videoView.start(); 
		    }
		    else
		    {
		    	showLoading();
		    	
		    	// download into the local file, resuming after the bytes already there; the thread
		    	// keeps to this item and stops when another download starts
		    	final VideoData video = videoList.get(currentIndex);
		    	// Raising the counter makes any older download thread quit at its next read.
		    	final int run = ++downloadRun;
		    	// Clearing ready makes the thread send a first-chunk message for this item again.
		    	video.setReady(false);
		    	new Thread(new Runnable() 
		    	{
	  				public void run()
	  				{
	  					InputStream inputStream=null;
	  					FileOutputStream output=null;
	  			   	
	  					try
	  					{
	  						URL url=new URL(video.getPlayUrl());
	  						HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
	  					
	  					    File outputFile = new File(video.getLocalUrl());
	  					    if(!outputFile.exists()) {
	  					      // Creates the parent directories on first download, so the append
	  					      // stream can open the file.
	  					      outputFile.getParentFile().mkdirs();
	  					 	outputFile.createNewFile();
	  					    }
	  					    // Resumes after the bytes already on disk: the file is opened for
	  					    // append, and the Range header asks for the rest.
	  					    downloadedBytes = outputFile.length();
	  					    output=new FileOutputStream(outputFile,true);
	  					    urlConnection.setRequestProperty("User-Agent", "NetFox");
	  					    urlConnection.setRequestProperty("RANGE", "bytes=" + downloadedBytes + "-");
	  					                      
	  					    inputStream = urlConnection.getInputStream();
	  					    // getContentLength gives the length of this response only, and -1 when
	  					    // it is unknown.
	  					    totalBytes = urlConnection.getContentLength();
	  					    // A whole file instead of the asked-for rest replaces what is on disk.
	  					    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
	  					    	output.getChannel().truncate(0);
	  					    	downloadedBytes = 0;
	  					    }
	  					    
	  					    // unknown content length: give up
	  					    if (totalBytes==-1) {
	  					    		return;
	  					    }
	  					    
	    					// The response covers only the remaining bytes, so the full size adds
	    					// what is on disk. For example, 300,000 on disk plus 700,000 sent
	    					// gives 1,000,000.
	    					totalBytes +=downloadedBytes;
	  					   
	    					long lastDownloadedBytes = 0;
	    					
	    					// Starts the progress tick once. Message 0 reposts itself every 1000 ms,
	    					// so one send keeps it running until onDestroy removes it.
	    					if (!ticking) {
	    						ticking = true;
	    						progressHandler.sendEmptyMessage(0);
	    					}
	  					    
	  					    byte[] buffer = new byte[4096];
	  					    int read;
							while ((read = inputStream.read(buffer)) != -1) 
	  					    {
	  					       // The check runs before the write, so a superseded thread adds
	  					       // nothing more to the file.
	  					       if (run != downloadRun) {
	  					    	   return;
	  					       }
	  					       try
	  					       {
	  					    	   output.write(buffer, 0, read);
	  					       
	  					    	   // The counter advances only after a successful write. A failed
	  					    	   // write is logged and the loop keeps reading.
	  					    	   downloadedBytes += read;
	  					       }
	  					       catch(Exception e)
	  					       {
	  					    	   e.printStackTrace();
	  					       }
	  					       
	  					       if(!video.isReady())
	  					       {
	  					    	   // Until the item is ready, a "first chunk" message (1) is sent
	  					    	   // once more than 20480 bytes have arrived; it makes the item
	  					    	   // ready. The continue skips the larger update threshold below.
	  					    	   if(downloadedBytes - lastDownloadedBytes > 20480L)
	  					    	   {
	  					    		   // When resuming with 300,000 bytes on disk, the first read
	  					    		   // already passes 20480, so playback starts at once.
	  					    		   lastDownloadedBytes = downloadedBytes;
	  					    		   video.setReady(true);
	  					    		   Log.i(TAG,"start video download theread---"+"CACHE_VIDEO_READY");
	  					    		   progressHandler.sendEmptyMessage(1);
	  					    	   }
	  					    	   continue;
	  					       }
	  					       
	  					       // the threshold grows with each playback error
	  					       if(downloadedBytes - lastDownloadedBytes > 512000 * (errorCount+1))
	  					       {
	  					    	   // With no errors, message 2 goes out after more than 512,000
	  					    	   // new bytes; after two errors, after more than 1,536,000.
	  					    	   lastDownloadedBytes = downloadedBytes;
	  					    	   Log.i(TAG,"start video download theread---"+"CACHE_VIDEO_UPDATE");
	  					    	   progressHandler.sendEmptyMessage(2);
	  					       }	 
	  					    
	  					    }
	  					    Log.i(TAG,"start video download theread---"+"CACHE_VIDEO_END");
	  					    // Recording the final file length as the size lets the next
	  					    // playCurrent treat this file as fully cached.
	  					    video.setVideoSize((int)outputFile.length());
	  					    // Message 3 gives one last chance to reload if an error left
	  					    // pendingReload set.
	  					    progressHandler.sendEmptyMessage(3);
	  					}
	  					catch(Exception e)
	  					{
	  						e.printStackTrace();   
	  						// nothing more comes: the loading dialog goes
	  						hideLoading();
						}
	  					finally
	  					{
	  						// Runs on every exit, including the early returns, so both streams are
	  						// closed.
	  						if(output != null)
	  						{
	  						   	try {
									output.close();
								} catch (IOException e) {
								}
	  						}
	  					   	
	  					   	if(inputStream != null)
	  					   	{
	  					   		try {
									inputStream.close();
								} catch (IOException e) {
								}
	  						}
	  					}
	 				
	      			}
				}).start();
		    }
        }
       catch(Exception e)
       {
             e.printStackTrace();
       }
	}

	@Override
	protected void onDestroy() {
		// Stops a running download at its next read. Removing all messages ends the tick, and
		// keeps queued codes from touching views after destroy.
		downloadRun++;
		progressHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	public void requestStoragePermission() {
		if ( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED ) {
			// Request code 11 is the one onRequestPermissionsResult checks for.
			ActivityCompat.requestPermissions( this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					11 );
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Storage refused: the dialog's OK opens this app's settings page, where it can be granted.
		if (requestCode == 11 && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
			final PermissionDialog dialog = new PermissionDialog(this);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					if (dialog.getChoice() == PermissionDialog.PermissionChoice.OK) {
						startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
					}
				}
			});
			dialog.show();
		}
	}
}
