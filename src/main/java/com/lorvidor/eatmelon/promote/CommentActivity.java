/*
 * Shows, adds and deletes the comments of one video passed in the "videoData" extra. onCreate
 * reads the intent and user, builds the views and creates three encrypted communicators for list,
 * add and delete. Only then does it call loadComments, which posts through the list communicator.
 * Comments arrive ten per page, and each later page is keyed by the id of the last comment held.
 * Reaching the list footer while idle asks for the next page, guarded by pageLoading. Add and
 * delete update both the list and the count kept in videoData. Going back returns the updated
 * videoData and the seconds spent on screen as the activity result.
 */
package com.lorvidor.eatmelon.promote;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorvidor.eatmelon.promote.util.Constants;
import com.lorvidor.eatmelon.promote.util.LogSender;
import com.lorvidor.eatmelon.promote.util.StringUtil;
import com.lorvidor.eatmelon.promote.adapter.CommentListAdapter;
import com.lorvidor.eatmelon.promote.glide.GlideApps;
import com.lorvidor.eatmelon.promote.network.EncryptedNetworkCommunicator;
import com.lorvidor.eatmelon.promote.network.EncryptedReq;
import com.lorvidor.eatmelon.promote.network.NetworkCommunicator;
import com.lorvidor.eatmelon.promote.network.NetworkRsp;
import com.lorvidor.eatmelon.promote.network.comment.CommentAddReq;
import com.lorvidor.eatmelon.promote.network.comment.CommentDeleteReq;
import com.lorvidor.eatmelon.promote.network.comment.CommentGetReq;
import com.lorvidor.eatmelon.promote.network.user.UserInfo;
import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;
import com.lorvidor.eatmelon.promote.param.CommentData;
import com.lorvidor.eatmelon.promote.param.event.InputCommentEvent;
import com.lorvidor.eatmelon.promote.param.event.PostCommentEvent;
import com.lorvidor.eatmelon.promote.param.event.PageLoadEmptyEvent;
import com.lorvidor.eatmelon.promote.param.event.PageLoadFailedEvent;
import com.lorvidor.eatmelon.promote.param.event.PageLoadSuccessEvent;
import com.lorvidor.eatmelon.promote.utilView.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommentActivity extends BaseActivity implements CommentListAdapter.ItemInnerClickListener {

    private LinearLayout rootLayout;

    private RelativeLayout commentTitleLayout;
    private RelativeLayout closeLayout;
    private TextView commentCountView;
    private ImageView closeButton;

    private RelativeLayout loadingLayout;
    private RelativeLayout errorLayout;
    private RelativeLayout emptyLayout;
    private ListView commentList;
    private View footerView;
    private View loadingFooter;
    private View noMoreFooter;

    private RelativeLayout addCommentLayout;
    private ImageView userImage;
    private EditText commentInput;
    private ImageButton submitButton;

    private CommentListAdapter commentAdapter;
    /**
     * The same list instance is handed to CommentListAdapter, so every change here is followed by
     * notifyDataSetChanged or a fresh setAdapter.
     */
    private List<CommentData> comments;

    private VideoData videoData;
    private UserInfo userInfo;

    private NetworkCommunicator<CommentData[]> commentListRequest;
    private NetworkCommunicator<CommentData> addCommentRequest;
    private NetworkCommunicator<Object> deleteCommentRequest;
    private InputMethodManager inputMethodManager;

    private final String logTag = "CommentActivity";
    /**
     * Updated on every onScroll and read when scrolling stops, to tell whether the footer row is
     * on screen.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * Captured on ACTION_DOWN by rootTouchListener; a later downward drag only closes the screen
     * when this was 0.
     */
    private int firstVisiblePosition;
    private boolean hasInputText = false;
    private int downX, downY;
    /**
     * Row index taken from the tapped view's tag in itemClick; both deleteComment and the delete
     * response read it.
     */
    private int deletePosition = 0;
    /**
     * True from posting a page request until its response or error arrives, so scrolling cannot
     * queue a second page request.
     */
    private boolean pageLoading = false;
    /**
     * Seconds since the epoch at the last onResume; 0 marks that no span is currently being
     * counted.
     */
    private long resumeTime = 0L;
    /**
     * Total seconds spent on screen, returned as the "duration" result extra.
     */
    private int duration = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, and keepViewAboveKeyboard
        // relies on that to measure the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Order matters: initViews reads videoData and userInfo and gives comments to the adapter,
        // and loadComments needs commentListRequest from initCommunicators.
        initData();
        initViews();
        initCommunicators();

        loadComments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Whole seconds; onPause and onBackPressed subtract from this value.
        resumeTime = System.currentTimeMillis() / 1000;
    }

    @Override
    protected void onPause() {
        super.onPause();
        long pauseTime = System.currentTimeMillis() / 1000;
        // Each resumed span is added, so a screen paused more than once returns the sum. For
        // example, spans of 30 and 20 give 50.
        duration += (int)(pauseTime - resumeTime);
        resumeTime = 0L;
    }

    private void initData() {
        // The launching intent must carry a VideoData under "videoData"; the same object is sent
        // back as a Parcelable in onBackPressed.
        videoData = (VideoData) getIntent().getExtras().get("videoData");

        // May be null, in which case initViews leaves the default avatar in place.
        userInfo = application.getUserInfo();
        comments = new ArrayList<CommentData>();
        lastVisibleItem = 0;
        totalItemCount = 0;
    }

    private void loadComments() {
        CommentGetReq commentReq;
        // With nothing held the first ten are requested. Otherwise the id of the last comment held
        // is the cursor: with 10 comments loaded, the next request asks for ten after the tenth
        // one.
        if (comments == null || comments.size() <= 0) {
            commentReq = new CommentGetReq(videoData.getCid(), 10);
        } else {
            CommentData data = comments.get(comments.size() - 1);
            commentReq = new CommentGetReq(videoData.getCid(), 10, data.getCommentId());
        }

        // Set before posting so the scroll listener ignores further idle events until a response
        // or error clears it.
        pageLoading = true;
        commentListRequest.post(new EncryptedReq(udid, commentReq));
    }

    private void initViews() {
        rootLayout = findViewById(R.id.comment_root);
        rootLayout.setOnTouchListener(rootTouchListener);

        commentTitleLayout = findViewById(R.id.layout_comment_title);

        commentCountView = findViewById(R.id.comment_count);
        // The header starts from the count carried in videoData, not from the number of loaded
        // rows.
        commentCountView.setText(String.valueOf(videoData.getCommentNum()));

        closeButton = findViewById(R.id.comment_list_close);
        closeLayout = findViewById(R.id.layout_comment_close);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        loadingLayout = findViewById(R.id.layout_comment_loading);

        errorLayout = findViewById(R.id.layout_comment_error);
        // A touch on the error view hides it and reloads from the loading state once, when the
        // finger lifts.
        errorLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    errorLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);

                    loadComments();
                }
                return true;
            }
        });

        // Inflated without a parent. One footer view holds both the loading and the "no more"
        // states, and the code switches between them by visibility.
        footerView = LayoutInflater.from(this).inflate(R.layout.view_loading, null);
        loadingFooter = footerView.findViewById(R.id.layout_footer_loading);
        noMoreFooter = footerView.findViewById(R.id.layout_footer_nomore);

        emptyLayout = findViewById(R.id.layout_list_empty);

        commentList = findViewById(R.id.comment_list);
        commentList.setOnScrollListener(scrollListener);
        // Added before setAdapter, which older platform versions require for footers.
        commentList.addFooterView(footerView);
        commentAdapter = new CommentListAdapter(this, comments);
        commentAdapter.setItemInnerViewOnClickListener(this);
        commentList.setAdapter(commentAdapter);

        addCommentLayout = findViewById(R.id.layout_comment_add);

        userImage = findViewById(R.id.comment_user_image);

        if (userInfo != null) {
            // Loads the user's icon into the avatar, with the default icon shown while loading or
            // when no image arrives.
            GlideApps.getRequests(context).load(userInfo.getIcon())
                    .placeholder(R.drawable.user_icon_default)
                    .into(userImage);
        }

        commentInput = findViewById(R.id.comment_submit_edit);
        commentInput.addTextChangedListener(inputWatcher);
        commentInput.setOnClickListener(inputClickListener);
        commentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v.equals(commentInput) && hasFocus) {
                    // Logs an InputCommentEvent each time the input gains focus, not just the
                    // first time.
                    LogSender.getInstance(context).send(new InputCommentEvent(videoData));
                }
            }
        });

        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        submitButton = findViewById(R.id.comment_submit_button);
        // Shown as disabled until inputWatcher sees text.
        submitButton.setImageResource(R.drawable.btn_comment_send_disabled);
        submitButton.setOnTouchListener(sendTouchListener);

        // Keeps the input bar in view while the keyboard is open.
        keepViewAboveKeyboard(rootLayout, addCommentLayout);
    }

    private void initCommunicators() {

        addCommentRequest = new EncryptedNetworkCommunicator<CommentData>(
                udid, requestQueue, "http://test.api.service.example/api/comment/add/",
                CommentData.class) {

            @Override
            public void onReturn(NetworkRsp<CommentData> rsp) {
                // A successful add means the list is no longer empty, so the empty view is hidden.
                emptyLayout.setVisibility(View.GONE);

                CommentData data = rsp.getData();
                if (data != null) {
                    // checked is true only for this device's own comments.
                    if (udid.equals(data.getUdid())) {
                        data.setChecked(true);
                    } else {
                        data.setChecked(false);
                    }
                }

                loadingFooter.setVisibility(View.GONE);
                // Shows the "no more" footer so the loading spinner does not stay visible under
                // the new comment.
                noMoreFooter.setVisibility(View.VISIBLE);

                // The count is kept in videoData so the new value also reaches the caller through
                // the result intent.
                int result = videoData.increaseCommentNum();
                commentCountView.setText(String.valueOf(result));

                // New comments go to the top, the reverse of the paging order used by
                // loadComments.
                comments.add(0, data);
                // Setting the adapter again rebinds the list, and the smooth scroll then brings
                // the new first row into view.
                commentList.setAdapter(commentAdapter);
                commentList.smoothScrollToPosition(0);
            }

            @Override
            public void onError(VolleyError e) {
                // Only a toast; the input was already cleared when the comment was sent, so the
                // text is not restored.
                ToastUtil.show(CommentActivity.this, "新增失败");
            }
        };

        deleteCommentRequest = new EncryptedNetworkCommunicator<Object>(
                udid, requestQueue, "http://test.api.service.example/api/comment/delete/",
                Object.class) {

            @Override
            public void onReturn(NetworkRsp<Object> rsp) {
                // Removes whichever row deletePosition names when the response arrives, so it must
                // still point at the comment that was sent.
                comments.remove(deletePosition);
                commentAdapter.notifyDataSetChanged();

                int result = videoData.decreaseCommentNum();
                commentCountView.setText(String.valueOf(result));

                // With the last comment gone, the footer is hidden and the empty view takes its
                // place.
                if (comments.size() == 0) {
                    noMoreFooter.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(VolleyError e) {
                // On failure the row stays in the list and the count is unchanged.
                ToastUtil.show(CommentActivity.this, "删除失败");
            }
        };

        commentListRequest = new EncryptedNetworkCommunicator<CommentData[]>(
                udid, requestQueue, "http://test.api.service.example/api/comment/get/",
                CommentData[].class) {

            @Override
            public void onReturn(NetworkRsp<CommentData[]> rsp) {
                // Cleared first so the next scroll can request a page, whatever the outcome below.
                pageLoading = false;
                loadingLayout.setVisibility(View.GONE);

                LogSender logSender = LogSender.getInstance(context);
                // Any code in FAILURE_CODES is logged as a failed load and leaves the list and
                // footers untouched.
                if (Constants.FAILURE_CODES.contains(rsp.getCode())) {
                    logSender.send(new PageLoadFailedEvent(Constants.ContentType.Comment));
                } else {
                    List<CommentData> list = null;

                    CommentData[] array = rsp.getData();
                    // A null or empty data array counts as an empty page, not a failure.
                    if (array == null || array.length == 0) {
                        logSender.send(new PageLoadEmptyEvent(Constants.ContentType.Comment));
                    } else {
                        logSender.send(new PageLoadSuccessEvent(Constants.ContentType.Comment));
                        list = new ArrayList<CommentData>(Arrays.asList(array));
                    }

                    loadingFooter.setVisibility(View.GONE);
                    // No new rows: if comments are already shown, this was past the last page, so
                    // "no more" is shown; otherwise the video has no comments at all.
                    if (list == null || list.size() <= 0) {
                        if (comments != null && comments.size() > 0) {
                            noMoreFooter.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A short page means the server has run out. For example, 7 rows returned
                        // means the footer shows "no more"; exactly 10 means another page may
                        // exist.
                        if (list.size() < 10) {
                            noMoreFooter.setVisibility(View.VISIBLE);
                        } else {
                            noMoreFooter.setVisibility(View.GONE);
                        }

                        for (int i = 0; i < list.size(); i++) {
                            // Compares each comment's udid with this device's to set the checked
                            // flag, the same rule the add response uses.
                            if (list.get(i).getUdid().equals(udid)) {
                                list.get(i).setChecked(true);
                            } else {
                                list.get(i).setChecked(false);
                            }
                        }

                        // Appends in order, so the last element stays the cursor for the next
                        // loadComments.
                        comments.addAll(list);
                        commentAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(VolleyError e) {
                // Clears pageLoading so the user can retry. With rows already shown, only the
                // footer changes; with none, the error view appears, and touching it reloads.
                Log.i(logTag, e.toString());
                pageLoading = false;

                loadingLayout.setVisibility(View.GONE);
                loadingFooter.setVisibility(View.GONE);
                if (comments != null && comments.size() > 0) {
                    noMoreFooter.setVisibility(View.VISIBLE);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    private void addComment(String content) {
        // The request carries the video's cid and the raw text; the server's reply is inserted by
        // addCommentRequest.onReturn.
        CommentAddReq commentReq = new CommentAddReq(videoData.getCid(), content);
        addCommentRequest.post(new EncryptedReq(udid, commentReq));
    }

    private void deleteComment() {
        // Reads the comment at deletePosition, which itemClick set just before.
        CommentData commentData = comments.get(deletePosition);
        CommentDeleteReq commentReq = new CommentDeleteReq(commentData.getCommentId());
        deleteCommentRequest.post(new EncryptedReq(udid, commentReq));
    }

    /**
     * Shows the pressed image on ACTION_DOWN and acts on ACTION_UP. It returns false so the touch
     * is not consumed and the button keeps its normal handling.
     */
    private View.OnTouchListener sendTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                submitButton.setImageResource(R.drawable.btn_comment_send_pressed);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                String content = commentInput.getText().toString();
                // Empty text only shows a prompt; nothing is sent and the input keeps focus.
                if (StringUtil.isEmpty(content)) {
                    Toast.makeText(CommentActivity.this, "请输入评论", Toast.LENGTH_SHORT).show();
                } else {
                    // Clearing the text also fires inputWatcher, which disables the button again.
                    commentInput.setText("");
                    commentInput.setCursorVisible(false);
                    inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);

                    // The send is logged before the request is posted, so it is logged even if the
                    // add fails.
                    LogSender.getInstance(context).send(new PostCommentEvent(videoData));
                    addComment(content);
                }

                submitButton.setImageResource(R.drawable.btn_comment_send_disabled);
            }
            return false;
        }
    };

    /**
     * Switches the send button between enabled and disabled as the input gains or loses text.
     */
    private TextWatcher inputWatcher = new TextWatcher() {

        private CharSequence lastText;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            lastText = s;
            if (lastText != null && lastText.length() > 0) {
                // hasInputText makes the enable step run once per non-empty stretch instead of on
                // every keystroke.
                if (!hasInputText) {
                    hasInputText = true;
                    submitButton.setImageResource(R.drawable.btn_comment_send_normal);
                    submitButton.setEnabled(true);
                }

            } else {
                hasInputText = false;
                submitButton.setImageResource(R.drawable.btn_comment_send_disabled);
                submitButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // The sum equals totalItemCount when the last row, the footer, is on screen. For
            // example, first 5, visible 6 and total 11 give 11, which matches.
            lastVisibleItem = firstVisibleItem + visibleItemCount;
            CommentActivity.this.totalItemCount = totalItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            Log.i(logTag, "isLastRaw_" + lastVisibleItem + "_scrollState_" + scrollState +
                    "_count" + commentAdapter.getCount());

            // The next page is requested each time scrolling stops with the footer visible, unless
            // one is still on its way.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE &&
                    lastVisibleItem == totalItemCount && !pageLoading) {
                // Shows the spinner in place of "no more" while the next page loads.
                loadingFooter.setVisibility(View.VISIBLE);
                noMoreFooter.setVisibility(View.GONE);

                loadComments();
            }
        }
    };


    private View.OnClickListener inputClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == commentInput.getId()) {
                // The cursor is hidden after sending or after tapping above the input bar, and
                // clicking the input shows it again.
                commentInput.setCursorVisible(true);
            }
        }
    };

    @Override
    public void itemClick(View v) {
        // Any tap on a row control first closes the keyboard.
        inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);

        Object tag = v.getTag();
        if (tag != null) {
            // The adapter is expected to tag the row's controls with the row position as an
            // Integer; untagged views are ignored.
            deletePosition = (Integer) tag;

            // Only the delete control starts a request; other tagged controls just set
            // deletePosition.
            switch (v.getId()) {
                case R.id.comment_item_delete:
                    deleteComment();
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("videoData", (Parcelable) videoData);

        // Adds the span still running because onPause has not yet run at this point, then zeroes
        // resumeTime.
        if (resumeTime != 0L) {
            long pauseTime = System.currentTimeMillis() / 1000;
            duration += (int)(pauseTime - resumeTime);
            resumeTime = 0L;
        }

        intent.putExtra("duration", duration);
        // RESULT_CANCELED is used even though the intent carries the updated videoData and
        // duration.
        setResult(RESULT_CANCELED, intent);

        super.onBackPressed();

        // Must follow super.onBackPressed, which finishes the activity, so the slide-down applies
        // to this exit.
        overridePendingTransition(R.anim.activity_push_bottom_out, 0);
    }

    /**
     * Lets the user close the screen by dragging down from the top of the list. A touch above the
     * input bar while the keyboard is open also closes the keyboard.
     */
    private View.OnTouchListener rootTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean isOnTouch = true;

            Log.i(logTag, event.getAction() + "_" + event.getX() + "_" + event.getY());

            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    firstVisiblePosition = commentList.getFirstVisiblePosition();
                    downX = (int)event.getX();
                    downY = (int)event.getY();

                    if (inputMethodManager.isActive()) {
                        // Touches on the input bar itself keep the keyboard open.
                        if (downY < addCommentLayout.getTop()) {
                            inputMethodManager.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                            commentInput.setCursorVisible(false);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Only when the list was scrolled to its first row at ACTION_DOWN. For
                    // example, a down at y 200 and a move to y 260 with x changed by 10 gives
                    // changeY 60 > 10, so the screen closes.
                    if (firstVisiblePosition == 0) {
                        int changeX = (int)(event.getX()) - downX;
                        int changeY = (int)(event.getY()) - downY;
                        if (changeY > 0) {
                            if (Math.abs(changeY) > Math.abs(changeX)) {
                                onBackPressed();
                                break;
                            }

                        }
                        // Moves that do not close the screen return false here, but moves that
                        // began with the list scrolled down keep returning true.
                        isOnTouch = false;
                    }
                    break;
            }

            return isOnTouch;
        }
    };

    /**
     * Scrolls rootView so the bottom of targetView sits just above the keyboard, and scrolls back
     * when the keyboard closes. It runs on every global layout pass.
     */
    protected void keepViewAboveKeyboard(final View rootView, final View targetView) {
        // Adjust panel layout to keyboard state.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {

                        Rect r = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);

                        int screenHeight = rootView.getRootView().getHeight();

                        // The window's visible frame ends at the keyboard's top, so the gap
                        // between it and the root view's height is the keyboard height.
                        int heightDiff = screenHeight - r.bottom;

                        if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...

                            int[] location = new int[2];
                            targetView.getLocationInWindow(location);
                            // Target bottom in window coordinates minus visible bottom. For
                            // example, a bottom of 1800 and a visible bottom of 1100 give 700.
                            int scrollHeight =location[1]+targetView.getHeight() - r.bottom;

                            // getLocationInWindow already reflects the current scroll, so the old
                            // offset is added back because scrollTo takes an absolute position.
                            if(rootView.getScrollY()!=0)
                                scrollHeight+=rootView.getScrollY();

                            rootView.scrollTo(0, scrollHeight);
                        } else {
                            rootView.scrollTo(0, 0);
                        }
                    }
                });
    }
}
