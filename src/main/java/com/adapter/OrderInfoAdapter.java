/*
 * Feeds a list view with order rows and keeps a parallel list of per-row check marks that other
 * code reads through getBooleans. Each setOrderList call appends items plus the same number of
 * null marks. getView turns a null mark into false the first time its row is bound, draws the
 * selector only while show is on, and fills the text fields. Tapping a row flips its mark and
 * calls showChanges on the adapter's context, so that context must be an AppOrderDetails or the
 * cast fails.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvetix.tracker.AppOrderDetails;
import com.lorvetix.tracker.R;
import com.util.OrderInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OrderInfoAdapter extends BaseAdapter{
    /**
     * Mark i belongs to orderInfoList item i; both lists are grown and cleared together, so their
     * sizes stay equal.
     */
    private List<Boolean> booleans = new ArrayList<>();
    private boolean show;//是否可以选择
    private List<OrderInfo> orderInfoList = new ArrayList<>();

    private Context context;

    public List<Boolean> getBooleans() {
        return booleans;
    }

    public OrderInfoAdapter(Context context) {
        this.context = context;
    }

    public boolean isShow() {
        return show;
    }

    /**
     * Turning selection off resets every mark to false but does not refresh the list; the
     * selectors disappear on the next redraw.
     */
    public void setShow(boolean show) {
        if(!show){
            for(int i=0;i<booleans.size();i++){
                booleans.set(i, false);
            }
        }
        this.show = show;
    }

    public void setOrderList(List<OrderInfo> orderInfoList) {
        // Appends rather than replaces, so call clearList first to show a fresh set; e.g. adding 3
        // orders to 2 gives 5 rows whose last 3 marks are null until bound.
        this.orderInfoList.addAll(orderInfoList);
        this.booleans.addAll(new ArrayList<Boolean>(Arrays.asList(new Boolean[orderInfoList.size()])));
        this.notifyDataSetChanged();
    }

    /**
     * true 全部选中，false 全部取消
     * @param isSelected
     */
    public void SelectAll(boolean isSelected){
        // Sets every mark to the same value, then refreshes so each visible check image is
        // redrawn; on an empty list it only refreshes.
        for(int i=0;i<booleans.size();i++){
            booleans.set(i, isSelected);
        }
        this.notifyDataSetChanged();
    }

    public List<OrderInfo> getOrderList() {
        return orderInfoList;
    }

    /**
     * Empties both lists without notifying the view, so the caller must refresh or load new data
     * afterwards.
     */
    public void clearList(){
        orderInfoList.clear();
        booleans.clear();
    }

    @Override
    public int getCount() {
        return orderInfoList.size();
    }

    @Override
    public Object getItem(int i) {
        return orderInfoList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.order_info_item_adapter, null);
            holder = new ViewHolder();

            TextView tv = (TextView) convertView.findViewById(R.id.time_vla);
            tv.setText(context.getString(R.string.saler_str_user_expire_time));
            holder.dev_name = (TextView)convertView.findViewById(R.id.dev_name);
            holder.dev_model = (TextView)convertView.findViewById(R.id.dev_model);
            holder.dev_imei = (TextView)convertView.findViewById(R.id.dev_imei);
            holder.dev_time = (TextView)convertView.findViewById(R.id.expiration_time);
            holder.select = (LinearLayout)convertView.findViewById(R.id.select_lrt);

           // Added only when a view is inflated; it reads the position from the tag that each bind
           // writes on select_lrt, so a recycled view toggles the row it now shows. By then
           // getView has replaced null with false, so a tap turns false into true and true into
           // false, and the image is switched before the mark is stored.
           convertView.setOnClickListener(v -> {
               int position1 = (int)v.findViewById(R.id.select_lrt).getTag();
               if (booleans.get(position1) != null && booleans.get(position1)){
                   ((ImageView)v.findViewById(R.id.select)).setImageResource(R.mipmap.unselected_min);
               }else{
                   ((ImageView)v.findViewById(R.id.select)).setImageResource(R.mipmap.checked_min);
               }
               booleans.set(position1, booleans.get(position1) != null && !booleans.get(position1));
               ((AppOrderDetails)context).showChanges();
           });
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Marks appended by setOrderList stay null until their row is first bound.
        if (booleans.get(position) == null) {
            booleans.set(position,false);
        }

        holder.select.setTag(position);
        holder.select.setVisibility(show ? View.VISIBLE : View.GONE);

        if (!show){
            ((ImageView)holder.select.findViewById(R.id.select)).setImageResource(R.mipmap.unselected_min);
        }else{

            // Each bind made while selection is on also calls showChanges, so the host is told on
            // every redraw as well as on taps.
            if (booleans.get(position) == null ||!booleans.get(position)){
                ((ImageView)holder.select.findViewById(R.id.select)).setImageResource(R.mipmap.unselected_min);
            }else{
                ((ImageView)holder.select.findViewById(R.id.select)).setImageResource(R.mipmap.checked_min);
            }
            ((AppOrderDetails)context).showChanges();
        }

        OrderInfo orderInfo = orderInfoList.get(position);

        holder.dev_name.setText(orderInfo.getDname());
        holder.dev_model.setText(orderInfo.getPname());
        holder.dev_imei.setText(orderInfo.getDid());
        holder.dev_time.setText(orderInfo.getUpdateVal());

        return convertView;
    }

    class ViewHolder{
        TextView dev_name,dev_model, dev_imei, dev_time;
        LinearLayout select;
    }
}
