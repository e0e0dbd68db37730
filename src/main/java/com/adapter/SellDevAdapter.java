/*
 * Lists SoldDev records with a check box on every row and keeps a parallel list of marks that the
 * hosting fragment reads through getBooleans. setOrderList appends records with null marks.
 * getView turns a null mark into false on first bind, draws the check image and fills name, model,
 * IMEI, time, order number, sale time and buyer. A row tap and every bind both call showChanges on
 * the fragment, which must be an UnsoldDeviceFragment or the cast fails.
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
import com.quarevex.UnsoldDeviceFragment;
import com.taltarex.contxt;
import com.util.SoldDev;
import com.util.timeConversion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SellDevAdapter extends BaseAdapter {
    /**
     * Parallel to soldDevs: mark i is for record i, and both lists are grown and cleared together.
     */
    private List<Boolean> booleans = new ArrayList<>();
    private List<SoldDev> soldDevs = new ArrayList<>();
    private Fragment fragment;
    private timeConversion m_tCov;
    private Context context;

    public List<Boolean> getBooleans() {
        return booleans;
    }

    /**
     * The fragment given here is cast to UnsoldDeviceFragment in getView and in the row listener.
     */
    public SellDevAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
        m_tCov = new timeConversion();
    }

    public void setOrderList(List<SoldDev> soldDevsList) {
        // Appends; e.g. loading 4 records onto 6 leaves 10 rows, and the last 4 marks stay null
        // until bound.
        this.soldDevs.addAll(soldDevsList);
        this.booleans.addAll(new ArrayList<Boolean>(Arrays.asList(new Boolean[soldDevsList.size()])));
        this.notifyDataSetChanged();
    }

    /**
     * true 全部选中，false 全部取消
     *
     * @param isSelected
     */
    public void SelectAll(boolean isSelected) {
        // Overwrites every mark, then refreshes so each visible row redraws its check image.
        for (int i = 0; i < booleans.size(); i++) {
            booleans.set(i, isSelected);
        }
        this.notifyDataSetChanged();
    }

    public List<SoldDev> getOrderList() {
        return soldDevs;
    }

    /**
     * Does not call notifyDataSetChanged; the caller refreshes after reloading.
     */
    public void clearList() {
        booleans.clear();
        soldDevs.clear();
    }

    @Override
    public int getCount() {
        return soldDevs.size();
    }

    @Override
    public Object getItem(int position) {
        return soldDevs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.sell_info_item_adapter, null);
            holder = new ViewHolder();
            holder.dev_name = (TextView) convertView.findViewById(R.id.dev_name);
            holder.dev_model = (TextView) convertView.findViewById(R.id.dev_model);
            holder.dev_imei = (TextView) convertView.findViewById(R.id.dev_imei);
            holder.dev_time = (TextView) convertView.findViewById(R.id.expiration_time);
            holder.dev_sell_target = (TextView) convertView.findViewById(R.id.sell_target);
            holder.dev_order_num = (TextView) convertView.findViewById(R.id.order_num);
            holder.dev_sold_time = (TextView) convertView.findViewById(R.id.sold_time);
            holder.select = (LinearLayout) convertView.findViewById(R.id.select_lrt);

            // Added only when a view is inflated; the position comes from the select_lrt tag,
            // which every bind rewrites, so the listener follows whichever row a recycled view
            // currently shows. After binding a mark is never null, so a tap swaps false and true.
            convertView.setOnClickListener(v -> {
                int position1 = (int) v.findViewById(R.id.select_lrt).getTag();
                if (booleans.get(position1) != null && booleans.get(position1)) {
                    ((ImageView) v.findViewById(R.id.select)).setImageResource(R.mipmap.unselected_min);
                } else {
                    ((ImageView) v.findViewById(R.id.select)).setImageResource(R.mipmap.checked_min);
                }
                booleans.set(position1, booleans.get(position1) != null && !booleans.get(position1));
                ((UnsoldDeviceFragment) fragment).showChanges();
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (booleans.get(position) == null) {
            booleans.set(position, false);
        }

        holder.select.setTag(position);
        // There is no show flag here, so the selector is visible on every row.
        holder.select.setVisibility(View.VISIBLE);

        // The null check above has already made this mark non-null, so unboxing it cannot fail.
        if (!booleans.get(position)) {
            ((ImageView) holder.select.findViewById(R.id.select)).setImageResource(R.mipmap.unselected_min);
        } else {
            ((ImageView) holder.select.findViewById(R.id.select)).setImageResource(R.mipmap.checked_min);
        }
        ((UnsoldDeviceFragment) fragment).showChanges();

        SoldDev soldDev = soldDevs.get(position);


        // The buyer column shows the operand when contxt.isPatternMatch finds it matches the
        // email-address pattern, and shows the topid otherwise.
        holder.dev_sell_target.setText(contxt.isPatternMatch(soldDev.getOperand(), "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?") ? soldDev.getOperand() : soldDev.getTopid());
        holder.dev_order_num.setText(soldDev.getOrderid());
        holder.dev_sold_time.setText(soldDev.getTradetime());
        holder.dev_name.setText(soldDev.getDname());
        holder.dev_model.setText(soldDev.getPname());
        holder.dev_imei.setText(soldDev.getImei());
        holder.dev_time.setText(soldDev.getUtime());


        return convertView;
    }

    class ViewHolder {
        TextView dev_name, dev_model, dev_imei, dev_time, dev_sell_target, dev_sold_time, dev_order_num;
        LinearLayout select;
    }
}
