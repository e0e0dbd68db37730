package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvetix.tracker.R;
import com.util.CarType;

import java.util.List;

/**
 * Grid adapter for the car types: icon, name, and a check mark on the assigned one. The item id is
 * the position, which the car type screen takes as the 0-based type.
 */
public class AssignedCarTypeAdapter extends BaseAdapter {
    private Context context;
    private List<CarType> carTypes;

    public AssignedCarTypeAdapter(Context context, List<CarType> carTypes) {
        this.context = context;
        this.carTypes = carTypes;
    }

    /**
     * Replaces the list and redraws the grid.
     */
    public void updateData(List<CarType> carTypes) {
        this.carTypes = carTypes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return carTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return carTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.assigned_car_type_item, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.car_type_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.car_type_item_name);
            holder.check = (ImageView) convertView.findViewById(R.id.car_type_item_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CarType carType = carTypes.get(position);
        holder.icon.setImageResource(carType.m_iconId);
        holder.name.setText(carType.m_nameId);
        holder.check.setVisibility(carType.m_bAssigned ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    class ViewHolder {
        ImageView icon, check;
        TextView name;
    }
}
