/*
 * Shows a video's comments in a popup covering the lower two thirds of the screen, and lets the
 * user page through, post and delete comments. Each showAtLocation call requests a page. Scrolling
 * to the bottom and stopping requests the next page, using the last held comment's id as the
 * offset. Three encrypted communicators send the requests. Their callbacks update the shared
 * comments list and then notify the adapter. pageLoading keeps page requests from overlapping.
 * setVideo and setUdid have to be called before the window is shown, because every request reads
 * the video's cid and carries udid.
 */
package com.lorvidor.eatmelon.promote.utilView;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.lorvidor.eatmelon.promote.R;
import com.lorvidor.eatmelon.promote.adapter.CommentListAdapter;
import com.lorvidor.eatmelon.promote.param.CommentData;
import com.lorvidor.eatmelon.promote.param.DeviceData;
import com.lorvidor.eatmelon.promote.param.event.PostCommentEvent;
import com.lorvidor.eatmelon.promote.util.LogSender;
import com.lorvidor.eatmelon.promote.util.StringUtil;
import com.lorvidor.eatmelon.promote.network.EncryptedNetworkCommunicator;
import com.lorvidor.eatmelon.promote.network.EncryptedReq;
import com.lorvidor.eatmelon.promote.network.NetworkCommunicator;
import com.lorvidor.eatmelon.promote.network.NetworkRsp;
import com.lorvidor.eatmelon.promote.network.comment.CommentAddReq;
import com.lorvidor.eatmelon.promote.network.comment.CommentDeleteReq;
import com.lorvidor.eatmelon.promote.network.comment.CommentGetReq;
import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for row clicks and for taps on controls inside a row. The adapter
 * reports those taps through itemClick.
 */
public class CommentPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener,
        CommentListAdapter.ItemInnerClickListener {

    private final String logTag = "WEPopupWindow";
    private final String tmpTag = "WEPopupWindow_tmp";

    /**
     * Set once in the constructor. The getWidth and getHeight overrides return these values.
     */
    private int width;
    private int height;

    private Activity activity;
    private String udid;

    private EditText inputEdit;
    private View anchorView;
    private View loadingView;
    private ImageButton sendButton;
    private View footerLoadingView;
    private View footerNoMoreView;
    /**
     * One past the index of the last visible row, updated by onScroll. It is compared with
     * totalCount, which includes the footer row, so the two are equal only when the footer is in
     * view.
     */
    private int lastVisibleEdge;
    private int totalCount;
    /**
     * True from loadComments until the get callback returns or fails. While it is set, the scroll
     * listener does not start another page.
     */
    private boolean pageLoading = false;


    private InputMethodManager inputMethodManager;

    //in-memory bitmap cache used by the image loader
    private ImageLoader imageLoader;
    /**
     * Capped at 200000 bytes of bitmaps.
     */
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>(200000) {
        @Override
        protected int sizeOf(String url, Bitmap bitmap) {
            // Sizing by byte count makes the 200000 cap a byte budget, not an entry count. For
            // example, a 100 by 100 bitmap at 4 bytes per pixel counts 40000, so five of them fill
            // the cache.
            return bitmap.getByteCount();
        }
    };
    /**
     * Mirrors whether the input holds text, so textWatcher restyles the send button only when the
     * state changes from empty to non-empty.
     */
    private boolean sendEnabled = false;

    /**
     * Row position from the tag of the last tapped inner control. deleteComment reads it, and so
     * does the delete callback.
     */
    private int selectedIndex = 0;

    protected RequestQueue requestQueue;

    private NetworkCommunicator<CommentData> addCommentCommunicator;
    private NetworkCommunicator<CommentData[]> getCommentsCommunicator;
    private NetworkCommunicator<Object> deleteCommunicator;
    /**
     * Backs the adapter. A posted comment is inserted at index 0, while fetched pages are appended
     * at the end. The last element's id is the offset for the next page.
     */
    private List<CommentData> comments;
    private CommentListAdapter adapter;
    private VideoData video;

    public CommentPopupWindow(final Activity activity, final RequestQueue requestQueue) {
        this.activity = activity;
        this.requestQueue = requestQueue;
        // API 21 and up gets a coloured status bar. API 19 and 20 get a translucent one. Older
        // versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applyStatusBarColor(activity.getResources().getColor(R.color.transparent));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            applyTranslucentStatus();
        }
        //initialize loading view
        loadingView = LayoutInflater.from(activity).inflate(R.layout.view_loading, null);
        // One footer view holds two states, loading and no-more. Both stay hidden until a page
        // request or a short page shows one of them.
        footerLoadingView = loadingView.findViewById(R.id.layout_footer_loading);
        footerLoadingView.setVisibility(View.GONE);
        footerNoMoreView = loadingView.findViewById(R.id.layout_footer_nomore);
        footerNoMoreView.setVisibility(View.GONE);

        View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_comment, null);
        anchorView = contentView;
        ListView listView = contentView.findViewById(R.id.popup_comment_list);
        // The footer is added before setAdapter, because older ListView versions reject footers
        // added after an adapter is set.
        listView.addFooterView(loadingView);
        comments = new ArrayList<CommentData>();
        adapter = new CommentListAdapter(activity, comments);
        adapter.setItemInnerViewOnClickListener(this);
        listView.setAdapter(adapter);
        // scrollListener tracks the visible edge and row count that decide when the next page
        // loads.
        listView.setOnScrollListener(scrollListener);
        inputEdit = contentView.findViewById(R.id.popup_comment_edit);
        inputEdit.addTextChangedListener(textWatcher);
        sendButton = contentView.findViewById(R.id.popup_comment_send);
        sendButton.setOnClickListener(sendClickListener);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The lower two thirds of the screen. Focusable so the input takes text, and the
        // background lets an outside touch or back close it.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        // For example, a screen 1920 pixels tall gives a popup 1280 pixels high.
        height = metrics.heightPixels * 2 / 3;
        setContentView(contentView);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The communicators decrypt with the device udid, the same value setUdid receives.
        String deviceUdid = DeviceData.getInstance(activity).getUdid();
        getCommentsCommunicator = new EncryptedNetworkCommunicator<CommentData[]>(deviceUdid, requestQueue,
                "http://test.api.service.example/api/comment/get/", CommentData[].class) {
            @Override
            public void onReturn(NetworkRsp<CommentData[]> rsp) {
                // The flag and the loading footer are cleared before the page is checked, so an
                // empty or null page still lets a later scroll request again.
                pageLoading = false;
                footerLoadingView.setVisibility(View.GONE);
                CommentData[] page = rsp.getData();
                // A page shorter than the 10 asked for is the last one.
                if (page == null || page.length < 10) {
                    footerNoMoreView.setVisibility(View.VISIBLE);
                }
                if (page != null) {
                    for (CommentData comment : page) {
                        // checked is true only for comments whose udid equals this window's udid.
                        // If udid is still null when a page arrives, this line throws.
                        comment.setChecked(udid.equals(comment.getUdid()));
                        comments.add(comment);
                    }
                    // The adapter is notified only when a page arrived. The no-more footer is
                    // shown either way.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(VolleyError e) {
                // The no-more footer is not shown here, so scrolling to the bottom again retries
                // the same offset.
                pageLoading = false;
                footerLoadingView.setVisibility(View.GONE);
                Log.i(logTag, e.toString());
            }
        };
        addCommentCommunicator = new EncryptedNetworkCommunicator<CommentData>(deviceUdid, requestQueue,
                "http://test.api.service.example/api/comment/add/", CommentData.class) {
            @Override
            public void onReturn(NetworkRsp<CommentData> rsp) {
                CommentData comment = rsp.getData();
                if (comment != null) {
                    // The new comment goes to the top and is marked checked without comparing
                    // udids. On failure the list stays unchanged.
                    comment.setChecked(true);
                    comments.add(0, comment);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(VolleyError e) {
                Toast.makeText(activity, "新增失败", Toast.LENGTH_SHORT).show();
            }
        };
        deleteCommunicator = new EncryptedNetworkCommunicator<Object>(deviceUdid, requestQueue,
                "http://test.api.service.example/api/comment/delete/", Object.class) {
            @Override
            public void onReturn(NetworkRsp<Object> rsp) {
                // selectedIndex still names the row whose delete button was tapped.
                comments.remove(selectedIndex);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(VolleyError e) {
                Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
            }
        };
        // Pan mode shifts the window so the focused input stays above the keyboard, and the
        // popup's height is kept.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        imageLoader = new ImageLoader(requestQueue, imageCacheListener);
    }

    /**
     * Apply the given color to the status bar.
     *
     * @param statusColor color
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void applyStatusBarColor(int statusColor) {
        Window window = activity.getWindow();
        // A translucent bar ignores its colour: the content is laid out under the bar instead.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The fullscreen layout flag lets content draw under the bar. The stable flag keeps the
        // insets fixed when system bars change.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // setStatusBarColor takes effect only while this flag is set.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusColor);

        // Clearing fitsSystemWindows on the first content child stops it from being padded down
        // below the bar.
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        View view = contentView.getChildAt(0);
        if (view != null) {
            ViewCompat.setFitsSystemWindows(view, false);
        }
    }

    /**
     * Make the status bar translucent.
     */
    protected void applyTranslucentStatus() {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ViewGroup contentView = activity.findViewById(android.R.id.content);
        ViewGroup parentView = (ViewGroup) contentView.getParent();
        // A first child of the content's parent is removed only if its layout height equals the
        // status bar height.
        View fakeStatusBarView = parentView.getChildAt(0);
        if (fakeStatusBarView != null && fakeStatusBarView.getLayoutParams() != null &&
                fakeStatusBarView.getLayoutParams().height == getStatusBarHeight()) {
            parentView.removeView(fakeStatusBarView);
        }
        if (parentView.getChildAt(0) != null) {
            ViewCompat.setFitsSystemWindows(parentView.getChildAt(0), false);
        }

        View view = contentView.getChildAt(0);
        if (view != null) {
            ViewCompat.setFitsSystemWindows(view, false);
        }
    }

    /**
     * Looks up the platform status_bar_height dimension by name. It returns 0 when the identifier
     * is not found, and then only zero-height views match in applyTranslucentStatus.
     */
    private int getStatusBarHeight() {
        int height = 0;
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return height;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Each show loads another page. comments is never cleared, so showing the window a second
        // time fetches the page after the last comment already held.
        super.showAtLocation(parent, gravity, x, y);
        loadComments();
    }

    public View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String content = inputEdit.getText().toString();
            if (StringUtil.isEmpty(content)) {
                Toast.makeText(anchorView.getContext(), "请输入评论", Toast.LENGTH_SHORT).show();
            } else {
                // Clearing the text triggers textWatcher, which disables the button. The event is
                // logged before the request, whatever the request's outcome.
                inputEdit.setText("");
                inputEdit.setCursorVisible(false);
                inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
                LogSender.getInstance(activity).send(new PostCommentEvent(video));
                sendComment(content);
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        private CharSequence text;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Enabling happens once, when text first appears. Disabling runs on every change that
            // leaves the input empty.
            text = s;
            if (text != null && text.length() > 0) {
                if (!sendEnabled) {
                    sendEnabled = true;
                    sendButton.setImageResource(R.drawable.btn_comment_send_normal);
                    sendButton.setEnabled(true);
                }
            } else {
                sendEnabled = false;
                sendButton.setImageResource(R.drawable.btn_comment_send_disabled);
                sendButton.setEnabled(false);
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
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            Log.i(logTag, "isLastRaw_" + lastVisibleEdge +
                    "_scrollState_" + scrollState + "_count" + adapter.getCount());
            // Loads the next page only when scrolling stops with the bottom row in view and no page
            // is on its way. For example, first visible 3 plus 7 visible gives 10, which matches 10
            // total items.
            if (scrollState == SCROLL_STATE_IDLE) {
                // This also fires after the last page. The no-more footer is then hidden until
                // that request's reply comes back short again.
                if (lastVisibleEdge == totalCount && !pageLoading) {
                    footerNoMoreView.setVisibility(View.GONE);
                    footerLoadingView.setVisibility(View.VISIBLE);
                    loadComments();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // For example, first visible 3 plus 7 visible gives 10. With 9 comments plus the
            // footer, totalCount is also 10.
            lastVisibleEdge = firstVisibleItem + visibleItemCount;
            totalCount = totalItemCount;
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * item内部控件的单击处理，如删除按钮
     */
    @Override
    public void itemClick(View v) {
        // The keyboard is hidden on any inner tap, even one on a control with no tag.
        inputMethodManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        Object o = v.getTag();
        if (o != null) {
            // The tag is cast to int, so it has to be an Integer index into comments.
            selectedIndex = (int) o;
            switch (v.getId()) {// 根据id判断是那个按钮被点击拉
                // Only the delete control acts. Taps on other ids just update selectedIndex.
                case R.id.comment_item_delete:
                    Log.e("内部item--1-->", selectedIndex + "_int" + comments.get(selectedIndex).getContent());
                    deleteComment();
                    break;
            }
        }
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * Must be set before showAtLocation, because loadComments reads the video's cid at once.
     */
    public void setVideo(VideoData video) {
        this.video = video;
    }

    private ImageLoader.ImageCache imageCacheListener = new ImageLoader.ImageCache() {
        @Override
        public Bitmap getBitmap(String url) {
            // Backs ImageLoader's cache with bitmapCache, keyed by url.
            return bitmapCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            bitmapCache.put(url, bitmap);
        }
    };

    /**
     * 发评论
     */
    private void sendComment(String content) {
        // video and udid must be set through setVideo and setUdid before sending. Otherwise this
        // call fails on null.
        CommentAddReq commentAddReq = new CommentAddReq(video.getCid(), content);
        addCommentCommunicator.post(new EncryptedReq(udid, commentAddReq));
    }

    /**
     * 删评论
     *
     */
    private void deleteComment() {
        // Reads the comment at selectedIndex when the request is made. The callback removes
        // whatever row that index points to when the reply arrives.
        CommentDeleteReq commentDeleteReq = new CommentDeleteReq(comments.get(selectedIndex).getCommentId());
        deleteCommunicator.post(new EncryptedReq(udid, commentDeleteReq));
    }

    /**
     * 获得评论   默认10 条   下拉加载10条   偏移是最后一条评论的ID
     */
    private void loadComments() {
        CommentGetReq commentGetReq;
        // For example, with 10 comments held, the request asks for 10 more after the id of
        // comments.get(9).
        if (comments != null && comments.size() > 0) {
            commentGetReq = new CommentGetReq(video.getCid(), 10, comments.get(comments.size() - 1).getCommentId());
        } else {
            //如果评论空 获得最新的10条 没有偏移
            commentGetReq = new CommentGetReq(video.getCid(), 10);
        }
        // Set just before posting, so the scroll listener holds off until one of the callbacks
        // clears it.
        pageLoading = true;
        getCommentsCommunicator.post(new EncryptedReq(udid, commentGetReq));
    }

    /**
     * Goes into every request and decides which fetched comments are marked checked.
     */
    public void setUdid(String udid) {
        this.udid = udid;
    }
}
