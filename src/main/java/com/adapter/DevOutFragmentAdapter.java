package com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvetix.tracker.R;
import com.util.ExDevice;

import java.util.List;

/**
 * The rows of DevSoonFragmentAdapter for expired devices: the limit date in red.
 */
public class DevOutFragmentAdapter extends DevSoonFragmentAdapter {

    public DevOutFragmentAdapter(Context context, List<ExDevice> devList){
        super(context, devList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        TextView devLimit = (TextView) row.findViewById(R.id.device_expire);
        devLimit.setTextColor(row.getResources().getColor(R.color.red));
        return row;
    }
}
