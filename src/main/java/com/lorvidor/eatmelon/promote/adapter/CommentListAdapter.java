/*
 * Binds a list of CommentData to rows that show an avatar, a nickname, a relative time, the
 * content and a delete button. The delete button is visible only for checked items. Rows are
 * reused through a holder kept in the row's tag. Each bind writes the row position into the delete
 * button's tag. Clicks on that button are passed to the ItemInnerClickListener, which reads the
 * position back from the clicked view. The listener must be set before any delete button can be
 * clicked, because onClick calls it directly.
 */
package com.lorvidor.eatmelon.promote.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvidor.eatmelon.promote.R;
import com.lorvidor.eatmelon.promote.glide.GlideApps;
import com.lorvidor.eatmelon.promote.param.CommentData;
import com.lorvidor.eatmelon.promote.util.DateUtil;

import java.util.List;

public class CommentListAdapter extends BaseAdapter implements View.OnClickListener {

    private static String TAG = "CommentListAdapter";
    private List<CommentData> comments;
    private LayoutInflater inflater = null;
    private ItemInnerClickListener itemClickListener;

    public CommentListAdapter(Context context, List<CommentData> data) {
        this.comments = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows and getView is never asked for
        // one.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        // With no list, the position itself is returned as the item.
        return comments == null ? position : comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        Log.i(TAG, "start getView");
        // Read before any view work, so this relies on the list being non-null, which getCount
        // guarantees whenever a row is requested.
        final CommentData item = comments.get(position);
        if (convertView == null) {
            //通过tag保存ViewHolder，复用convertView时无需重新查找控件
            Log.i(TAG," coverView == null");
            convertView = inflater.inflate(R.layout.view_list_item_comment, null);
            //初始化convertView的内容，并且将它"放在"引用表holder中
            holder = new CommentViewHolder();
            holder.avatar = convertView.findViewById(R.id.comment_item_user_image);
            holder.userName = convertView.findViewById(R.id.comemt_item_user_name);
            holder.timeText = convertView.findViewById(R.id.comment_item_time);
            holder.contentText = convertView.findViewById(R.id.comment_item_content);
            holder.deleteButton = convertView.findViewById(R.id.comment_item_delete);
            // One listener, the adapter itself, serves every row's button; which row was hit is
            // recovered from the tag set on each bind, not from this setup.
            holder.deleteButton.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            //如果不为空，通过getTag获取到ViewHolder对象,赋值给holder引用，holder引用convertView中的控件
            holder = (CommentViewHolder) convertView.getTag();
        }
        Log.i(TAG, " convertView is not null");
        if (item != null) {
            // The placeholder icon shows until the user's icon has loaded into the avatar view.
            GlideApps.getRequests(convertView.getContext()).load(item.getUserIcon())
                    .placeholder(R.drawable.user_icon_default)
                    .into(holder.avatar);
            //将位置绑定到每个row的删除按钮上，便于点击时获取对应的条目
            holder.deleteButton.setTag(position);
            // Both branches set visibility so a reused row never keeps the previous item's delete
            // button state.
            if (item.isChecked()) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
            holder.userName.setText(item.getNickName());
            // getAddTime is passed as seconds; formatRelative multiplies by 1000 before building
            // the Date.
            holder.timeText.setText(DateUtil.formatRelative(item.getAddTime()));
            holder.contentText.setText(item.getContent());
        }
        return convertView;
    }

    //通过view.getTag保存的条目控件引用
    private class CommentViewHolder {
        ImageView avatar;
        TextView userName;
        TextView timeText;
        TextView contentText;
        TextView deleteButton;
    }

    public void setItemInnerViewOnClickListener(ItemInnerClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // The clicked view is passed out unchanged, so the receiver reads the row position with
        // view.getTag().
        itemClickListener.itemClick(view); //按钮的点击事件交给外部处理，把被点击的控件回调出去
    }


    public interface ItemInnerClickListener{
        void itemClick(View view);
    }
}
