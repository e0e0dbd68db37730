/*
 * Shows FlSim entries, one row per item, with the did and sim values. The adapter keeps the very
 * list passed to its constructor rather than a copy, so changes the caller makes to that list
 * appear after notifyDataSetChanged.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvetix.tracker.R;
import com.util.FlSim;

import java.util.List;

public class SimOutFragmentAdapter extends BaseAdapter {
    private Context context;
    private List<FlSim> simList;

    public SimOutFragmentAdapter(Context context, List<FlSim> simList){
        this.context = context;
        this.simList = simList;
    }

    @Override
    public int getCount() {
        return simList.size();
    }

    @Override
    public Object getItem(int i) {
        return simList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder =null;
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.expire_sim_list_item_out,null);
            holder = new ViewHolder();
            holder.devImei = (TextView)convertView.findViewById(R.id.devImei);
            holder.devPhone = (TextView)convertView.findViewById(R.id.devPhone);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // The divider line is hidden only on the first row. Both branches are needed because a
        // recycled view may come from a row where it was hidden.
        if(position == 0){
            convertView.findViewById(R.id.straight_line).setVisibility(View.GONE);
        }else{
            convertView.findViewById(R.id.straight_line).setVisibility(View.VISIBLE);
        }
        // Each value is read from the shared list at bind time, so the row shows the list's
        // current content.
        holder.devImei.setText(simList.get(position).getDid());
        holder.devPhone.setText(simList.get(position).getSim());
        return convertView;
    }


    class ViewHolder{
        TextView devImei, devPhone;
    }
}
