/*
 * Shows a playback track split into sections as a list, alternating stay rows with section rows,
 * under a header with total distance and the playback time window. A panel of six stop-interval
 * rows lets the user pick one, which is passed to the activity. onCreateView registers a listener
 * with the AppMain activity, reads its split ranges and builds the widgets. SplitAdapter renders
 * rows from the shared m_rangeData list, and its curSection marks the highlighted section. When
 * the activity calls the listener back with new data, the header is rebuilt and the list redrawn.
 */
package com.lorvetix.tracker;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.AppBaseFragment;
import com.util.TrackerRange;
import com.util.timeConversion;
import com.widget.IconTextView;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class AppFragmentPlaybackSplitList extends AppBaseFragment implements View.OnClickListener {
	
		/**
		 * Also serves as the key for registering devListener, and is compared with the tag passed
		 * to toDevList.
		 */
		static final String TAG = "AppFragmentPlaybackSplitList";
		private timeConversion 	m_tCov 				= null;
		private AppMain 		m_parentActivity 	= null;
	    private ListView       	m_list 				= null;
	    private TextView 		all_mileage 		= null; 
	    private TextView 		start_tv 			= null; 
	    private TextView 		end_tv 				= null; 
	    private TextView 		divi_title 			= null; 
	    private IconTextView 	arrow				= null; 
	    private LinearLayout 	filtrate 			= null; 
	    private LinearLayout 	list_item		 	= null; 
	    private LinearLayout	notData				= null;
	    /**
	     * imageAll and itemAll are parallel: entry i of one is the check icon of row i of the
	     * other, in the order 0, 3, 5, 10, 15, 30 of their ids.
	     */
	    private ImageView [] 	imageAll			= new ImageView [6];
	    private LinearLayout [] itemAll				= new LinearLayout [6];
	    /**
	     * Tag of the selected interval row as a string; onClick parses it with Integer.valueOf, so
	     * it must hold digits.
	     */
	    private String  		INDEX				= null;
	    private LayoutInflater	m_inflater			= null;
	    
	    private List<TrackerRange>	m_rangeData		= null;
	    private SplitAdapter 	m_adapter			= null;
	    
		private AppMain.OnDevListListener devListener = new AppMain.OnDevListListener() {
			
			@Override
			public void toDevList(String tag, boolean value) {
				Log.i(TAG, "entry --> toDevList(AppFragmentPlaybackSplitList) and value = " + value);
				// Views are null until initWigdet runs, for instance when onCreateView returned
				// early on empty data.
				if (notData == null) return;
				notData.setVisibility(View.GONE);
				divi_title.setVisibility(View.VISIBLE);
				m_list.setVisibility(View.VISIBLE);
				// Callbacks meant for other listeners' tags only change visibility here.
				if(TAG.equals(tag))
				{
					if(value)
					{
						// A new set of ranges invalidates the old selection, so no section stays
						// highlighted by index.
						m_adapter.curSection = -1;
						m_rangeData.clear();
						m_rangeData = m_parentActivity.getPbSplitRange();
						initWidgetVal();
					}
					
					m_adapter.notifyDataSetChanged();
					if(m_adapter.curSection != -1){
						// Section k sits at row 2k+1, so row 2k is the stay row just above it; for
						// section 2 this scrolls to row 4.
						m_list.smoothScrollToPosition(m_adapter.curSection*2);
						divi_title.setText(getString(R.string.playback_divi) 
		    			+ " " + getString(R.string.playback_no) +" " + 
		    			(m_adapter.curSection + 1) + " " + getString(R.string.playback_section));
					}				
				}
				if (m_adapter == null && m_rangeData == null) {
					Log.i(TAG, "exit --> toDevList(AppFragmentPlaybackSplitList)");
				}
			}
			
			@Override
			public void toUpdate() {				
				// Hides the list and header and shows the no-data panel instead.
				notData.setVisibility(View.VISIBLE);
				divi_title.setVisibility(View.GONE);
				m_list.setVisibility(View.GONE);
			}
		};


		/**
		 * Only odd rows are sections; position / 2 gives the section index, so position 5 selects
		 * section 2. Stay rows ignore taps.
		 */
		private AdapterView.OnItemClickListener m_onItemClick = (parent, v, position, id) -> {
			if(position % 2 == 1)
				procOnClickItem(position / 2, id);
		};

	    
	    @Override
	    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    	// With no container there is nowhere to attach a view, so none is built.
	    	if (container == null){
	    		return null;

	        }

			m_parentActivity = (AppMain)getActivity();
			m_tCov = new timeConversion();
			if(null != m_parentActivity) {
				// Registered before the empty-data check, so the listener is attached even when no
				// view is returned.
				m_parentActivity.setDevListener(devListener, TAG);		// attach listener to update the list items

				m_rangeData = m_parentActivity.getPbSplitRange();
				// With no sections there is nothing to list, so the end drawer is closed and no
				// view is returned.
				if(m_rangeData == null || m_rangeData.size() == 0){
					m_parentActivity.closeMenu(Gravity.END);
					return null;
				}

				Log.i(TAG, "" + m_rangeData.size());

				m_inflater = (LayoutInflater) m_parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View layout = m_inflater.inflate(R.layout.app_fragment_playback_split, container, false);		// whole layout
				initWigdet(layout);
				return layout;
			}else {
				throw new IllegalStateException("Parent's Activity no null in [" + "AppFragmentPlaybackSplitList" + "]");
			}
	    }

	    
		private void initWigdet(View layout){
			all_mileage = (TextView)layout.findViewById(R.id.all_mileage);
			start_tv 	= (TextView)layout.findViewById(R.id.start_val_tv);
			end_tv 		= (TextView)layout.findViewById(R.id.end_val_tv);
			divi_title 	= (TextView)layout.findViewById(R.id.playback_divi_title);
			((TextView)layout.findViewById(R.id.item_text3)).setText("3" + getString(R.string.str_global_minute));
			((TextView)layout.findViewById(R.id.item_text5)).setText("5" + getString(R.string.str_global_minute));
			((TextView)layout.findViewById(R.id.item_text10)).setText("10" + getString(R.string.str_global_minute)
					+ "(" + getString(R.string.src_all_default) + ")");
			((TextView)layout.findViewById(R.id.item_text15)).setText("30" + getString(R.string.str_global_minute));
			((TextView)layout.findViewById(R.id.item_text30)).setText("60" + getString(R.string.str_global_minute));
			itemAll[0] = (LinearLayout)layout.findViewById(R.id.item_id0);
			itemAll[1] = (LinearLayout)layout.findViewById(R.id.item_id3);
			itemAll[2] = (LinearLayout)layout.findViewById(R.id.item_id5);
			itemAll[3] = (LinearLayout)layout.findViewById(R.id.item_id10);
			itemAll[4] = (LinearLayout)layout.findViewById(R.id.item_id15);
			itemAll[5] = (LinearLayout)layout.findViewById(R.id.item_id30);
			imageAll [0] = (ImageView)layout.findViewById(R.id.select_icon0);
			imageAll [1] = (ImageView)layout.findViewById(R.id.select_icon3);
			imageAll [2] = (ImageView)layout.findViewById(R.id.select_icon5);
			imageAll [3] = (ImageView)layout.findViewById(R.id.select_icon10);
			imageAll [4] = (ImageView)layout.findViewById(R.id.select_icon15);
			imageAll [5] = (ImageView)layout.findViewById(R.id.select_icon30);
			arrow 			= (IconTextView)layout.findViewById(R.id.icon_direction);
			filtrate 		= (LinearLayout) layout.findViewById(R.id.filter);
			list_item		= (LinearLayout) layout.findViewById(R.id.list_item);
			notData 		= (LinearLayout)layout.findViewById(R.id.notData);
			m_list = (ListView) layout.findViewById(R.id.app_fragment_playback_linear_layout_middle_list_view);		// === section list
			// The adapter must exist before initWidgetVal and before any listener callback touches
			// m_adapter.
			m_adapter = new SplitAdapter();
			m_list.setAdapter(m_adapter);
			m_list.setOnItemClickListener(m_onItemClick);
			filtrate.setOnClickListener(this);
			// Maps the activity's current stop time to a row via getIndex, so that row shows its
			// check icon and sets INDEX.
			SelectItem(itemAll[getIndex(m_parentActivity.getNew_time())].getId());
			forItemOnClick();
			initWidgetVal();
		}
		
		
		private void forItemOnClick(){
			for (LinearLayout ll : itemAll) {
				ll.setOnClickListener(this);
			}
		}
		
		
		/**
		 * Matches the id against the six rows; on a match it shows that row's icon, hides the
		 * other five and stores the row's tag in INDEX. An unmatched id changes nothing.
		 */
		private void SelectItem(int id){
			int index = -1;
			for(int i=0; i<itemAll.length; i++){
				if(id == itemAll[i].getId()){
					index = i;
					INDEX = itemAll[i].getTag().toString();
					break;
				}
			}
			if(index!=-1){
				imageAll[index].setVisibility(View.VISIBLE);
				for(int i=0; i<imageAll.length; i++){
					if(i !=  index)
						imageAll[i].setVisibility(View.GONE);
				}				
			}
		}
		
		
		private void initWidgetVal(){
			all_mileage.setText(getTotalMileage());
			start_tv.setText(m_tCov.parseSvrTime2Locale(m_parentActivity.getM_szDurationFrom()));
			end_tv.setText(m_tCov.parseSvrTime2Locale(m_parentActivity.getM_szDurationTo()));
			divi_title.setText(getString(R.string.playback_divi) + " " + getString(R.string.playback_all) + " "
							+ m_rangeData.size() + " " + getString(R.string.playback_section_all));
		}
		
		
		/**
		 * Sums all section mileages. Totals above 1000 are shown in kilometres with two decimals,
		 * otherwise as truncated whole metres: 1534.7 gives "1.53", 999.9 gives "999", and exactly
		 * 1000 stays in metres.
		 */
		private String getTotalMileage(){
			double mtotal = 0.00;
			for(int i=0; i<m_rangeData.size(); i++){
				mtotal = mtotal + m_rangeData.get(i).mileage();
			}
			
			String dis = "";
			if(mtotal > 1000){
				 DecimalFormat df = new DecimalFormat("0.00");
				 double edf = mtotal/1000;
                 dis = df.format(edf) + " "+getString(R.string.str_map_distance_kilometre);	// "%.2f 公里" 
			} else {
                dis = (int)mtotal + " " + getString(R.string.str_map_distance_meter);			// "%d 米"
			}
			return dis;
		}
		
		
		/**
		 * Setting curSection first makes the section highlighted on the next redraw; the flag is
		 * true only when the activity's m_pbmode is 1.
		 */
		private void procOnClickItem(int position, long id){
			m_adapter.curSection = position;
			m_parentActivity.playBackBlockPlay(position, m_parentActivity.m_pbmode == 1);
			m_parentActivity.closeMenu(Gravity.END);
		}
		
		
	// === adapter	
	private class SplitAdapter extends BaseAdapter{
		/**
		 * Index of the highlighted section, or -1 for none.
		 */
		private int curSection = -1;
		
		@Override
		public int getCount() {
			// stay rows and section rows alternate, starting and ending with a stay row
			return m_rangeData.size() * 2 + 1;
		}

		@Override
		public Object getItem(int position) {
			return  m_rangeData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getViewTypeCount() {
			// Two view types keep the recycler from handing a stay view to a section row, since
			// each type has its own holder fields.
			return 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null){
				holder = new ViewHolder();
				if(getItemViewType(position) == 0){	// === view type
					// Stay rows reuse a platform single-text layout, styled here once per new
					// view.
					convertView = m_inflater.inflate(android.R.layout.test_list_item, null);
					holder.tvStopovers = (TextView)convertView.findViewById(android.R.id.text1);	
					holder.tvStopovers.setPadding(4, 4, 4, 4);
					holder.tvStopovers.setGravity(Gravity.CENTER);
					holder.tvStopovers.setTextSize(16f);
					holder.tvStopovers.setTextColor(getResources().getColor(R.color.playback_mileage_font_color));
					holder.tvStopovers.setBackgroundColor(getResources().getColor(R.color.playback_stay_item_bg));
				}
				else{
					convertView = m_inflater.inflate(R.layout.app_fragment_playback_split_list_item_details, null);		// 详细信息
					holder.tvTimeStart 				= (TextView)convertView.findViewById(R.id.app_fragment_playback_split_item_ll_time_sub_rl_start_val);
					holder.tvTimeEnd 				= (TextView)convertView.findViewById(R.id.app_fragment_playback_split_item_ll_time_sub_rl_end_val);
					holder.rlDuration 				= (RelativeLayout)convertView.findViewById(R.id.app_fragment_playback_split_item_ll_duration_mileage_rl_duration);
					holder.tvDuration 				= (TextView)convertView.findViewById(R.id.app_fragment_playback_split_item_ll_duration_mileage_rl_duration_val);

					holder.rlMileage 				= (RelativeLayout)convertView.findViewById(R.id.app_fragment_playback_split_item_ll_duration_mileage_rl_mileage);
					holder.tvMileage 				= (TextView)convertView.findViewById(R.id.app_fragment_playback_split_item_ll_duration_mileage_rl_mileage_val);

					holder.info_layout = (FrameLayout)convertView.findViewById(R.id.info_layout);
					holder.playback_icon = (IconTextView)convertView.findViewById(R.id.playback_icon);
					// In section rows tvStopovers holds the selection marker, not a stay text.
					holder.tvStopovers = (TextView)convertView.findViewById(R.id.isSelect);
				}
				convertView.setTag(holder);
			}
			else{
				holder = (ViewHolder)convertView.getTag();
			}

			if(getItemViewType(position) == 0){
				String startTime, endTime;
				// Turns the row position into a stay index k, which lies between section k-1 and
				// section k.
				position = position / 2;
				// True only for the last row, the stay after the final section, which runs to the
				// end of the playback window; if there are no sections it spans the whole window.
				if(getCount() == position*2 + 1){
					startTime = position == 0 ? m_parentActivity.getM_szDurationFrom() : m_rangeData.get(position -1).endTr().getGpsT();
					endTime = m_parentActivity.getM_szDurationTo();
				} else{
					// The first stay runs from the start of the playback window to the first
					// section's start.
					if(position == 0){
						startTime = m_parentActivity.getM_szDurationFrom();
						endTime = m_rangeData.get(position).startTr().getGpsT();
					}
					else{
						startTime = m_rangeData.get(position -1).endTr().getGpsT();
						endTime = m_rangeData.get(position).startTr().getGpsT();
					}

				}

				// The stay length is the gap between the two parsed times in milliseconds.
				long differTime = timeConversion.parseTimeStr2Date(endTime).getTime() -
						timeConversion.parseTimeStr2Date(startTime).getTime();
				holder.tvStopovers.setText(getString(R.string.playback_stayed) + getStr4LongTime(differTime));
			} else
			{
				position = position / 2;
				// The selected section swaps the play icon for its marker and gets a border
				// background; other rows get the opposite, which also resets recycled views.
				if(position == curSection){	// === select item
					convertView.setBackgroundResource(R.drawable.playback_select_border);
					holder.playback_icon.setVisibility(View.GONE);
					holder.tvStopovers.setVisibility(View.VISIBLE);
				}
				else{
					convertView.setBackgroundResource(R.drawable.playback_item_drawble);
					holder.playback_icon.setVisibility(View.VISIBLE);
					holder.tvStopovers.setVisibility(View.GONE);
				}
				holder.tvTimeStart.setText(m_tCov.parseSvrTime2Locale(m_rangeData.get(position).startTr().getGpsT()));
				holder.tvTimeEnd.setText(m_tCov.parseSvrTime2Locale(m_rangeData.get(position).endTr().getGpsT()));
				Date start = timeConversion.parseTimeStr2Date(m_rangeData.get(position).startTr().getGpsT());
				Date end = timeConversion.parseTimeStr2Date(m_rangeData.get(position).endTr().getGpsT());
				long differTime = end.getTime() - start.getTime();
				String msSecond = getStr4LongTime(differTime);
				holder.tvDuration.setText(msSecond);

				double mileage = m_rangeData.get(position).mileage();
				// A section whose start and end index are equal hides its duration and mileage
				// rows.
				if(m_rangeData.get(position).startIndex() == m_rangeData.get(position).endIndex()){
					holder.rlDuration.setVisibility(View.GONE);
					holder.rlMileage.setVisibility(View.GONE);
				} else {
					holder.rlDuration.setVisibility(View.VISIBLE);
					holder.rlMileage.setVisibility(View.VISIBLE);
					String dis = "";
					// Same km/m rule as getTotalMileage: more than 1000 gives kilometres to two
					// decimals, otherwise whole metres.
					if(mileage > 1000){
						DecimalFormat df = new DecimalFormat("0.00");
						double edf = mileage/1000;
						dis = df.format(edf) + " " + getString(R.string.str_map_distance_kilometre);
					}
					else {
						dis = (int)mileage + " " + getString(R.string.str_map_distance_meter);
					}
					holder.tvMileage.setText(dis);
				}
			}
			return convertView;
		}
		
		
		class ViewHolder {
			 /**
			  * Stay rows use only tvStopovers; section rows fill all fields.
			  */
			 TextView 	tvTimeStart 	;
			 TextView 	tvTimeEnd 		;
			 TextView 	tvDuration 	;
			 TextView 	tvMileage 		;
			 TextView	tvStopovers 	;
			 RelativeLayout	rlDuration ;
			 RelativeLayout	rlMileage 	;
			 FrameLayout info_layout;
			 IconTextView playback_icon;
		}

		@Override
		public int getItemViewType(int position) {
			// Even positions are stay rows (type 0) and odd ones are sections (type 1).
			if(position % 2 == 0)
				return 0;
			else {
				return 1;
			}
		}
	}
	// === adapter end
	
	
	private String getStr4LongTime(long milSecond)
	{
		// Splits the milliseconds into hours, minutes and seconds, each with a leading space, and
		// leaves out zero parts and any leftover milliseconds. For 3,725,000 ms: 1 hour leaves
		// 125,000, then 2 minutes leaves 5,000, then 5 seconds. Anything under 1000 ms, negative
		// values included, gives an empty string.
		String msSecond = "";
		if(3600*1000 <= milSecond){
			long hour = milSecond/(3600*1000);
			msSecond += " " + hour + " " + getString(R.string.str_global_time_hour);
			milSecond = milSecond - hour*3600*1000;
		}
		if((60*1000) <= milSecond){
			long minutes = milSecond/(60*1000);
			msSecond += " " + minutes + " " + getString(R.string.str_global_time_minute);
			milSecond = milSecond - minutes*60*1000;
		}
		if(1000 <= milSecond){
			long seconds = milSecond/1000;
			msSecond += " " + seconds + " " + getString(R.string.str_global_time_second);
		}
		return msSecond;
	}
	
	
	@Override
	public void onClick(View v) {
		int clickID = v.getId();
		// Any clicked view other than the filter header is one of the six interval rows.
		if(clickID != R.id.filter){
			SelectItem(clickID);
			// Collapses the panel after a pick, because the panel was open when the row was
			// tapped.
			isShowFilter();
            m_adapter.notifyDataSetChanged();
			// Only a non-empty tag is passed on, as the stop time in the same units as the row's
			// tag.
			if(INDEX != null && !INDEX.equals(""))
				m_parentActivity.AddTheStopTime(Integer.valueOf(INDEX));
		}else
			isShowFilter();
			
	}
	
	
	private void isShowFilter(){
		// isShown is false when the panel or any ancestor is hidden; the arrow glyph follows the
		// new state.
		if(list_item.isShown()){
			arrow.setText(getString(R.string.right_icon));
			list_item.setVisibility(View.GONE);
		}
		else{
			arrow.setText(getString(R.string.down));
			list_item.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Maps a stop time in minutes to a row index in itemAll: 0, 3, 5, 10, 30 and 60 give 0 to 5.
	 * Any other value falls back to index 2.
	 */
	public  int getIndex(int switchItem){
			int index = 0;
			switch (switchItem) {
			case 0:	index = 0;
				break;
			case 3:	index = 1;
				break;
			case 5:	index = 2;
				break;
			case 10:index = 3;
				break;
			case 30:index = 4;
				break;
			case 60:index = 5;
				break;
			default:index = 2;break;
		}
		return index;
	}
	
}
