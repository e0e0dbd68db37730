/*
 * Feeds a list view with device rows showing index, IMEI, model, name, online state and sale
 * state, and keeps a parallel list of selection marks. setDevices appends items and marks
 * together, and resetDevices clears both. No click listener is set here, so marks change only
 * through SelectAll, setShow or callers writing into the list that getBooleans returns. getView
 * only draws the marks, and only while show is on.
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

import com.lorvetix.tracker.R;
import com.util.Device;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SalerDeviceAdapter extends BaseAdapter {
    private List<Device>devices = new ArrayList<>();
    /**
     * Mark i belongs to devices item i; entries start null and become false when their row is
     * first bound.
     */
    private List<Boolean>booleans = new ArrayList<>();
    private boolean show;
    private Context context;

	public SalerDeviceAdapter(Context context){
		this.context = context;
	}

    public List<Boolean> getBooleans() {
        return booleans;
    }

    public boolean isShow() {
        return show;
    }

    /**
     * Switching selection off replaces all marks with nulls, one per device, rather than with
     * false; getView turns each into false later. No refresh is triggered here.
     */
    public void setShow(boolean show) {
        if (!show){
            booleans.clear();
            booleans.addAll(new ArrayList<Boolean>(Arrays.asList(new Boolean[devices.size()])));
        }
        this.show = show;
    }

    public void setDevices(List<Device>devList){
        // Appends to what is already held; call resetDevices first to load a new list without
        // keeping the old rows.
        devices.addAll(devList);
        booleans.addAll(new ArrayList<Boolean>(Arrays.asList(new Boolean[devList.size()])));
        this.notifyDataSetChanged();
    }

    /**
     * true 全部选中，false 全部取消
     * @param isSelected
     */
    public void SelectAll(boolean isSelected){
        for(int i=0;i<booleans.size();i++){
            booleans.set(i, isSelected);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Clears without notifying, so the list view keeps its old count until the next
     * notifyDataSetChanged.
     */
    public void resetDevices(){
        booleans.clear();
        devices.clear();
    }

	@Override
	public int getCount() {
		return devices == null ? 0 : devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.saler_device_list, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

        // A null mark, from setDevices or setShow(false), becomes false here before it is read
        // below.
        if (booleans.get(position) == null) {
            booleans.set(position,false);
        }
        viewHolder.select.setTag(position);
        viewHolder.select.setVisibility(show ? View.VISIBLE : View.GONE);


        if (!show){
            ((ImageView)viewHolder.select.findViewById(R.id.select)).setImageResource(R.mipmap.unselected_min);
        }else{
            if (booleans.get(position) == null ||!booleans.get(position)){
                ((ImageView)viewHolder.select.findViewById(R.id.select)).setImageResource(R.mipmap.unselected_min);
            }else{
                ((ImageView)viewHolder.select.findViewById(R.id.select)).setImageResource(R.mipmap.checked_min);
            }
        }

        Device device = devices.get(position);

		viewHolder.tv_imei.setText(device.getDid());
		viewHolder.tv_mde.setText(device.getModel());
		// With data, a sta of "1" reads online and any other value reads offline; without data the
		// no-record text is shown whatever sta holds.
		viewHolder.tv_sta.setText(device.isHasData()? ("1".equals(device.getSta())? context.getString(R.string.str_global_online):context.getString(R.string.str_global_offline)):context.getString(R.string.str_app_opt_examination_has_none_record));
        // Blue only when the device has data and sta is "1"; every other case, including no data,
        // is red.
        viewHolder.tv_sta.setTextColor(("1".equals(device.getSta())  && device.isHasData())?context.getResources().getColor(R.color.color_blue):context.getResources().getColor(R.color.color_red));
		viewHolder.tv_pay.setTextColor("unsale".equals(device.getPay())?context.getResources().getColor(R.color.color_black):context.getResources().getColor(R.color.actionbar_color));
		// A pay value of "unsale" picks the unsold label; any other value, null included, picks
		// the sold label.
		viewHolder.tv_pay.setText("unsale".equals(device.getPay())?context.getString(R.string.str_global_unsale):context.getString(R.string.str_global_sale));
		viewHolder.tv_pay.setTextColor("unsale".equals(device.getPay()) ? context.getResources().getColor(R.color.black):context.getResources().getColor(R.color.color_usr_list_text_highlight));
        // Rows are numbered from 1, so position 0 shows "1".
        viewHolder.tv_idx.setText(""+(position+1));
        viewHolder.tv_name.setText(device.getDname());
		return convertView;
	}
	private class ViewHolder{
		LinearLayout select;
		TextView tv_imei,//IMEI
					tv_mde,//MODEL
					tv_sta,//STA
					tv_pay,//PAY
		            tv_idx,//序号
                    tv_name;//终端名称

		/**
		 * Looks up each child once when the row is inflated; recycled rows reach these references
		 * again through the view tag.
		 */
		ViewHolder(View v){

			select = (LinearLayout) v.findViewById(R.id.select_lrt);
			tv_imei = (TextView) v.findViewById(R.id.text_imei);
			tv_pay = (TextView) v.findViewById(R.id.text_pay);
			tv_sta = (TextView) v.findViewById(R.id.text_sta);
			tv_idx = (TextView)v.findViewById(R.id.text_index);
			tv_mde = (TextView)v.findViewById(R.id.text_model);
            tv_name = (TextView)v.findViewById(R.id.text_devName);
		}
		
	}
}
