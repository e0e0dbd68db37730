package com.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Drop-down adapter for CustomSinnper: one centred text row of the given pixel height per string.
 * getItem returns the String itself, which CustomSinnper copies into its text.
 */
public class SinpleSpinnerAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;
    private int itemHeight;

    public SinpleSpinnerAdapter(Context context, List<String> list, int itemHeight) {
        this.context = context;
        this.list = list;
        this.itemHeight = itemHeight;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(context);
            tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            tv.setGravity(Gravity.CENTER);
        }
        tv.setText(list.get(position));
        return tv;
    }
}
