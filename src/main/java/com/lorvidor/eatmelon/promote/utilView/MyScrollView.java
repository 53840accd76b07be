/*
 * Two-column staggered list of collected videos that loads more pages from the network as the user
 * scrolls. setUp must run first: it stores the device id and the hint and loading views, and
 * creates the communicator whose callbacks append each page. The first changed layout finds the
 * columns and status views, records the column width and requests the first page. Each returned
 * video becomes an image scaled to column width and placed in the shorter column. Scrolling near
 * the bottom requests the next page, using the last video's operation time as the cursor, until an
 * empty page clears hasMore.
 */
package com.lorvidor.eatmelon.promote.utilView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.lorvidor.eatmelon.promote.CollectedVideoPlayActivity;
import com.lorvidor.eatmelon.promote.R;
import com.lorvidor.eatmelon.promote.glide.GlideApps;
import com.lorvidor.eatmelon.promote.network.EMVolley;
import com.lorvidor.eatmelon.promote.network.EncryptedNetworkCommunicator;
import com.lorvidor.eatmelon.promote.network.EncryptedReq;
import com.lorvidor.eatmelon.promote.network.NetworkCommunicator;
import com.lorvidor.eatmelon.promote.network.NetworkRsp;
import com.lorvidor.eatmelon.promote.network.collect.CollectedVideoGetReq;
import com.lorvidor.eatmelon.promote.network.video.feed.VideoData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyScrollView extends ScrollView {
    private String udid;

    private static int viewHeight = 0;              // 控件可视区域的高度

    /**
     * Guards onLayout so the view lookup, column width and first page request happen only once per
     * instance.
     */
    private boolean laidOut = false;               //当前布局是否被加载

    private int columnWidth;                      // 单栏的宽度

    /**
     * Running column heights in pixels, each item adding its image height plus 10. They choose the
     * column for the next item and set the scroll distance that triggers the next load.
     */
    private int leftColumnHeight;                 // 左列已占用的高度
    private int rightColumnHeight;                // 右列已占用的高度

    /**
     * True while a request is in flight, so loadNextPage issues at most one request at a time;
     * both callbacks clear it.
     */
    private boolean loading;                      // 是否正在加载数据
    private boolean hasMore = true;                     //是否还存在更多的项目

    private View                    contentView;                // scrollview只能添加一个view，所以在内部再添加一个ViewGroup
    private Context                 context;
    private LinearLayout            firstColumn, secondColumn;
    private LinearLayout            hintLayout;
    private LinearLayout            loadingLayout;
    private RelativeLayout          noMoreLayout;
    private TextView                loadingText;
    private NetworkCommunicator<VideoData[]> videoCommunicator;
    /**
     * Every video loaded so far, in arrival order. Each image's tag holds its index here, and the
     * whole list is handed to the player screen.
     */
    private List<VideoData>         videos;


    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setUp(String udid, LinearLayout hintLayout, LinearLayout loadingLayout) {
        this.udid = udid;
        this.hintLayout = hintLayout;
        this.loadingLayout = loadingLayout;

        videos = new ArrayList<>();
        RequestQueue requestQueue = EMVolley.getInstance(context);
        videoCommunicator = new EncryptedNetworkCommunicator<VideoData[]>(udid, requestQueue,
        "http://test.api.example/api/video/get/favorite/", VideoData[].class) {

            @Override
            public void onReturn(NetworkRsp<VideoData[]> response) {
                loading = false;
                MyScrollView.this.loadingLayout.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                noMoreLayout.setVisibility(View.GONE);
                // The first new item's index is the list size before appending, so each image's
                // tag matches its position in videos. With 15 already loaded, the new items get
                // 15, 16 and so on.
                VideoData[] newVideos = response.getData();
                if (newVideos != null && newVideos.length != 0) {
                    int index = videos.size();
                    videos.addAll(Arrays.asList(newVideos));
                    for (int i = 0; i < newVideos.length; i++) {
                        newVideos[i].setColected(true);
                        addVideoItem(newVideos[i], index + i);
                    }

                } else if (videos.size() > 0) {
                    hasMore = false;
                    noMoreLayout.setVisibility(View.VISIBLE);
                }

                if (!videos.isEmpty()) {
                    MyScrollView.this.hintLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError err) {
                Log.i("MyScrollView", err.toString());
                loading = false;
                MyScrollView.this.loadingLayout.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                // On error the no-more row appears only if something was already loaded. hasMore
                // stays true, so a later scroll asks again.
                if (videos.size() > 0) {
                    noMoreLayout.setVisibility(View.VISIBLE);
                }
            }
        };

    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs once, on the first layout that changes size. columnWidth must be known before any
        // item is added, so the first page is requested only from here.
        if (changed && !laidOut) {
            viewHeight = getHeight();
            contentView = getChildAt(0);
            firstColumn = findViewById(R.id.first_column);
            secondColumn = findViewById(R.id.second_column);
            noMoreLayout = findViewById(R.id.layout_collected_video_no_more);
            loadingText = findViewById(R.id.collected_video_loading);
            // 获取单个栏的宽度
            columnWidth = firstColumn.getWidth();
            laidOut = true;
            loadNextPage();
        }
    }

    /**
     * Loads more when the distance from the visible bottom to the content bottom is no more than
     * the gap between the columns. With columns at 1200 and 900, that happens within 300 pixels of
     * the end. With equal columns, only the very bottom triggers it. Repeated triggers while a
     * page is pending are absorbed by the loading flag.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // 检测用户是否刷新到底部
        if (hasMore && (getChildAt(getChildCount() - 1).getBottom() - (getHeight() + getScrollY())) <=
                Math.abs(leftColumnHeight - rightColumnHeight)) {
            noMoreLayout.setVisibility(GONE);
            loadingText.setVisibility(VISIBLE);
            loadNextPage();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * Both fading edge strengths are zero, so no fade is drawn at either end of the scroll area.
     */
    @Override
    protected float getBottomFadingEdgeStrength(){
        return 0;
    }

    @Override
    protected float getTopFadingEdgeStrength(){
        return 0;
    }

    private static int defaultIndex = -1;

    /**
     * Asks for 15 items per page. After the first page, the request carries the last loaded
     * video's operation time so the next page continues from there.
     */
    private void loadNextPage() {
        if (!loading) {
            loading = true;
            CollectedVideoGetReq req;
            if (!videos.isEmpty()) {
                req = new CollectedVideoGetReq(15L, videos.get(videos.size() - 1).getOperationTime());
            } else {
                req = new CollectedVideoGetReq(15L);
            }
            videoCommunicator.post(new EncryptedReq(udid, req));
        }
    }


    private View.OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only item images carry the index tag, so clicks from other views do nothing. The
            // cast of videos holds because setUp created it as an ArrayList.
            if (view instanceof ImageView) {
                Intent intent = new Intent(view.getContext(), CollectedVideoPlayActivity.class); //启动播放类
                Bundle bundle = new Bundle();
                bundle.putString("udid", udid);
                bundle.putString("videoIndex", view.getTag(R.id.collect_video_index).toString());
                bundle.putParcelableArrayList("videoCollectList", (ArrayList<? extends Parcelable>)videos);
                intent.putExtras(bundle);
                view.getContext().startActivity(intent);
                return;
            }

        }
    };


    private void addVideoItem(VideoData videoData, int index) {

        ImageView imageView = new ImageView(context);
        GlideApps.getRequests(context).load(videoData.getLogo())
                .placeholder(R.drawable.video_collect_default).into(imageView);
        // Keeps the logo's aspect ratio at column width: a 300x400 logo in a 150-pixel column
        // gives scale 2.0 and height 200. A logo width of zero makes scale zero, and the division
        // then yields infinity, which the int cast turns into Integer.MAX_VALUE.
        double scale = videoData.getLogoWidth() * 1. / (columnWidth * 1.);
        int logoHeight = (int)(videoData.getLogoHeight() / scale);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(columnWidth, logoHeight);
        imageView.setLayoutParams(imageParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setPadding(5, 5, 5, 5);
        imageView.setTag(R.id.collect_video_index, index);
        imageView.setOnClickListener(itemClickListener);

        // 找到目前图片高度较小的那一列
        pickColumn(imageView, logoHeight + 10).addView(imageView);
    }

    /**
     * Ties go to the left column. The column's height before and after the item is stored in the
     * border_top and border_bottom tags. For example, with left at 300, right at 250 and a height
     * of 110, the item goes right with tags 250 and 360.
     */
    private LinearLayout pickColumn(ImageView imageView, int logoHeight) {
        LinearLayout column;

        if(leftColumnHeight <= rightColumnHeight) {
            imageView.setTag(R.id.border_top, leftColumnHeight);
            leftColumnHeight += logoHeight;
            imageView.setTag(R.id.border_bottom, leftColumnHeight);
            column = firstColumn;
        } else {
            imageView.setTag(R.id.border_top, rightColumnHeight);
            rightColumnHeight += logoHeight;
            imageView.setTag(R.id.border_bottom, rightColumnHeight);
            column = secondColumn;
        }

        return column;
    }

}
