package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.lorvetix.tracker.AppContext;
import com.lorvetix.tracker.R;
import com.taltarex.contxt;
import com.util.Device;
import com.util.Group;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter showing the device groups as expandable rows, with each group's devices as children.
 * A group whose devices were not loaded yet has no children. The list is held by reference,
 * never copied.
 */
public class ExDevListAdapter extends BaseExpandableListAdapter
{

	Context m_context;
	List<Group> m_groups;

	/**
	 * The rows need nothing from app; the callers hand it over with the context.
	 */
	public ExDevListAdapter(Context context, AppContext app)
	{
		m_context = context;
		m_groups = new ArrayList<Group>();
	}

	class ChildHolder
	{
		TextView	tvIndex;
		TextView	tvDid;
		TextView	tvName;
		TextView	tvStatus;
	}

	/**
	 * Holds the views of one group row (layout expandable_list_group_view); also used by the
	 * dealer's group list.
	 */
	public static class GroupHolder
	{
		private TextView	title;
		private TextView	total;
		private TextView	image;

		public GroupHolder(View view)
		{
			title = (TextView) view.findViewById(R.id.expandable_list_group_view_textView_name);
			total = (TextView) view.findViewById(R.id.expandable_list_group_view_textView_total);
			image = (TextView) view.findViewById(R.id.expandable_list_group_view_icon);
		}

		public TextView getImage()
		{
			return image;
		}

		public TextView getTitle()
		{
			return title;
		}

		public TextView getTotal()
		{
			return total;
		}
	}

	/**
	 * Group rows are recycled, so the icon and both texts are set on every bind.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		GroupHolder groupHolder = null;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(m_context).inflate(R.layout.expandable_list_group_view, null);
			groupHolder = new GroupHolder(convertView);
			convertView.setTag(groupHolder);
		}
		else
		{
			groupHolder = (GroupHolder) convertView.getTag();
		}

		// 如果子节点展开，则显示收起图标，否则显示展开图标
		groupHolder.image.setText(isExpanded ? R.string.down : R.string.turn_right);
		Group group = m_groups.get(groupPosition);
		groupHolder.title.setText(group.getJname());
		// Online over total as the group list reports them, for example "[2/5]".
		groupHolder.total.setText("[" + group.getOnline_num() + "/" + group.getDnum() + "]");
		return convertView;
	}

	@Override
	public long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public Object getGroup(int groupPosition)
	{
		return m_groups.get(groupPosition).getJname();
	}

	@Override
	public int getGroupCount()
	{
		return m_groups.size();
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
		Device device = getChildItem(groupPosition, childPosition);
		// One-based index, padded to two digits: childPosition 0 gives "01", and 99 gives "100".
		childHolder.tvIndex.setText(new DecimalFormat("00").format((childPosition + 1)));
		childHolder.tvName.setText(String.valueOf(device.getDname()));
		childHolder.tvDid.setText(String.valueOf(device.getDid()));

		// Expiry is tested first, so an expired device is shown as expired whatever its status.
		// Only status "1" is online. Text and colour are set in every branch because the row may
		// be recycled.
		childHolder.tvStatus.setVisibility(View.VISIBLE);
		if (device.isExpire())
		{
			childHolder.tvStatus.setText(R.string.str_global_expire);
			childHolder.tvStatus.setTextColor(m_context.getResources().getColor(R.color.gray));
		}
		else if (!"1".equals(device.getSta()))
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
	 * Ids run over all groups, adding one extra per group. With groups of sizes 3 and 2, group 0
	 * gives 1 to 3 and group 1 gives 5 and 6.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		long lChildId = 0;
		for (int nIndex = 0; nIndex < groupPosition; nIndex++)
		{
			lChildId += getChildrenCount(nIndex);
		}
		lChildId += (groupPosition + 1);
		lChildId += childPosition;
		return lChildId;
	}

	public Device getChildItem(int groupPosition, int childPosition)
	{
		return m_groups.get(groupPosition).getDevices().get(childPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition)
	{
		return getChildItem(groupPosition, childPosition).getDname();
	}

	/**
	 * Devices not loaded yet (null) count as none.
	 */
	@Override
	public int getChildrenCount(int groupPosition)
	{
		List<Device> devices = m_groups.get(groupPosition).getDevices();
		return null == devices ? 0 : devices.size();
	}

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
	 * A null list becomes an empty one, so the count methods never see null.
	 */
	public void setGroupData(List<Group> groups)
	{
		if (null == groups)
		{
			m_groups = new ArrayList<Group>();
		}
		else
		{
			m_groups = groups;
		}
		notifyDataSetChanged();
	}

	/**
	 * Both the name test and the did test must pass: a device with an empty name ("空" or
	 * "_empty") and an all-zero did is a placeholder, not a real device.
	 */
	public boolean isChildInvalid(int groupPosition, int childPosition)
	{
		Device device = getChildItem(groupPosition, childPosition);
		return (contxt.strIsAllSubStr(device.getDname(), "空") || contxt.strIsAllSubStr(device.getDname(), "_empty"))
				&& contxt.strIsAllSubStr(device.getDid(), "0");
	}
}
