/*
 * Lists the offline map packages already on the device. Each row shows the name, server size, an
 * updatable or newest label, download progress, and a collapsed action bar with download and
 * delete buttons. Rows are recycled through a ViewHolder, so every bind resets each widget it
 * touches. Download and delete clicks call MKOfflineMap and then
 * AppSettingOfflineMap.updateAdapter4Down. getUpdateEnable and getStatusList let the hosting
 * screen pick entries by update flag or by status.
 */
package com.adapter;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.lorvetix.tracker.AppSettingOfflineMap;
import com.lorvetix.tracker.R;

import java.util.ArrayList;
import java.util.List;

public class OfflineUpdateAdapter extends BaseAdapter {
	private final String TAG = OfflineUpdateAdapter.class.getSimpleName();
	
	private List<MKOLUpdateElement> m_data;
	private AppSettingOfflineMap m_context;
	private MKOfflineMap m_mKOfflineMap;
	public OfflineUpdateAdapter(AppSettingOfflineMap context,List<MKOLUpdateElement> list,MKOfflineMap mKOfflineMap) {
		this.m_context = context;
		this.m_mKOfflineMap =mKOfflineMap;
		updateData(list);
	}
	
	/**
	 * Keeps the download button's text colors and background as first inflated. An updatable row
	 * can then restore them after a disabled row has replaced them on the same recycled view.
	 */
	private class ViewHolder{
		public LinearLayout m_llAll;
		public TextView m_cyName;
		public TextView m_cySize;
		public TextView m_cyStatus;
		public ProgressBar m_cyProgressBar;
		public LinearLayout m_llAction;
		public Button m_btnView;
		public Button m_btnDown;
		public Button m_btnDel;
		public ColorStateList m_downTextColors;
		public Drawable m_downBackground;
	}
	
	@Override
	public int getCount() {
		return m_data.size();
	}

	@Override
	public Object getItem(int position) {
		return m_data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(null==convertView){
			convertView = LayoutInflater.from(m_context).inflate(R.layout.local_map_download_list_city, parent, false);
			holder = new ViewHolder();
			holder.m_llAll = (LinearLayout)convertView.findViewById(R.id.local_map_download_list_city_info_all);
			holder.m_cyName = (TextView)convertView.findViewById(R.id.local_map_download_list_city_name);
			holder.m_cySize = (TextView)convertView.findViewById(R.id.local_map_download_list_city_size);
			holder.m_cyStatus = (TextView)convertView.findViewById(R.id.local_map_download_list_city_status);
			holder.m_cyProgressBar= (ProgressBar) convertView.findViewById(R.id.local_map_download_list_city_progress);
			holder.m_llAction = (LinearLayout)convertView.findViewById(R.id.local_map_download_list_city_action_bar);
			holder.m_btnView = (Button)convertView.findViewById(R.id.local_map_download_list_city_view_map);
			holder.m_btnDown = (Button)convertView.findViewById(R.id.local_map_download_list_city_download);
			holder.m_btnDel = (Button)convertView.findViewById(R.id.local_map_download_list_city_delete);
			holder.m_downTextColors = holder.m_btnDown.getTextColors();
			holder.m_downBackground = holder.m_btnDown.getBackground();
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.m_cyName.setText(m_data.get(position).cityName);
		holder.m_cySize.setText(HotCityAdapter.formatDataSize(m_data.get(position).serversize));
		// Both branches set clickability, text color and background, because a recycled view may
		// still carry the other branch's look.
		if(m_data.get(position).update){
			holder.m_cyStatus.setText(Html.fromHtml("<font color='red'>"+m_context.getString(R.string.str_app_setting_offline_status_updatable)+"</font>"));
			holder.m_btnDown.setClickable(true);
			holder.m_btnDown.setTextColor(holder.m_downTextColors);
			holder.m_btnDown.setBackgroundDrawable(holder.m_downBackground);
			holder.m_btnDown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Removes the old package before starting it again for the same cityID. The
					// entry stays in m_data, and notifyDataSetChanged redraws the rows from it.
					m_mKOfflineMap.remove(m_data.get(position).cityID);
					m_mKOfflineMap.start(m_data.get(position).cityID);
					notifyDataSetChanged();
					m_context.updateAdapter4Down();
				}
			});
		}else{
			holder.m_cyStatus.setText(Html.fromHtml("<font color='green'>"+m_context.getString(R.string.str_app_setting_offline_status_newest)+"</font>"));
			holder.m_btnDown.setClickable(false);
			holder.m_btnDown.setTextColor(m_context.getResources().getColor(R.color.gainsboro));
			holder.m_btnDown.setBackgroundResource(R.mipmap.btn_default_normal_disable);
		}
		// Made visible before the status check so that a row hidden by the last branch on an
		// earlier bind shows again. Progress is size out of serversize: serversize 2000 and size
		// 500 fill a quarter of the bar.
		holder.m_cyProgressBar.setVisibility(View.VISIBLE);
		// status 1: downloading, 2: waiting, 3: suspended
		if(1==m_data.get(position).status){
			holder.m_cyStatus.setText(Html.fromHtml("<font color='green'>"+m_context.getString(R.string.str_app_setting_offline_status_downloading)+"</font>"));
			holder.m_cyProgressBar.setMax(m_data.get(position).serversize);
			holder.m_cyProgressBar.setProgress(m_data.get(position).size);
		}else if(2==m_data.get(position).status){
			holder.m_cyStatus.setText(Html.fromHtml("<font color='green'>"+m_context.getString(R.string.str_app_setting_offline_status_waiting)+"</font>"));
			holder.m_cyProgressBar.setMax(m_data.get(position).serversize);
			holder.m_cyProgressBar.setProgress(m_data.get(position).size);
		}else if(3==m_data.get(position).status){
			holder.m_cyStatus.setText(Html.fromHtml("<font color='red'>"+m_context.getString(R.string.str_app_setting_offline_status_suspended)+"</font>"));
			holder.m_cyProgressBar.setMax(m_data.get(position).serversize);
			holder.m_cyProgressBar.setProgress(m_data.get(position).size);
		}else{
			holder.m_cyProgressBar.setVisibility(View.GONE);
		}
		// Every bind collapses the action bar and hides the view-map button, so a recycled row
		// never opens already expanded.
		holder.m_llAction.setVisibility(View.GONE);
		holder.m_btnView.setVisibility(View.GONE);
		holder.m_btnDel.setOnClickListener(v -> {
                // remove reports whether the package was deleted, and the entry is dropped from
                // m_data only on success. m_data is the list handed to updateData, so the caller's
                // list shrinks as well.
                if(m_mKOfflineMap.remove(m_data.get(position).cityID)){
                Toast.makeText(m_context, R.string.str_app_setting_offline_city_action_deleted, Toast.LENGTH_SHORT).show();
                m_data.remove(position);
                notifyDataSetChanged();
                m_context.updateAdapter4Down();
           }else
               Toast.makeText(m_context, R.string.str_app_setting_offline_city_action_can_not_be_deleted, Toast.LENGTH_SHORT).show();
		});
		holder.m_llAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Searches inside the tapped m_llAll view, so the action bar and the arrow must be
				// its descendants in the layout; otherwise the listener throws
				// IllegalStateException.
				LinearLayout subllAction=(LinearLayout)v.findViewById(R.id.local_map_download_list_city_action_bar);
				ImageView subImageView= (ImageView)v.findViewById(R.id.local_map_download_list_city_expand);
				if(null==subllAction){
					throw new IllegalStateException(TAG+" Can't get subllAction from View("+v.getId()+")");
				}
				if(null==subImageView){
					throw new IllegalStateException(TAG+" Can't get subImageView from View("+v.getId()+")");
				}
				// Toggles on actual visibility: the arrow points up while the bar is collapsed and
				// down while it is open.
				if(subllAction.isShown()){
					subllAction.setVisibility(View.GONE);
					subImageView.setImageResource(R.mipmap.icon_arrow_up);
				}else{
					subllAction.setVisibility(View.VISIBLE);
					subImageView.setImageResource(R.mipmap.icon_arrow_down);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * A null list becomes an empty one so that getCount, getUpdateEnable and getStatusList can
	 * iterate it.
	 */
	public void updateData(List<MKOLUpdateElement> list){
		m_data =null;
		m_data = list;
		if(null==m_data)
			m_data =new ArrayList<MKOLUpdateElement>();
		notifyDataSetChanged();
	}
	
	/**
	 * Returns a new list of the entries whose update flag is set, in m_data order. An empty m_data
	 * gives an empty list.
	 */
	public List<MKOLUpdateElement> getUpdateEnable() {
		List<MKOLUpdateElement> toReturn=new ArrayList<MKOLUpdateElement>();
		for(int i=0;i<m_data.size();i++){
			if(m_data.get(i).update)toReturn.add(m_data.get(i));
		}
		return toReturn;
	}
	
	/**
	 * Collects the entries whose status equals the argument into a new list, using the same status
	 * codes as getView.
	 */
	public List<MKOLUpdateElement> getStatusList(int status) {
		List<MKOLUpdateElement> toReturn=new ArrayList<MKOLUpdateElement>();
		for(int i=0;i<m_data.size();i++){
			if(status==m_data.get(i).status)toReturn.add(m_data.get(i));
		}
		return toReturn;
	}

}
