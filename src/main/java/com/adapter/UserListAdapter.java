/*
 * Shows SubuserMessage entries as rows with the uid, a device count from getSum and an
 * account-type label. The adapter owns its list: the constructor and setUserNames copy the
 * caller's entries into it, so later edits to the caller's list are not seen until setUserNames is
 * called again. That call also triggers a redraw. getUserType maps each entry's power field to a
 * string resource for the label.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvetix.tracker.R;
import com.util.SubuserMessage;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {
    /**
     * Never reassigned, only cleared and refilled, so getCount and getView always read this one
     * list.
     */
    private List<SubuserMessage> userNames = new ArrayList<>();

    public void setUserNames(List<SubuserMessage> userNames) {
        this.userNames.clear();
        this.userNames.addAll(userNames);
        notifyDataSetChanged();
    }

    private Context context;

    /**
     * The context is needed later for inflation and for the label strings in getUserType.
     */
    public UserListAdapter(Context context, List<SubuserMessage> userNames) {
        this.userNames.clear();
        this.userNames.addAll(userNames);

        this.context = context;
    }

    @Override
    public int getCount() {
        return userNames.size();
    }

    @Override
    public Object getItem(int position) {
        return userNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        com.adapter.UserListAdapter.ViewHolder viewHolder;
        // Rows are inflated without a parent, and recycled rows reuse the holder stored in their
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.app_dev_user_name, null);
            viewHolder = new com.adapter.UserListAdapter.ViewHolder();
            viewHolder.userName = (TextView) convertView.findViewById(R.id.userName);
            viewHolder.devCount = (TextView) convertView.findViewById(R.id.dev_count);
            viewHolder.userType = (TextView) convertView.findViewById(R.id.user_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.userName.setText(userNames.get(position).getUid());
        // Appending an empty string turns the sum into text before it is set.
        viewHolder.devCount.setText(userNames.get(position).getSum()+ "");
        viewHolder.userType.setText(getUserType(position));

        return convertView;
    }

    class ViewHolder {
        TextView userName;
        TextView devCount;
        TextView userType;
    }

    /**
     * Example: power "group" gives the bloc_account string, "agency" the admin_account string, and
     * any other value, such as "user", the individual_account string.
     */
    public String getUserType(int position) {
        String power=userNames.get(position).getPower();
        switch (power) {
            case "group":
                return context.getString(R.string.bloc_account);
            case "agency":
                return context.getString(R.string.admin_account);
            default:
                return context.getString(R.string.individual_account);
        }
    }
}
