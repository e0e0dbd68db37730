/*
 * Shows one row per trackerUsrGroup containing only the group's name, inflating rows from
 * swipe_list_group_item and reusing them through a holder kept in the view tag. setGroupData
 * replaces the backing list and asks the list to redraw.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvetix.tracker.R;
import com.util.trackerUsrGroup;

import java.util.List;

public class SwipeAdapter_old extends BaseAdapter
{
	private Context 				m_context = null;
	private List<trackerUsrGroup> 	m_usrGroup = null;
	
	/**
	 * A null context is rejected at once because getView needs it to inflate rows; the data list
	 * is stored as given.
	 */
	public SwipeAdapter_old(Context cxt, List<trackerUsrGroup> data)
	{
		m_context = cxt;
		m_usrGroup = data;
		if(m_context == null)
		{
			throw new IllegalStateException("SwipeAdapter Context no null when new SwipeAdapter(Context ctx,List<trackerUsrGroup> data)");
		}
	}
	
	@Override
	public int getCount()
	{
		return m_usrGroup.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_usrGroup.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vHolder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(m_context).inflate(R.layout.swipe_list_group_item, parent,	false);
			vHolder = new ViewHolder();
			vHolder.m_rl_left = (RelativeLayout) convertView.findViewById(R.id.swipe_item_left);
			vHolder.m_tvName = (TextView) convertView.findViewById(R.id.swipe_item_ll_details_textView_group_name);
			convertView.setTag(vHolder);
		}
		else
		{
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		vHolder.m_tvName.setText(m_usrGroup.get(position).groupName());
		return convertView;
	}
	
	/**
	 * Stores the caller's list reference itself, so every later count and row lookup reads that
	 * list directly.
	 */
	public void setGroupData(List<trackerUsrGroup> aryUsrGroup)
	{
		m_usrGroup = null;
		m_usrGroup = aryUsrGroup;
		notifyDataSetChanged();
	}
	
	static class ViewHolder
	{
		public TextView 		m_tvName;
		public RelativeLayout 	m_rl_left;
	}
}
