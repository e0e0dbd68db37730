/*
 * Shows a playback track split into sections in an end-side menu list, alternating stay rows with
 * section rows, under a header of total mileage, the overall time range and the section count.
 * Ranges come from AppMain.getPbSplitRange. The fragment registers devListener with the activity
 * under its TAG, so the activity can ask it to reload (isquery true) or just redraw and scroll to
 * the selected section. Tapping a section row records it as current, asks AppMain to play that
 * block in point or normal mode depending on m_pbmode, and closes the menu. With no ranges, no
 * view is built and the menu is closed.
 */
package com.lorvetix.tracker_old;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.AppBaseFragment;
import com.lorvetix.tracker.R;
import com.util.TrackerRange;
import com.util.timeConversion;
import com.widget.IconTextView;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class AppFragmentPlaybackSplitList extends AppBaseFragment {
	static final String TAG = AppFragmentPlaybackSplitList.class.getSimpleName();
	
	private AppMain.OnDevListListener devListener = new AppMain.OnDevListListener() {
		@Override
		public void toDevList(String tag, boolean isquery) {
			Log.i(TAG, "entry --> toDevList(AppFragmentPlaybackSplitList) and value = " + isquery);
			// Only calls tagged with this fragment's TAG are handled, once the list has been created.
			if (TAG.equals(tag) && m_adapter != null) {
				if (isquery) {
					// The selection is reset before the reload, so no old section stays
					// highlighted and no scroll follows.
					m_adapter.curSection = -1;
					m_rangeData.clear();
					m_rangeData = m_parentActivity.getPbSplitRange();
					initWidgetVal();
				}
				m_adapter.notifyDataSetChanged();
				if (m_adapter.curSection != -1) {
					// Section i sits at list position 2i+1, so scrolling to 2i brings the stay row
					// above it into view. For example, section 2 maps to position 4 and is shown
					// to the user as number 3.
					m_list.smoothScrollToPosition(m_adapter.curSection * 2);
					divi_title.setText(getString(R.string.playback_divi) + " " +
							getString(R.string.playback_no) + " " +
							(m_adapter.curSection + 1) + " " +
							getString(R.string.playback_section));
				}
			}
			if (m_adapter == null && m_rangeData == null){
				Log.i(TAG, "exit --> toDevList(AppFragmentPlaybackSplitList)");
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
		View layoutView = null;
		// Without a container, null is returned and no listener is registered.
		if (container != null) {
			m_parentActivity = (AppMain) getActivity();
			m_tCov = new timeConversion();
			
			if (m_parentActivity == null) {
				throw new IllegalStateException("Parent's Activity no null in [AppFragmentPlaybackSplitList]");
			}
			
			//Set Listener
			m_parentActivity.setDevListener(devListener, TAG);
			
			m_rangeData = m_parentActivity.getPbSplitRange();
			// In the empty case m_adapter stays null, so devListener ignores every later call.
			if (null == m_rangeData || 0 == m_rangeData.size()) {
				m_parentActivity.closeMenu(Gravity.END);
			} else {
				Log.i(TAG, m_rangeData.size() + "");
				m_inflater = (LayoutInflater)m_parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layoutView = m_inflater.inflate(R.layout.app_fragment_playback_split, container, false);
				initWigdet(layoutView);
			}
		}
		return layoutView;
	}
	
	private void initWigdet(View v) {
		all_mileage = (TextView) v.findViewById(R.id.all_mileage);
		start_tv = (TextView) v.findViewById(R.id.start_val_tv);
		end_tv = (TextView) v.findViewById(R.id.end_val_tv);
		divi_title = (TextView) v.findViewById(R.id.playback_divi_title);
		m_list = (ListView) v.findViewById(R.id.app_fragment_playback_linear_layout_middle_list_view);
		m_adapter = new SplitAdapter();
		m_list.setAdapter(m_adapter);	
		m_list.setOnItemClickListener(m_onItemClick);
		initWidgetVal();
	}
	
	private void initWidgetVal() {
		all_mileage.setText(getTotalMileage());
		start_tv.setText(m_tCov.parseSvrTime2Locale(m_parentActivity.getM_szDurationFrom()));
		end_tv.setText(m_tCov.parseSvrTime2Locale(m_parentActivity.getM_szDurationTo()));
		divi_title.setText(getString(R.string.playback_divi) + " " +
				getString(R.string.playback_all) + " " +
				m_rangeData.size() + " " +
				getString(R.string.playback_section_all));
	}
	
	/**
	 * Sums the mileage of all ranges. Totals above 1000 are shown in kilometres with two decimals,
	 * and anything else as truncated whole meters: 2345.6 gives "2.35" km, while 999.9 and 1000
	 * give "999" and "1000" meters.
	 */
	private String getTotalMileage() {
		String szVal;
		double mileage = 0;
		for(int i=0;i<m_rangeData.size();i++) { 
			mileage += m_rangeData.get(i).mileage();
		}
		if(mileage > 1000) {
			szVal = new DecimalFormat("0.00").format(mileage/1000) + " " + getString(R.string.str_map_distance_kilometre);
		} else {
			szVal = (int)mileage +" "+ getString(R.string.str_map_distance_meter);
		}
		return szVal;
	}
	
	private AdapterView.OnItemClickListener m_onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Odd positions are section rows and even ones are stay rows, which are ignored.
			// Position 3 maps to section 3/2 = 1.
			if(arg2 % 2 == 1) {
				procOnClickItem(arg2/2, arg3);
			}
		}
	};
	
	private void procOnClickItem(int position,long id) {
		Log.i(TAG, "procOnClickItem(" + position + ",  " + id + ") -> Entry");
		m_adapter.curSection = position;
		// m_pbmode 1 selects point playback for the block; any other mode plays it normally.
		if (m_parentActivity.m_pbmode == 1) {
			m_parentActivity.playBackBlockPlayPoint(position);
		} else {
			m_parentActivity.playBackBlockPlay(position);
		}
		m_parentActivity.closeMenu(Gravity.END);
		Log.i(TAG, "procOnClickItem(" + position + ",  " + id + ") -> Exit");
	}
	
	/**
	 * Splits milliseconds into hours, minutes and whole seconds, each with a leading space, and
	 * leaves out zero units. 3,725,000 ms gives " 1 h 2 min 5 s" (unit words from resources), and
	 * anything under 1000 ms gives an empty string.
	 */
	private String getStr4LongTime(long time) {
		String szVal = "";
		long longDuration = time;

		if (3600000L <= longDuration) //时
		{
			long timeUtil = longDuration / 3600000L;
			szVal = " " + timeUtil + " " + getString(R.string.str_global_time_hour);
			longDuration -= 3600000L*timeUtil;
		}
		
		if (60000L <= longDuration) //分
		{
			long timeUtil = longDuration / 60000L;
			szVal += " " + timeUtil + " " + getString(R.string.str_global_time_minute);
			longDuration -= 60000L*timeUtil;
		}
		
		long timeUtil = longDuration / 1000L; //秒
		if (timeUtil >= 1) {
			szVal += " " + timeUtil + " " + getString(R.string.str_global_time_second);
		}
		
		return szVal;
	}
	
	private LayoutInflater m_inflater = null;
	private AppMain m_parentActivity = null;
	private timeConversion m_tCov = null;
	
	private ListView m_list 		= null;
	private TextView all_mileage 	= null;
	private TextView start_tv 		= null;
	private TextView end_tv 		= null;
	private TextView divi_title 	= null;
	
	private List<TrackerRange> m_rangeData 	= null;
	private SplitAdapter m_adapter 			= null;
	
	/**
	 * For n ranges the list has 2n+1 rows: even positions are the stays before, between and after
	 * the sections, and odd positions are the sections.
	 */
	private class SplitAdapter extends BaseAdapter {
		
		/**
		 * Index into m_rangeData of the highlighted section, with -1 meaning none.
		 */
		private int curSection = -1;
		
		class ViewHolder {
			private TextView tvTimeStart;
			private TextView tvTimeEnd;
			private TextView tvDuration;
			private TextView tvMileage;
			private TextView tvStopovers;
			
			private RelativeLayout rlDuration;
			private RelativeLayout rlMileage;
			
			private FrameLayout info_layout;
			
			private IconTextView playback_icon;
		}

		@Override
		public int getCount() {
			// Three ranges give 7 rows.
			return m_rangeData.size()*2 + 1;
		}

		@Override
		public Object getItem(int position) {
			return m_rangeData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			// Two view types keep a recycled convertView of the same row kind, which the holder
			// cast relies on.
			return 2;
		}
		
		@Override
		public int getItemViewType(int position) {
			return (position%2 == 0)?0:1;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				if (getItemViewType(position) == 0) {
					convertView = m_inflater.inflate(android.R.layout.test_list_item, null);
					// In stay rows tvStopovers holds the stay text; in section rows the same field
					// is the isSelect marker.
					holder.tvStopovers = (TextView) convertView.findViewById(android.R.id.text1);
					holder.tvStopovers.setPadding(4, 4, 4, 4);
					holder.tvStopovers.setGravity(Gravity.CENTER);
					holder.tvStopovers.setTextSize(16f);
					holder.tvStopovers.setTextColor(getResources().getColor(R.color.playback_mileage_font_color));
					holder.tvStopovers.setBackgroundColor(getResources().getColor(R.color.playback_stay_item_bg));
				} else {
					convertView = m_inflater.inflate(R.layout.app_fragment_playback_split_list_item_details, null);
					holder.tvTimeStart = (TextView) convertView.findViewById(R.id.app_fragment_playback_split_item_ll_time_sub_rl_start_val);
					holder.tvTimeEnd = (TextView) convertView.findViewById(R.id.app_fragment_playback_split_item_ll_time_sub_rl_end_val);
					holder.rlDuration = (RelativeLayout) convertView.findViewById(R.id.app_fragment_playback_split_item_ll_duration_mileage_rl_duration);
					holder.tvDuration = (TextView) convertView.findViewById(R.id.app_fragment_playback_split_item_ll_duration_mileage_rl_duration_val);
					holder.rlMileage = (RelativeLayout) convertView.findViewById(R.id.app_fragment_playback_split_item_ll_duration_mileage_rl_mileage);
					holder.tvMileage = (TextView) convertView.findViewById(R.id.app_fragment_playback_split_item_ll_duration_mileage_rl_mileage_val);
					holder.info_layout = (FrameLayout) convertView.findViewById(R.id.info_layout);
					holder.playback_icon = (IconTextView) convertView.findViewById(R.id.playback_icon);
					holder.tvStopovers = (TextView) convertView.findViewById(R.id.isSelect);
				}
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (getItemViewType(position) == 0) {
				int i = position/2;
				String dateStart;
				String dateEnd;
				// This branch is the last row: with 3 ranges the count is 7, so position 6 gives i
				// = 3 and 7 == 3*2+1. That row spans from the end of range 2 to the query's end
				// time.
				if(getCount() == (i*2+1)) {
					dateStart = m_rangeData.get(i - 1).endTr().getGpsT();
					dateEnd = m_parentActivity.getM_szDurationTo();
				} else {
					// The first stay row runs from the query's start time to the start of the
					// first range.
					if(i == 0) {
						dateStart = m_parentActivity.getM_szDurationFrom();
						dateEnd = m_rangeData.get(i).startTr().getGpsT();
					} else {
						dateStart = m_rangeData.get(i - 1).endTr().getGpsT();
						dateEnd = m_rangeData.get(i).startTr().getGpsT();
					}					
				}
				
				// The stay length is the gap in milliseconds between the two parsed times.
				long longDuration = timeConversion.parseTimeStr2Date(dateEnd).getTime() - timeConversion.parseTimeStr2Date(dateStart).getTime();
				
				holder.tvStopovers.setText(getString(R.string.playback_stayed) + getStr4LongTime(longDuration));					
			} else {
				int i = position/2;
				// The selected section shows its marker, hides the play icon and gets the selected
				// border. Every other row gets the reverse, so recycled views do not carry a stale
				// highlight.
				if (i == curSection) {
					holder.tvStopovers.setVisibility(View.VISIBLE);
					holder.playback_icon.setVisibility(View.GONE);
					convertView.setBackgroundResource(R.drawable.playback_select_border);
				} else {
					holder.tvStopovers.setVisibility(View.GONE);
					holder.playback_icon.setVisibility(View.VISIBLE);
					convertView.setBackgroundResource(R.drawable.playback_item_drawble);
				}
				
				holder.tvTimeStart.setText(m_tCov.parseSvrTime2Locale(m_rangeData.get(i).startTr().getGpsT()));
				holder.tvTimeEnd.setText(m_tCov.parseSvrTime2Locale(m_rangeData.get(i).endTr().getGpsT()));
				
				Date dateStart = timeConversion.parseTimeStr2Date(m_rangeData.get(i).startTr().getGpsT());
				Date dateEnd =timeConversion.parseTimeStr2Date(m_rangeData.get(i).endTr().getGpsT());
				
				long longDuration = dateEnd.getTime() - dateStart.getTime();
				String szVal = getStr4LongTime(longDuration);
				holder.tvDuration.setText(szVal);
				double mileage = m_rangeData.get(i).mileage();
				// A range whose start and end index are equal is a single point, so its duration
				// and mileage rows are hidden even though the duration was already computed.
				if (m_rangeData.get(i).startIndex() == m_rangeData.get(i).endIndex()) {
					holder.rlDuration.setVisibility(View.GONE);
					holder.rlMileage.setVisibility(View.GONE);
				} else {
					holder.rlDuration.setVisibility(View.VISIBLE);
					holder.rlMileage.setVisibility(View.VISIBLE);
					if(mileage > 1000) {
						szVal = new DecimalFormat("0.00").format(mileage/1000) + " " + getString(R.string.str_map_distance_kilometre);
					} else {
						szVal = (int)mileage +" "+ getString(R.string.str_map_distance_meter);
					}
					holder.tvMileage.setText(szVal);
				}
			}
			return convertView;

		}
	}
}
