/*
 * Shows report categories as checkable rows and keeps each ReportItemData's selected flag in step
 * with its checkbox. Touching anywhere on a row gives press feedback and toggles the box when the
 * finger is lifted. Tapping the box itself records the state the box has just switched to. Both
 * paths send an empty message 0 to the supplied Handler on every toggle so the owner can react.
 * The listeners are created once per inflated row and find their item through the position stored
 * in the holder on each bind. getSelectedIds collects the report ids of the selected items.
 */
package com.lorvidor.eatmelon.promote.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvidor.eatmelon.promote.R;
import com.lorvidor.eatmelon.promote.param.ReportItemData;

import java.util.ArrayList;
import java.util.List;

public class ReportTypeListAdapter extends BaseAdapter {

    private static String TAG = "ReportTypeListAdapter";
    private Context context;
    private List<ReportItemData> items;
    private List<ReportTypeViewHolder> holders;
    private LayoutInflater inflater;
    /**
     * A single list instance is cleared and refilled on each getSelectedIds call, so every caller
     * receives the same object.
     */
    private List<Integer> selectedIds;
    private Handler handler;

    public ReportTypeListAdapter(Context context,
                                 List<ReportItemData> items,
                                 Handler handler) {
        this.context = context;
        this.selectedIds = new ArrayList<>();
        this.holders = new ArrayList<>();
        this.items = items;
        this.handler = handler;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? position : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        final ReportTypeViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_list_item_report, null);
            holder = new ReportTypeViewHolder();
            holder.root = convertView.findViewById(R.id.root);
            // Returning true consumes every touch on the row, so the toggle happens here on
            // ACTION_UP and not through a click.
            holder.root.setOnTouchListener(new View.OnTouchListener() {
                // The same holder object as the captured local, so holderCopy.position always
                // reflects the row's latest bind.
                final ReportTypeViewHolder holderCopy = holder;
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    Log.i(TAG, "tag _" + motionEvent.getAction());
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // The gray pressed color is reset to white on ACTION_UP or
                            // ACTION_CANCEL; a cancelled gesture does not toggle.
                            view.setBackgroundColor(context.getResources().getColor(R.color.gray_EFEFEF));
                            break;
                        case MotionEvent.ACTION_UP:
                            handler.sendEmptyMessage(0);
                            view.setBackgroundColor(context.getResources().getColor(R.color.white));
                            // Flips the box and then mirrors it into the model. For example, an
                            // unchecked row bound to position 3 becomes checked and items[3] is
                            // marked selected.
                            holderCopy.checkBox.setChecked(!holderCopy.checkBox.isChecked());
                            items.get(holderCopy.position).setSelected(holderCopy.checkBox.isChecked());
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            view.setBackgroundColor(context.getResources().getColor(R.color.white));
                            break;
                        default:
                            break;
                    }
                    return true;
                }
            });
            holder.checkBox = convertView.findViewById(R.id.report_item_checkbox);
            // CheckBox toggles itself before its click listener runs, so box.isChecked() here is
            // already the new state.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handler.sendEmptyMessage(0);
                    CheckBox box = (CheckBox) view;
                    items.get(holder.position).setSelected(box.isChecked());
                }
            });
            holder.nameText = convertView.findViewById(R.id.report_item_name);

            convertView.setTag(holder);
            holders.add(holder);
        } else {
            holder = (ReportTypeViewHolder) convertView.getTag();
        }
        // a recycled row's listeners act on the position it now shows
        holder.position = position;
        holder.nameText.setText(items.get(position).getCategory());
        // Restores the check state from the model so a reused row never shows the previous item's
        // state. setChecked does not fire the click listener, so binding sends no handler message.
        holder.checkBox.setChecked(items.get(position).isSelected());
        return convertView;
    }

    private class ReportTypeViewHolder {
        LinearLayout root;
        CheckBox checkBox;
        TextView nameText;
        int position;
    }

    /**
     * Ids are added in list order; the result is empty when nothing is selected.
     */
    public List<Integer> getSelectedIds() {
        selectedIds.clear();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isSelected()) {
                selectedIds.add(items.get(i).getReportId());
            }
        }
        return selectedIds;
    }
}
