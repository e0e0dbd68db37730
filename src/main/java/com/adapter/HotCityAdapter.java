package com.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.lorvetix.tracker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List of hot cities of the offline map, one city row each, with the same status and click rules as
 * the city rows of OfflineExAdapter.
 */
public class HotCityAdapter extends BaseAdapter {
	private Context m_context =null;
	private List<MKOLSearchRecord> m_dataSr =null;
	private List<MKOLUpdateElement> m_dataUpdate =null;
	private MKOfflineMap m_mKOfflineMap =null;
	public HotCityAdapter(Context context,List<MKOLSearchRecord> dataSr,List<MKOLUpdateElement> dataUpdate,MKOfflineMap mKOfflineMap) {
		m_context = context;
		this.m_mKOfflineMap =mKOfflineMap;
		updateDate(dataSr,dataUpdate);
	}

	@Override
	public int getCount() {
		return m_dataSr.size();
	}

	@Override
	public Object getItem(int position) {
		return m_dataSr.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MKOLSearchRecord toAdapter=m_dataSr.get(position);
		MKOLUpdateElement toAdapterUe=getUe4SearchRecord(toAdapter,m_dataUpdate);
		View v = LayoutInflater.from(m_context).inflate(R.layout.local_map_city_list_city, null);
		TextView tvName = (TextView)v.findViewById(R.id.local_map_city_list_city_name);
		TextView tvStatus = (TextView)v.findViewById(R.id.local_map_city_list_city_status);
		TextView tvSize = (TextView)v.findViewById(R.id.local_map_city_list_city_size);
		ImageView ivDown = (ImageView)v.findViewById(R.id.local_map_city_list_city_download);
		tvName.setText(toAdapter.cityName);
		if(null!=toAdapterUe){
			if(toAdapterUe.update){
				tvStatus.setText(Html.fromHtml("<font color='red'>("+m_context.getString(R.string.str_app_setting_offline_status_updatable)+")</font>"));
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						m_mKOfflineMap.start(m_dataSr.get(position).cityID);
					}
				});
			}else{
				tvStatus.setText("("+m_context.getString(R.string.str_app_setting_offline_downloaded)+")");
			}
			// status 1: downloading, 2: waiting, 3: suspended
			if(1==toAdapterUe.status){
				tvStatus.setText(Html.fromHtml("<font color='green'>"+m_context.getString(R.string.str_app_setting_offline_status_downloading)+"&nbsp&nbsp(" +toAdapterUe.ratio+ "%)</font>"));
			}else if(2==toAdapterUe.status){
				tvStatus.setText(Html.fromHtml("<font color='green'>"+m_context.getString(R.string.str_app_setting_offline_status_waiting)+"</font>"));
			}else if(3==toAdapterUe.status){
				tvStatus.setText(Html.fromHtml("<font color='red'>"+m_context.getString(R.string.str_app_setting_offline_status_suspended)+"</font>"));
			}
			ivDown.setImageResource(R.mipmap.localmap_download_no_padding_disabled);
			v.setBackgroundResource(R.drawable.item_right_preference_disable);
		}else{
			tvStatus.setText("");
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					m_mKOfflineMap.start(m_dataSr.get(position).cityID);
				}
			});
		}
		tvSize.setText(formatDataSize(toAdapter.dataSize));
		return v;
	}

	/**
	 * A null record list becomes an empty list. dataUpdate is stored as given.
	 */
	public void updateDate(List<MKOLSearchRecord> dataSr,List<MKOLUpdateElement> dataUpdate) {
		m_dataSr=dataSr;
		if(null==dataSr)m_dataSr =new ArrayList<MKOLSearchRecord>();
		m_dataUpdate=dataUpdate;
		notifyDataSetChanged();
	}

	/**
	 * Bytes as text: under 1 MB in whole KB ("512K"), else in MB with one decimal ("4.2M").
	 */
	public static String formatDataSize(long size) {
		if(size<1024*1024)
			return String.format("%dK", size/1024);
		return String.format("%.1fM", size/(1024*1024.0));
	}

	/**
	 * The update element of the same city as record, or null when the city has none (or either is null).
	 */
	public static MKOLUpdateElement getUe4SearchRecord(MKOLSearchRecord record,List<MKOLUpdateElement> dataUpdate) {
		if(null==record||null==dataUpdate)return null;
		for(int i=0;i<dataUpdate.size();i++){
			if(dataUpdate.get(i).cityID==record.cityID)return dataUpdate.get(i);
		}
		return null;
	}
}
