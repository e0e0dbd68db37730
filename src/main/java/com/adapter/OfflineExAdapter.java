/*
 * Feeds an expandable list of offline map search records: each record is a group and its
 * childCities are the children, and each row is marked with its download state from a parallel
 * list of update elements. Groups with no children (null childCities, or a cityID equal to either
 * constant) are drawn as city rows, and all other groups as province headers. A city row's status
 * comes from HotCityAdapter.getUe4SearchRecord matched against m_dataUpdate. Tapping a row that
 * can still be fetched calls MKOfflineMap.start with its cityID. Both lists are replaced together
 * through updateData, which the constructor also calls.
 */
package com.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.lorvetix.tracker.R;

import java.util.ArrayList;
import java.util.List;

public class OfflineExAdapter extends BaseExpandableListAdapter {
	/**
	 * getChildrenCount compares these against cityID, so records with either id never expand, even
	 * when they carry childCities.
	 */
	public static final int MK_CITY_ID_AOMEN =2911;
	public static final int MK_CITY_ID_HONGKONG =2912;
	private Context m_context =null;
	private List<MKOLSearchRecord> m_dataSr =null;
	private List<MKOLUpdateElement> m_dataUpdate =null;
	private MKOfflineMap m_mKOfflineMap =null;
	public OfflineExAdapter(Context context,List<MKOLSearchRecord> dataSr,List<MKOLUpdateElement> dataUpdate,MKOfflineMap mKOfflineMap) {
		m_context = context;
		this.m_mKOfflineMap =mKOfflineMap;
		updateData(dataSr,dataUpdate);
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return m_dataSr.get(groupPosition).childCities.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Counts the children of every earlier group plus one per group, which keeps ids distinct
		// across groups. With child counts 3 and 2, group 0 gives 1, 2, 3 and group 1 gives 5, 6
		// (3 earlier children plus groupPosition+1 = 2). Each call loops over all earlier groups.
		long childId=0;
		for(int i=0;i<groupPosition;i++)
			childId+=getChildrenCount(i);
		childId+=groupPosition+1;
		childId+=childPosition;
		return childId;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// getGroupView relies on this 0 to draw the group as a downloadable city row instead of a
		// province header.
		if(m_dataSr.get(groupPosition).childCities==null||MK_CITY_ID_AOMEN==m_dataSr.get(groupPosition).cityID || MK_CITY_ID_HONGKONG==m_dataSr.get(groupPosition).cityID)
			return 0;
		else
			return m_dataSr.get(groupPosition).childCities.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return m_dataSr.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return m_dataSr.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		MKOLSearchRecord toLp=m_dataSr.get(groupPosition).childCities.get(childPosition);
		// A null result means the city has no local package yet and is handled by the else branch
		// below.
		MKOLUpdateElement toLpUe=HotCityAdapter.getUe4SearchRecord(toLp, m_dataUpdate);
		LayoutInflater inflater = LayoutInflater.from(m_context);
		View v = inflater.inflate(R.layout.local_map_city_list_city, null);
		TextView tvName = (TextView)v.findViewById(R.id.local_map_city_list_city_name);
		TextView tvStatus = (TextView)v.findViewById(R.id.local_map_city_list_city_status);
		TextView tvSize = (TextView)v.findViewById(R.id.local_map_city_list_city_size);
		ImageView ivDown = (ImageView)v.findViewById(R.id.local_map_city_list_city_download);
		tvName.setText(toLp.cityName);
		if(null!=toLpUe){
			// The updatable or downloaded label is written first, and a status of 1, 2 or 3 below
			// overwrites it, while the click listener set here stays attached. For example, update
			// true with status 1 shows the green downloading text with its ratio, yet a tap still
			// calls start.
			if(toLpUe.update){
				tvStatus.setText(Html.fromHtml("<font color='red'>("+m_context.getString(R.string.str_app_setting_offline_status_updatable)+")</font>"));
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Looks the city up again by position at click time instead of using toLp,
						// so it follows whatever list updateData has installed since the row was
						// built.
						m_mKOfflineMap.start(m_dataSr.get(groupPosition).childCities.get(childPosition).cityID);
					}
				});
			}else{
				tvStatus.setText("("+m_context.getString(R.string.str_app_setting_offline_downloaded)+")");
			}
			// status 1: downloading, 2: waiting, 3: suspended
			if(1==toLpUe.status){
				tvStatus.setText(Html.fromHtml("<font color='green'>"+m_context.getString(R.string.str_app_setting_offline_status_downloading)+"&nbsp&nbsp(" +toLpUe.ratio+ "%)</font>"));
				
			}else if(2==toLpUe.status){
				tvStatus.setText(Html.fromHtml("<font color='green'>"+m_context.getString(R.string.str_app_setting_offline_status_waiting)+"</font>"));
				
			}else if(3==toLpUe.status){
				tvStatus.setText(Html.fromHtml("<font color='red'>"+m_context.getString(R.string.str_app_setting_offline_status_suspended)+"</font>"));
				
			}
			
			// Every city with an update element gets the disabled icon and background, whether or
			// not it is updatable.
			ivDown.setImageResource(R.mipmap.localmap_download_no_padding_disabled);
			v.setBackgroundResource(R.drawable.item_right_preference_disable);
		}else{
			// With no local package, the status text is blank and a tap on the whole row starts
			// the download.
			tvStatus.setText("");
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					m_mKOfflineMap.start(m_dataSr.get(groupPosition).childCities.get(childPosition).cityID);
				}
			});
		}
		tvSize.setText(HotCityAdapter.formatDataSize(toLp.dataSize));
		return v;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(m_context);
		MKOLSearchRecord toAdapter=m_dataSr.get(groupPosition);
		// Childless groups reuse the city layout and the same status rules as getChildView, but
		// start downloads with the group's own cityID.
		if(0==getChildrenCount(groupPosition)){
			MKOLUpdateElement toAdapterUe=HotCityAdapter.getUe4SearchRecord(toAdapter,m_dataUpdate);
			View v = inflater.inflate(R.layout.local_map_city_list_city, null);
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
							m_mKOfflineMap.start(m_dataSr.get(groupPosition).cityID);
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
						m_mKOfflineMap.start(m_dataSr.get(groupPosition).cityID);
					}
				});
			}
			tvSize.setText(HotCityAdapter.formatDataSize(toAdapter.dataSize));
			return v;
		}
		else{
			// The province header has only the name and an arrow that points up while expanded and
			// down while collapsed.
			View v = inflater.inflate(R.layout.local_map_city_list_province, null);
			TextView tvName = (TextView)v.findViewById(R.id.local_map_city_list_city_name);
			ImageView ivPExpand = (ImageView)v.findViewById(R.id.local_map_city_list_province_expand);
			tvName.setText(toAdapter.cityName);
			if(isExpanded)ivPExpand.setImageResource(R.mipmap.icon_arrow_up);
			else ivPExpand.setImageResource(R.mipmap.icon_arrow_down);
			return v;
		}
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Keeps the given list references rather than copies. A null dataSr becomes an empty list, so
	 * getGroupCount returns 0, while a null dataUpdate is stored as null and passed to
	 * HotCityAdapter.getUe4SearchRecord as it is.
	 */
	public void updateData(List<MKOLSearchRecord> dataSr,List<MKOLUpdateElement> dataUpdate) {
		m_dataSr =null;
		m_dataSr=dataSr;
		if(null==dataSr)m_dataSr =new ArrayList<MKOLSearchRecord>();
		m_dataUpdate=dataUpdate;
		notifyDataSetChanged();
	}
	
}
