package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvetix.tracker.R;
import com.util.ExDevice;

import java.util.List;

/**
 * Read-only adapter over the caller's list of expired devices: name, IMEI and limit date per row.
 */
public class DevOutFragmentAdapter extends BaseAdapter {
    private Context context;
    private List<ExDevice> devList;

    public DevOutFragmentAdapter(Context context, List<ExDevice> devList){
        this.context = context;
        this.devList = devList;
    }

    @Override
    public int getCount() {
        return devList.size();
    }

    @Override
    public Object getItem(int i) {
        return devList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder =null;
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.expire_device_list_item,null);
            holder = new ViewHolder();
            holder.devName = (TextView)convertView.findViewById(R.id.device_name);
            holder.devImei = (TextView)convertView.findViewById(R.id.device_imei);
            holder.devLimit = (TextView)convertView.findViewById(R.id.device_expire);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        holder.devName.setText(devList.get(position).getDname());
        holder.devImei.setText(devList.get(position).getDid());
        holder.devLimit.setText(devList.get(position).getLimit());
        holder.devLimit.setTextColor(context.getResources().getColor(R.color.red));
        return convertView;
    }


    class ViewHolder{
        TextView devName, devImei, devLimit;
    }
}
