/*
 * Backs a two-level expandable list in which each group is a trackerUsrGroup and each child is one
 * of its tracker entries. setGroupData swaps in the list and triggers a redraw. The list view then
 * calls getGroupView and getChildView, which reuse inflated rows through holder objects stored in
 * the view tag. Group headers show an online/total count computed from each child's status string,
 * and child rows show an expire, offline or online label. All lookups index straight into
 * m_usrGroup, so positions must stay within the current list.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvetix.tracker.R;
import com.taltarex.contxt;
import com.util.tracker;
import com.util.trackerUsrGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ExDevListAdapter_old extends BaseExpandableListAdapter
{

	/**
	 * Used to inflate row layouts and to read label colors from resources.
	 */
	Context m_context;
	/**
	 * Never null: the constructor and setGroupData both put an empty list in place of a missing
	 * one.
	 */
	List<trackerUsrGroup> m_usrGroup;

	public ExDevListAdapter_old(Context context)
	{
		m_context = context;
		m_usrGroup = new ArrayList<trackerUsrGroup>();
	}

	class ChildHolder
	{
		TextView	tvIndex;
		TextView	tvDid;
		TextView	tvName;
		TextView	tvStatus;
	}
	
	class GroupHolder
	{
		TextView	title;
		TextView	total;
		ImageView	image;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		GroupHolder groupHolder = null;
		// A null convertView means no recycled row is available, so a new one is inflated, its
		// views are looked up once and the holder is cached in the tag; a recycled row reuses that
		// cached holder.
		if (convertView == null) 
		{
			convertView = LayoutInflater.from(m_context).inflate(R.layout.expandable_list_group_view, null);
			groupHolder = new GroupHolder();
			groupHolder.title = (TextView) convertView.findViewById(R.id.expandable_list_group_view_textView_name);
			groupHolder.total = (TextView) convertView.findViewById(R.id.expandable_list_group_view_textView_total);
			groupHolder.image = (ImageView) convertView.findViewById(R.id.expandable_list_group_view_icon);
			convertView.setTag(groupHolder);
		}
		else
		{
			groupHolder = (GroupHolder) convertView.getTag();
		}

		// 如果子节点展开，则显示收起图标，否则显示展开图标
		if (isExpanded) 
		{
			groupHolder.image.setImageResource(R.drawable.item_icon_collapse);
		} 
		else 
		{
			groupHolder.image.setImageResource(R.drawable.item_icon_expand);
		}
		groupHolder.title.setText(getGroup(groupPosition).toString());
		// Shows online over total; for example, three children with statuses "1", "0", "1" give
		// [2/3].
		groupHolder.total.setText("[" + getOnLineCount(groupPosition) + "/" + getChildrenCount(groupPosition) + "]");
		return convertView;
	}

	/**
	 * Counts children whose status string is exactly "1"; null or any other value is not counted,
	 * and an empty group gives 0.
	 */
	private int getOnLineCount(int groupPosition)
	{
		int ui32OnLineDev = 0;
		for (int index = 0; index < getChildrenCount(groupPosition); index++)
		{
			if ("1".equals(getChildStatus(groupPosition, index)))
			{
				ui32OnLineDev++;
			}
		}
		return ui32OnLineDev;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return m_usrGroup.get(groupPosition).groupName();
	}

	@Override
	public int getGroupCount()
	{
		return m_usrGroup.size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		ChildHolder childHolder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(m_context).inflate(R.layout.expandable_list_child_view, null);
			childHolder = new ChildHolder();
			childHolder.tvIndex = (TextView) convertView.findViewById(R.id.expandable_list_child_view_textView_index);
			childHolder.tvName = (TextView) convertView.findViewById(R.id.expandable_list_child_view_ll_details_textView_name);
			childHolder.tvDid = (TextView) convertView.findViewById(R.id.expandable_list_child_view_ll_details_textView_did);
			childHolder.tvStatus = (TextView) convertView.findViewById(R.id.expandable_list_child_view_ll_details_status_val);
			convertView.setTag(childHolder);
		}
		else
		{
			childHolder = (ChildHolder) convertView.getTag();
		}
		// Numbers children from 1 with at least two digits: position 0 shows 01, position 11 shows
		// 12, and position 99 shows 100.
		childHolder.tvIndex.setText(new DecimalFormat("00").format((childPosition + 1)));
		childHolder.tvName.setText(String.valueOf(getChild(groupPosition, childPosition)));
		childHolder.tvDid.setText(String.valueOf(getChildDid(groupPosition, childPosition)));

		childHolder.tvStatus.setVisibility(View.VISIBLE);
		// Expiry is checked first, so an expired entry shows the expire label whatever its status.
		// Otherwise only a status of exactly "0" is offline, and every other value, null included,
		// shows as online.
		if(getChildItem(groupPosition, childPosition).isExpire())
		{
			childHolder.tvStatus.setText(R.string.str_global_expire);
			childHolder.tvStatus.setTextColor(m_context.getResources().getColor(R.color.gray));
		}
		else if ("0".equals(getChildStatus(groupPosition, childPosition)))
		{
			childHolder.tvStatus.setText(R.string.str_global_offline);
			childHolder.tvStatus.setTextColor(m_context.getResources().getColor(R.color.color_red));
		}
		else
		{
			childHolder.tvStatus.setText(R.string.str_global_online);
			childHolder.tvStatus.setTextColor(m_context.getResources().getColor(R.color.color_green));
		}
		return convertView;
	}

	/**
	 * Builds the id by adding the sizes of all earlier groups, then the group index plus one, then
	 * the child index. With group sizes 3 and 2, group 0 gives ids 1 to 3, and group 1, child 0
	 * gives 3 + 2 + 0 = 5.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		long lChildId = 0;
		for (int nIndex = 0; nIndex < groupPosition; nIndex++)
		{
			lChildId += m_usrGroup.get(nIndex).usrSize();
		}
		lChildId += (groupPosition + 1);
		lChildId += childPosition;
		return lChildId;
	}

	public tracker getChildItem(int groupPosition, int childPosition)
	{
		return m_usrGroup.get(groupPosition).usr(childPosition);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return m_usrGroup.get(groupPosition).usr(childPosition).name();
	}

	public Object getChildDid(int groupPosition, int childPosition)
	{
		return m_usrGroup.get(groupPosition).usr(childPosition).did();
	}

	public String getChildStatus(int groupPosition, int childPosition)
	{
		return m_usrGroup.get(groupPosition).usr(childPosition).status();
	}
	
	@Override
	public int getChildrenCount(int groupPosition)
	{
		return m_usrGroup.get(groupPosition).usrSize();
	}

	/**
	 * Declares ids stable, so the list view may match rows across data changes by getGroupId and
	 * getChildId.
	 */
	@Override
	public boolean hasStableIds()
	{
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	/**
	 * Keeps the caller's list reference rather than a copy, so later changes to that list appear
	 * after the next notifyDataSetChanged; null resets to an empty list.
	 */
	public void setGroupData(List<trackerUsrGroup> aryUsrGroup)
	{
		if (null == aryUsrGroup)
		{
			m_usrGroup = new ArrayList<trackerUsrGroup>();
		}
		else
		{
			m_usrGroup = aryUsrGroup;
		}
		notifyDataSetChanged();
	}

	public boolean isChildInvalid(int groupPosition, int childPosition)
	{
		// Starting from true and and-ing each check means the result is true only when the name
		// matches contxt.strIsAllSubStr for "空" or "_empty" and the did matches it for "0".
		boolean bResult = true;
		bResult &= contxt.strIsAllSubStr(m_usrGroup.get(groupPosition).usr(childPosition).name(), "空") 
					|| contxt.strIsAllSubStr(m_usrGroup.get(groupPosition).usr(childPosition).name(), "_empty");
		bResult &= contxt.strIsAllSubStr(m_usrGroup.get(groupPosition).usr(childPosition).did(), "0");
		return bResult;
	}
}
