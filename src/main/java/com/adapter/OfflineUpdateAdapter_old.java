/*
 * Fills a list of offline map cities, one row per MKOLUpdateElement, and drives the offline map
 * service from buttons in each row. Each getView call shows the city name, size, and update and
 * download state, then wires three listeners: the download button removes and restarts a city's
 * download, the delete button removes the city and its row, and tapping the row toggles its action
 * bar. After a download or deletion it calls back into the owning AppSettingOfflineMap screen
 * through updateAdapter4Down. updateData replaces the backing list, and getUpdateEnable and
 * getStatusList return new filtered lists drawn from it.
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
import com.lorvetix.tracker.R;
import com.lorvetix.tracker_old.AppSettingOfflineMap;

import java.util.ArrayList;
import java.util.List;

/** 
 * 离线地图城市列表适配器
 */
public class OfflineUpdateAdapter_old extends BaseAdapter {

	private final String TAG = OfflineUpdateAdapter.class.getSimpleName();
	
	/**
	 * The owning screen. It is the inflation context and the source of strings, colors and toasts,
	 * and updateAdapter4Down is called on it after a row action.
	 */
	private AppSettingOfflineMap m_context;
	/**
	 * Offline map service that receives remove and start calls for a row's cityID.
	 */
	private MKOfflineMap m_mKOfflineMap;
	/**
	 * Never null after construction, because updateData turns null into an empty list.
	 */
	private List<MKOLUpdateElement> m_data;
	
	public OfflineUpdateAdapter_old(AppSettingOfflineMap cxt, List<MKOLUpdateElement> data, MKOfflineMap mKOfflineMap)
	{
		this.m_context = cxt;
		this.m_mKOfflineMap = mKOfflineMap;
		updateData(data);
	}
	
	@Override
	public int getCount() 
	{
		return m_data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return m_data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder vHolder;
		if (convertView == null)
		{
			convertView = LayoutInflater.from(m_context).inflate(R.layout.local_map_download_list_city, parent, false);
			vHolder = new ViewHolder();
			vHolder.m_llAll = (LinearLayout) convertView.findViewById(R.id.local_map_download_list_city_info_all);
			vHolder.m_cyName = (TextView)convertView.findViewById(R.id.local_map_download_list_city_name);
			vHolder.m_cySize = (TextView)convertView.findViewById(R.id.local_map_download_list_city_size);
			vHolder.m_cyStatus = (TextView)convertView.findViewById(R.id.local_map_download_list_city_status);
			vHolder.m_cyProgressBar = (ProgressBar) convertView.findViewById(R.id.local_map_download_list_city_progress);
			vHolder.m_llAction = (LinearLayout) convertView.findViewById(R.id.local_map_download_list_city_action_bar);
			vHolder.m_btnView = (Button) convertView.findViewById(R.id.local_map_download_list_city_view_map);
			vHolder.m_btnDown = (Button) convertView.findViewById(R.id.local_map_download_list_city_download);
			// The download button's original text colors and background are saved once per
			// inflated row, so a recycled row that was greyed for an up-to-date city can be
			// restored when it is bound to a city with an update.
			vHolder.m_btnDownTextColors = vHolder.m_btnDown.getTextColors();
			vHolder.m_btnDownBackground = vHolder.m_btnDown.getBackground();
			vHolder.m_btnDel = (Button) convertView.findViewById(R.id.local_map_download_list_city_delete);
			convertView.setTag(vHolder);
		}
		else
		{			
			vHolder = (ViewHolder)convertView.getTag();
		}
		
		vHolder.m_cyName.setText(m_data.get(position).cityName);
		vHolder.m_cySize.setText(HotCityAdapter.formatDataSize(m_data.get(position).serversize));
		// When an update exists, the button is re-enabled with its saved look and given a
		// listener; otherwise it is made unclickable and greyed.
		if (m_data.get(position).update)
		{
			vHolder.m_cyStatus.setText(Html.fromHtml("<font color='red'>" + m_context.getString(R.string.str_app_setting_offline_status_updatable) + "</font>"));
			vHolder.m_btnDown.setClickable(true);
			vHolder.m_btnDown.setTextColor(vHolder.m_btnDownTextColors);
			vHolder.m_btnDown.setBackgroundDrawable(vHolder.m_btnDownBackground);
			vHolder.m_btnDown.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The city's local data is removed before the download is started again for
					// the same cityID, then both the list and the owning screen are refreshed.
					m_mKOfflineMap.remove(m_data.get(position).cityID);
					m_mKOfflineMap.start(m_data.get(position).cityID);
					notifyDataSetChanged();
					m_context.updateAdapter4Down();
				}
			});
		}
		else
		{
			vHolder.m_cyStatus.setText(Html.fromHtml("<font color='green'>" + m_context.getString(R.string.str_app_setting_offline_status_newest) + "</font>"));
			vHolder.m_btnDown.setClickable(false);
			vHolder.m_btnDown.setTextColor(m_context.getResources().getColor(R.color.gainsboro));
			vHolder.m_btnDown.setBackgroundResource(R.drawable.btn_default_normal_disable);
		}
		vHolder.m_cyProgressBar.setVisibility(View.VISIBLE);
		// Status 1, 2 and 3 replace the update label set above with the downloading, waiting and
		// suspended labels. The bar's maximum is serversize and its progress is size, so size 40
		// of serversize 100 fills 40 percent. Any other status hides the bar.
		if (1 == m_data.get(position).status)
		{
			vHolder.m_cyStatus.setText(Html.fromHtml("<font color='green'>" + m_context.getString(R.string.str_app_setting_offline_status_downloading) + "</font>"));
			vHolder.m_cyProgressBar.setMax(m_data.get(position).serversize);
			vHolder.m_cyProgressBar.setProgress(m_data.get(position).size);
		}
		else if (2 == m_data.get(position).status)
		{
			vHolder.m_cyStatus.setText(Html.fromHtml("<font color='green'>" + m_context.getString(R.string.str_app_setting_offline_status_waiting) + "</font>"));
			vHolder.m_cyProgressBar.setMax(m_data.get(position).serversize);
			vHolder.m_cyProgressBar.setProgress(m_data.get(position).size);
		}
		else if (3 == m_data.get(position).status)
		{
			vHolder.m_cyStatus.setText(Html.fromHtml("<font color='red'>" + m_context.getString(R.string.str_app_setting_offline_status_suspended) + "</font>"));
			vHolder.m_cyProgressBar.setMax(m_data.get(position).serversize);
			vHolder.m_cyProgressBar.setProgress(m_data.get(position).size);
		}
		else
		{
			vHolder.m_cyProgressBar.setVisibility(View.GONE);
		}

		// The action bar starts hidden on every bind, so a recycled row does not keep another
		// city's expanded state; the view-map button is always hidden.
		vHolder.m_llAction.setVisibility(View.GONE);
		vHolder.m_btnView.setVisibility(View.GONE);
		vHolder.m_btnDel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// The row is dropped only if the service reports a successful removal; position is
				// the value captured when this row was bound.
				if(m_mKOfflineMap.remove(m_data.get(position).cityID))
				{
					Toast.makeText(m_context, R.string.str_app_setting_offline_city_action_deleted, Toast.LENGTH_SHORT).show();
					m_data.remove(position);
					notifyDataSetChanged();
					m_context.updateAdapter4Down();
				}
				else
				{
					Toast.makeText(m_context, R.string.str_app_setting_offline_city_action_can_not_be_deleted, Toast.LENGTH_SHORT).show();
				}
			}
		});
		vHolder.m_llAll.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// v is the row's outer layout, so these lookups search only inside this row; a
				// missing child throws IllegalStateException.
				LinearLayout subllAction = (LinearLayout) v.findViewById(R.id.local_map_download_list_city_action_bar);
				ImageView subImageView = (ImageView) v.findViewById(R.id.local_map_download_list_city_expand);
				
				if (null == subllAction)
				{
					throw new IllegalStateException(TAG + " Can't get subllAction from View(" + v.getId() + ")");
				}
				if (null == subImageView)
				{
					throw new IllegalStateException(TAG + " Can't get subImageView from View(" + v.getId() + ")");
				}
				
				// A visible action bar is hidden and the up arrow shown; a hidden one is shown
				// with the down arrow.
				if (subllAction.isShown())
				{
					subllAction.setVisibility(View.GONE);
					subImageView.setImageResource(R.drawable.icon_arrow_up);
				}
				else
				{
					subllAction.setVisibility(View.VISIBLE);
					subImageView.setImageResource(R.drawable.icon_arrow_down);
				}
			}
		});
		return convertView;
	}

	/**
	 * Stores the given list reference, puts an empty list in place of null, and redraws.
	 */
	public void updateData(List<MKOLUpdateElement> data)
	{
		m_data = null;
		m_data = data;
		if (m_data == null)
		{
			m_data = new ArrayList<MKOLUpdateElement>();
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Returns a new list of the elements whose update flag is set, in list order; the elements
	 * themselves are shared.
	 */
	public List<MKOLUpdateElement> getUpdateEnable()
	{
		List<MKOLUpdateElement> enable = new ArrayList<MKOLUpdateElement>();
		for(int nIndex = 0; nIndex < m_data.size(); nIndex++)
		{
			if(m_data.get(nIndex).update)
			{
				enable.add(m_data.get(nIndex));
			}
		}
		return enable;
	}
	
	/**
	 * Returns a new list of the elements whose status equals the given value, in list order; a
	 * value that matches nothing gives an empty list.
	 */
	public List<MKOLUpdateElement> getStatusList(int status)
	{
		List<MKOLUpdateElement> statusLst = new ArrayList<MKOLUpdateElement>();
		for(int nIndex = 0; nIndex < m_data.size(); nIndex++)
		{
			if(status == m_data.get(nIndex).status)
			{
				statusLst.add(m_data.get(nIndex));
			}
		}
		return statusLst;
	}
	
	private class ViewHolder
	{
		public LinearLayout	m_llAll;
		public TextView m_cyName;
		public TextView m_cySize;
		public TextView m_cyStatus;
		public ProgressBar m_cyProgressBar;
		public LinearLayout m_llAction;
		public Button m_btnView;
		public Button m_btnDown;
		public Button m_btnDel;
		public ColorStateList m_btnDownTextColors;
		public Drawable m_btnDownBackground;
	}
}
