/*
 * Shows a list of Order records. Each row gives the order id, the trade time converted through
 * timeConversion.parseSvrTime2Locale, the operand, and a label chosen from the behavior string.
 * setOrderList appends to the held list rather than replacing it, so callers empty it with
 * clearList first to show a fresh set. Rows are recycled through ViewHolder tags.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvetix.tracker.R;
import com.util.Order;
import com.util.timeConversion;

import java.util.ArrayList;
import java.util.List;

public class OrderAdapter extends BaseAdapter {
    private Context context;
    private List<Order> orderList = new ArrayList<>();
    class ViewHolder {
        TextView order_number;
        TextView order_time;
        TextView sell_target;
        TextView order_type;
    }

    private timeConversion m_tCov;
    /**
     * Appends after the existing entries and then refreshes. Passing the same orders twice shows
     * them twice.
     */
    public void setOrderList(List<Order> orderLists){
        orderList.addAll(orderLists);
        notifyDataSetChanged();
    }
    
    public OrderAdapter(Context context){
        this.context = context;
        m_tCov = new timeConversion();
    }

    /**
     * Returns the held list itself, so the caller's changes show up at the next refresh.
     */
    public List<Order> getOrderList(){
        return orderList;
    }
    /**
     * Empties the list without notifying observers. The old rows stay on screen until the next
     * notifyDataSetChanged, such as the one in setOrderList.
     */
    public void clearList(){
        orderList.clear();
    }

    public int getCount() {
        return orderList.size();
    }

    public Object getItem(int i) {
        return orderList.get(i);
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.order_item_adapter, null);
            holder = new ViewHolder();
            holder.order_number = (TextView) view.findViewById(R.id.order_number);
            holder.order_time = (TextView) view.findViewById(R.id.order_time);
            holder.sell_target = (TextView) view.findViewById(R.id.sell_target);
            holder.order_type = (TextView) view.findViewById(R.id.order_type);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Order order = orderList.get(position);
        holder.order_number.setText(order.getOrderid());
        holder.order_time.setText(m_tCov.parseSvrTime2Locale( order.getTradetime(), ""));
        holder.sell_target.setText(order.getOperand());
        holder.order_type.setText(getOrderType(order.getBehavior()));

        return view;
    }
    /**
     * Maps the behavior "uptime" and "revoke" to their own labels, and any other value, including
     * an empty string, to the sale label. A null behavior throws NullPointerException at equals.
     */
    private String getOrderType(String order_type){
        if(order_type.equals("uptime")){
            return context.getString(R.string.app_item_behavior_update_time);
        }else if(order_type.equals("revoke")){
            return context.getString(R.string.app_item_behavior_revoke);
        }
        return context.getString(R.string.app_item_behavior_sale);
    }
}
