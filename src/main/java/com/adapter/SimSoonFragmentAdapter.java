/*
 * Shows FlSim entries, one row per item, with the did, the sim value and the remaining traffic in
 * red. The adapter keeps the caller's list itself rather than a copy, and getFlow works out the
 * traffic figure each time a row is drawn.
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

public class SimSoonFragmentAdapter extends BaseAdapter {
    private Context context;
    private List<FlSim> simList;

    public SimSoonFragmentAdapter(Context context, List<FlSim> simList){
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder =null;
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.expire_sim_list_item_soon,null);
            holder = new ViewHolder();
            holder.devImei = (TextView)convertView.findViewById(R.id.devImei);
            holder.devPhone = (TextView)convertView.findViewById(R.id.devPhone);
            holder.devflow = (TextView)convertView.findViewById(R.id.devflow);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // The divider is hidden only on the first row. The else branch restores it on recycled
        // views that last showed position 0.
        if(position == 0){
            convertView.findViewById(R.id.straight_line).setVisibility(View.GONE);
        }else{
            convertView.findViewById(R.id.straight_line).setVisibility(View.VISIBLE);
        }
        holder.devImei.setText(simList.get(position).getDid());
        holder.devPhone.setText(simList.get(position).getSim());
        // The remaining traffic is printed as a double with M appended; e.g. a total of 100 and
        // used of 30.5 give "69.5M", and a whole result still shows its decimal, as in "70.0M".
        holder.devflow.setText(getFlow(simList.get(position))+"M");
        holder.devflow.setTextColor(context.getResources().getColor(R.color.red));
        return convertView;
    }
    /**
     * Subtracts the used amount from the total; when used exceeds total the result is negative and
     * is shown as it is.
     */
    private double getFlow(FlSim flow ){
        return Double.valueOf(flow.getTotalgprs()) - Double.valueOf(flow.getUsedgprs());
    }


    class ViewHolder{
        TextView devImei, devPhone, devflow;
    }
}
