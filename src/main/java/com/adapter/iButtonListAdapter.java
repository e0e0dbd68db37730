package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvetix.tracker.AppiButtonActivity;
import com.lorvetix.tracker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * iButton ID list with a selection mark per row in delete mode. booleans holds one flag per row at
 * the same index and is rebuilt, all false, by every addList.
 */
public class iButtonListAdapter extends BaseAdapter {
    private Context context;
    private List<String> devList = new ArrayList<>();
    private boolean[] booleans = new boolean[0];
    private boolean show;//是否可以选择

    /**
     * context must be an AppiButtonActivity, because a row tap calls its showChanges.
     */
    public iButtonListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows with a copy of the list and clears the selection.
     */
    public void addList(List<String> list) {
        devList = new ArrayList<>(list);
        booleans = new boolean[devList.size()];
        notifyDataSetChanged();
    }

    public List<String> getDevList() {
        return devList;
    }

    public boolean[] getBooleans() {
        return booleans;
    }

    /**
     * Turns delete mode on or off; off clears the selection. The caller refreshes the list.
     */
    public void isShow(boolean show) {
        this.show = show;
        if (!show) {
            booleans = new boolean[devList.size()];
        }
    }

    /**
     * true 全部选中，false 全部取消
     */
    public void SelectAll(boolean isSelected) {
        for (int i = 0; i < booleans.length; i++) {
            booleans[i] = isSelected;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devList.size();
    }

    @Override
    public Object getItem(int position) {
        return devList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ibutton_list_item, null);
            holder = new ViewHolder();
            holder.id = (TextView) convertView.findViewById(R.id.ibutton_item_id);
            holder.select = (ImageView) convertView.findViewById(R.id.ibutton_item_select);
            // The row index comes from the select view's tag, which every bind rewrites.
            convertView.setOnClickListener(v -> {
                if (!show) return;
                int pos = (int) v.findViewById(R.id.ibutton_item_select).getTag();
                booleans[pos] = !booleans[pos];
                notifyDataSetChanged();
                ((AppiButtonActivity) context).showChanges();
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.select.setTag(position);
        holder.select.setVisibility(show ? View.VISIBLE : View.GONE);
        holder.select.setImageResource(booleans[position] ? R.mipmap.checked_min : R.mipmap.unselected_min);
        holder.id.setText(devList.get(position));
        return convertView;
    }

    class ViewHolder {
        TextView id;
        ImageView select;
    }
}
