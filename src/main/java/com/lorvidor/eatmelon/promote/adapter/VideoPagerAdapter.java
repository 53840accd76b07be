/*
 * Pages through VideoPlayerController views, followed by one extra page after the last video. The
 * extra page shows a footer while more videos may load and an empty-feed view otherwise. A video
 * page is built from its controller's container, and the controller shows its cover and prepares a
 * download as the page is created. getItemPosition returns POSITION_NONE, so every
 * notifyDataSetChanged (for example from updateItems) destroys and re-creates all current pages.
 */
package com.lorvidor.eatmelon.promote.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.eatmelon.promote.R;
import com.lorvidor.eatmelon.promote.utilView.VideoPlayerController;

import java.util.List;

public class VideoPagerAdapter extends PagerAdapter {

    private Context context;
    private List<VideoPlayerController> items;
    private ViewGroup footerView;
    private ViewGroup emptyView;
    /**
     * Starts true, so the extra page shows the footer until setHasMore(false) is called.
     */
    private boolean hasMore = true;

    public VideoPagerAdapter(Context context, List<VideoPlayerController> items, ViewGroup footerView) {
        this.context = context;
        this.items = items;
        this.footerView = footerView;
        emptyView = (ViewGroup) View.inflate(this.context, R.layout.view_video_feed_empty, null);
    }

    public void updateItems(List<VideoPlayerController> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setHasMore(boolean hasMore) {
        // No notify is sent; the new value only takes effect when the extra page is next
        // instantiated.
        this.hasMore = hasMore;
    }

    @Override
    public int getCount() {
        // For example, three videos give four pages, where index 3 is the extra page. A null list
        // gives no pages at all, not even the extra one.
        return items != null ? items.size() + 1 : 0;
    }

    /**
     * Pages are rebuilt on every change, so added videos replace the footer page they arrive on.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Compared against the current list size, so after updateItems a page can be classed by
        // the new list, not the one it was built from.
        if (position == items.size()) {
            // the footer or the empty view, whichever the page shows
            container.removeView((View) object);
        } else {
            container.removeView(items.get(position).getContainer());
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup child;

        // the extra last page shows the footer while more may come, otherwise the empty view
        if (position == items.size()) {
            child = hasMore ? footerView : emptyView;
        } else {
            VideoPlayerController controller = items.get(position);
            controller.showCover();
            controller.prepareDownload();
            child = controller.getContainer();
        }

        // The footer, the empty view and the controller containers are reused across pages, and
        // addView throws if the child still has a parent, so it is detached first.
        if (child.getParent() != null) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        container.addView(child);

        // The page key is the view itself, which is what isViewFromObject compares against.
        return child;
    }
}
