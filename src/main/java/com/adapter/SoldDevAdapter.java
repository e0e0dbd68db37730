/*
 * Lists UnsoldDev records with a check box on every row and keeps a parallel list of marks that
 * callers read through getBooleans. setOrderList appends records together with null marks. getView
 * turns a null mark into false on first bind, draws the check image and fills name, model, IMEI
 * and pttime. A row tap and every bind both call showChanges on the fragment, which must be a
 * SellDeviceFragment for the cast to succeed.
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

import androidx.fragment.app.Fragment;

import com.lorvetix.tracker.R;
import com.quarevex.SellDeviceFragment;
import com.util.UnsoldDev;
import com.util.timeConversion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SoldDevAdapter extends BaseAdapter {
    /**
     * Mark i belongs to soldDevs item i; both lists are appended to and cleared together.
     */
    private List<Boolean> booleans = new ArrayList<>();
    private Context context;
    private Fragment fragment;
    private timeConversion m_tCov;
    private List<UnsoldDev> soldDevs = new ArrayList<>();

    public List<Boolean> getBooleans() {
        return booleans;
    }

    public SoldDevAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        m_tCov = new timeConversion();
    }

    /**
     * Appends rather than replaces; the new marks are null until their rows are first bound.
     */
    public void setOrderList(List<UnsoldDev> unsoldDevsList) {
        this.soldDevs.addAll(unsoldDevsList);
        this.booleans.addAll(new ArrayList<Boolean>(Arrays.asList(new Boolean[unsoldDevsList.size()])));
        this.notifyDataSetChanged();
    }

    /**
     * Sets every mark, then refreshes so each visible check image is redrawn; on an empty list it
     * only refreshes.
     */
    public void SelectAll(boolean isSelected) {
        for (int i = 0; i < booleans.size(); i++) {
            booleans.set(i, isSelected);
        }
        this.notifyDataSetChanged();
    }

    public List<UnsoldDev> getOrderList() {
        return soldDevs;
    }

    /**
     * Does not notify the view; the caller must refresh after clearing.
     */
    public void clearList() {
        booleans.clear();
        soldDevs.clear();
    }

    public int getCount() {
        return soldDevs.size();
    }

    public Object getItem(int position) {
        return soldDevs.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // Rows use the order_info_item_adapter layout and are filled from UnsoldDev getters
            // below.
            convertView = LayoutInflater.from(context).inflate(R.layout.order_info_item_adapter, null);
            holder = new ViewHolder();
            holder.dev_name = (TextView) convertView.findViewById(R.id.dev_name);
            holder.dev_model = (TextView) convertView.findViewById(R.id.dev_model);
            holder.dev_imei = (TextView) convertView.findViewById(R.id.dev_imei);
            holder.dev_time = (TextView) convertView.findViewById(R.id.expiration_time);
            holder.select = (LinearLayout) convertView.findViewById(R.id.select_lrt);

            // Added once per inflated view; the position is read from the select_lrt tag that each
            // bind rewrites, so recycled views toggle the right mark. Binding has already turned
            // null into false, so a tap swaps false and true.
            convertView.setOnClickListener(v -> {
                int position1 = (int) v.findViewById(R.id.select_lrt).getTag();
                if (booleans.get(position1) != null && booleans.get(position1)) {
                    ((ImageView) v.findViewById(R.id.select)).setImageResource(R.mipmap.unselected_min);
                } else {
                    ((ImageView) v.findViewById(R.id.select)).setImageResource(R.mipmap.checked_min);
                }
                booleans.set(position1, booleans.get(position1) != null && !booleans.get(position1));
                ((SellDeviceFragment) fragment).showChanges();
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (booleans.get(position) == null) {
            booleans.set(position, false);
        }

        holder.select.setTag(position);
        holder.select.setVisibility(View.VISIBLE);

        // The mark cannot be null here because the check above has just replaced null with false.
        if (!booleans.get(position)) {
            ((ImageView) holder.select.findViewById(R.id.select)).setImageResource(R.mipmap.unselected_min);
        } else {
            ((ImageView) holder.select.findViewById(R.id.select)).setImageResource(R.mipmap.checked_min);
        }
        ((SellDeviceFragment) fragment).showChanges();

        UnsoldDev soldDev = soldDevs.get(position);

        holder.dev_name.setText(soldDev.getDname());
        holder.dev_model.setText(soldDev.getPname());
        holder.dev_imei.setText(soldDev.getImei());
        holder.dev_time.setText(soldDev.getPttime());

        return convertView;
    }

    class ViewHolder {
        TextView dev_name, dev_model, dev_imei, dev_time;
        LinearLayout select;
    }
}
