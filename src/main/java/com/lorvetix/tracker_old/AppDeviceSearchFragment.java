/*
 * Builds a device search screen over the parent activity's user groups and filters the entries on
 * every keystroke. getAlltracks flattens the groups into tracks, with a matching "group,child"
 * string in ids for each entry. searchByKeyword copies the entries that match into search_tracks,
 * and SearchResultAdapter draws them with the match highlighted. A tap maps the result back to its
 * group and child indices through getIds, then opens the monitor or playback and closes the
 * search. m_actParent is only set in onActivityCreated, and initWidget must create the lists in
 * onCreateView before they are filled.
 */
package com.lorvetix.tracker_old;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welveTo.AppBaseFragment;
import com.lorvetix.tracker.R;
import com.taltarex.contxt;
import com.util.tracker;
import com.util.trackerUsrGroup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class AppDeviceSearchFragment extends AppBaseFragment {
	private static final String TAG = "AppDeviceSearchFragment";

	private EditText search_keyword = null;
	private ListView search_device_list = null;
	private TextView search_cancel = null;
	private TextView search_nodata = null;
	
	/**
	 * Cast from getActivity in onActivityCreated; every listener, the adapter and closeSearch read
	 * it, so they must not run before that.
	 */
	private AppMain m_actParent = null;
	
	/**
	 * tracks and ids are parallel: ids.get(k) holds the "group,child" position of tracks.get(k),
	 * so both are cleared and filled together.
	 */
	private List<tracker> tracks = null;
	/**
	 * Holds references to entries of tracks that match the keyword, in the same order as tracks;
	 * the adapter reads it directly.
	 */
	private List<tracker> search_tracks = null;
	private List<String> ids = null;
	private SearchResultAdapter sr_adapter = null;
	
	/**
	 * Stays null until the first text change, but search_tracks only gains rows after it is set,
	 * so getView never reads it while null.
	 */
	private String keyword = null;
	
	public static AppDeviceSearchFragment newInstance(Bundle args) {
		Log.i(TAG, "newInstance("+args+")->Entry");
		AppDeviceSearchFragment f = new AppDeviceSearchFragment();
		f.setArguments(args);
		Log.i(TAG, "newInstance("+args+")->Exit");
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.app_device_search_fragment, null);
		initWidget(layoutView);
		return layoutView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initWidget(View v) {
		search_device_list = (ListView) v.findViewById(R.id.search_device_list);
		search_keyword = (EditText) v.findViewById(R.id.search_keywork);
		search_cancel = (TextView) v.findViewById(R.id.search_cancel);
		search_nodata = (TextView) v.findViewById(R.id.search_device_result_nodata);
				
		search_keyword.addTextChangedListener(textWatcher);
		
		tracks = new ArrayList<tracker>();
		ids = new ArrayList<String>();
		search_tracks = new ArrayList<tracker>();
		
		sr_adapter = new SearchResultAdapter();
		search_device_list.setAdapter(sr_adapter);
		
		search_device_list.setOnItemClickListener(itemClick);
		search_cancel.setOnClickListener(click);
	}

	private View.OnClickListener click = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search_cancel:
				closeSearch();
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * Hides the keyboard at once, then swaps this fragment for the device fragment from a Timer
	 * task 200 ms later, after the keyboard has started closing.
	 */
	private void closeSearch(){
		//close the input method
		InputMethodManager manager = ((InputMethodManager) m_actParent.getSystemService(Activity.INPUT_METHOD_SERVICE));  
		manager.hideSoftInputFromWindow(search_keyword.getWindowToken(),0); 
		Timer timer = new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				FragmentTransaction fT = m_actParent.getSupportFragmentManager().beginTransaction();
				fT.setCustomAnimations(R.anim.stay_limo, R.anim.slide_out_bottom);
				fT.hide(AppDeviceSearchFragment.this);
				fT.show(m_actParent.getDeviceFragment());
				fT.commit();
			}     		
    	}, 200);
	}

	
	private AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Placeholder entries open an error dialog and leave the search open; any other entry
			// navigates and then closes the search.
			if(sr_adapter.isChildInvalid(position)) {
				m_actParent.showErrDlg(m_actParent.getString(R.string.str_msg_dlg_dev_list_child_invalid));
			} else {
				// close left menu
				m_actParent.closeMenu(Gravity.START);
				int[] ids = getIds(position);
				// In the playback scene the indices from getIds are not used; otherwise the
				// monitor opens at that group and child.
				if(AppMain.Scene.playback == m_actParent.getMainScene()) {
					m_actParent.toPlayBackQuery();
				} else m_actParent.toMonitor(ids[0], ids[1], false);
				//close the SearchFragment
				closeSearch();
			}
		}

	};
	
	/**
	 * Finds the first entry in tracks whose did equals the tapped result's did and uses its index
	 * into the parallel ids list. Because search_tracks is filled from tracks, a match exists
	 * while both lists stay unchanged. If two entries share a did, the first one wins.
	 */
	private int[] getIds(int position){
		int i = 0;
		for(i = 0; i < tracks.size(); i++) {
			if(tracks.get(i).did().equals(search_tracks.get(position).did())) break;
		}
		String str = ids.get(i);
		int[] ints = new int[2];
		// Splits the string at the comma, for example "3,12" gives 3 and 12.
		ints[0] = Integer.parseInt(str.substring(0, str.indexOf(",")));
		ints[1] = Integer.parseInt(str.substring(str.indexOf(",")+1));
		return ints;
	}
	
	/**
	 * getItem and getItemId return fixed placeholders; rows are built only from search_tracks by
	 * position.
	 */
	class SearchResultAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return search_tracks.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			viewHolder vHolder;
			// Recycles row views and keeps their child views in a viewHolder tag, so findViewById
			// runs only when a row is first inflated.
			if(convertView == null) {
				convertView = LayoutInflater.from(m_actParent).inflate(R.layout.expandable_list_child_view, null);
				vHolder = new viewHolder(convertView);
				convertView.setTag(vHolder);
			} else 
				vHolder = (viewHolder) convertView.getTag();
			
			// Shows a one-based index padded to two digits: position 0 shows "01", position 11
			// shows "12", and position 99 shows "100".
			vHolder.tvIndex.setText(new DecimalFormat("00").format(position+1));
			// A null result means the keyword matched the did but not the name, so the name is
			// shown without highlight.
			String str = getOriginalStr(position);
			if(str == null)
				vHolder.tvName.setText(Html.fromHtml(String.valueOf(getDevice(position))));
			else{
				String search_result_name;
				// The text is quoted so replaceFirst matches it literally. On PatternSyntaxException
				// the name is shown without highlight.
				try {
					// Wraps the first literal occurrence of the name's own matched text in an
					// orange font tag. With name "Car A" and keyword "car", str is "Car" and the
					// name becomes "<font…>Car</font> A" before Html.fromHtml renders it.
					search_result_name = String.valueOf(getDevice(position)).replaceFirst(Pattern.quote(str), Matcher.quoteReplacement("<font color=\"#f58220\">"+str+"</font>"));
				}catch(PatternSyntaxException e){
					search_result_name = String.valueOf(getDevice(position));
				}
					vHolder.tvName.setText(Html.fromHtml(search_result_name));
			}
			String search_result_did;
			try {
				// The did highlight uses the keyword as typed and is case-sensitive, the same as
				// the did test in searchByKeyword; if the did does not contain it, the text is
				// left unchanged.
				search_result_did = String.valueOf(getDeviceDid(position)).replaceFirst(Pattern.quote(keyword), Matcher.quoteReplacement("<font color=\"#f58220\">"+keyword+"</font>"));
			} catch(PatternSyntaxException e){
				search_result_did = String.valueOf(getDeviceDid(position));
			}
			vHolder.tvDid.setText(Html.fromHtml(search_result_did));
			
			vHolder.tvStatus.setVisibility(View.VISIBLE);
			// An expired entry shows as expired whatever its status; otherwise status "0" shows
			// offline, and any other value shows online.
			if(getDeviceItem(position).isExpire()) {
				vHolder.tvStatus.setText(R.string.str_global_expire);
				vHolder.tvStatus.setTextColor(m_actParent.getResources().getColor(R.color.color_text_pop_val));
			} else if(getDeviceStatus(position).equals("0")) {
				vHolder.tvStatus.setText(R.string.str_global_offline);
				vHolder.tvStatus.setTextColor(m_actParent.getResources().getColor(R.color.color_red));
			} else {
				vHolder.tvStatus.setText(R.string.str_global_online);
				vHolder.tvStatus.setTextColor(m_actParent.getResources().getColor(R.color.color_green));
			}

			return convertView;
		}
		
		/**
		 * Matches case-insensitively but returns the name's own text. Name "MyTruck" with keyword
		 * "TRU" gives index 2, so the result is "Tru".
		 */
		private String getOriginalStr(int position){
			String dName = getDevice(position).toString();
			int flag = dName.toLowerCase().indexOf(keyword.toLowerCase());
			return flag != -1 ? dName.substring(flag,flag + keyword.length()) : null;
		}
		
		private String getDeviceStatus(int position) {
			return search_tracks.get(position).status();
		}
		
		private tracker getDeviceItem(int position) {
			return search_tracks.get(position);
		}
		
		private Object getDeviceDid(int position){
			return search_tracks.get(position).did();
		}
		
		private Object getDevice(int position){
			return search_tracks.get(position).name();
		}
		
		/**
		 * True only when both contxt.strIsAllSubStr checks hold: the name against either of two
		 * markers, and the did against "0".
		 */
		public boolean isChildInvalid(int position) {
			boolean isValid = true;
			isValid &= (contxt.strIsAllSubStr(search_tracks.get(position).name(), "空") || contxt.strIsAllSubStr(search_tracks.get(position).name(), "_empty"));
			isValid &= contxt.strIsAllSubStr(search_tracks.get(position).did(), "0");
			
			return isValid;
		}
		
		class viewHolder {
			TextView tvIndex;
			TextView tvName;
			TextView tvDid;
			TextView tvStatus;
			
			public viewHolder(View convertView) {
				tvIndex = (TextView) convertView.findViewById(R.id.expandable_list_child_view_textView_index);
				tvName = (TextView) convertView.findViewById(R.id.expandable_list_child_view_ll_details_textView_name);
				tvDid = (TextView) convertView.findViewById(R.id.expandable_list_child_view_ll_details_textView_did);
				tvStatus = (TextView) convertView.findViewById(R.id.expandable_list_child_view_ll_details_status_val);
			}
		}
		
	}
	
	/**
	 * Registered with the device list fragment in onActivityCreated. When that fragment fires it,
	 * this reloads the entries, reopens the keyboard and clears the keyword and the results.
	 */
	private AppDevListFragment.OnSearchListener listener = new AppDevListFragment.OnSearchListener(){

		@Override
		public void listener() {
			//to refill the Dev_old list data
			getAlltracks();
			showSoftInput();
			//to empty search_keyword
			search_keyword.setText("");
			search_tracks.clear();
			sr_adapter.notifyDataSetChanged();
		}
		
	};
	
	/**
	 * Each call focuses the field, shows the keyboard after 400 ms and replaces the focus and
	 * touch listeners. Touching the list moves focus to it, and losing focus hides the keyboard.
	 */
	public void showSoftInput(){
		search_keyword.setFocusable(true);
		search_keyword.setFocusableInTouchMode(true);
		search_keyword.requestFocus();
		
		//open the input method
		final InputMethodManager inputManager = (InputMethodManager) m_actParent.getSystemService(Activity.INPUT_METHOD_SERVICE);  
		Timer timer = new Timer();
    	timer.schedule(new TimerTask(){
    		@Override
    		public void run() {
    			inputManager.showSoftInput(search_keyword, 0);
    		}     		
    	}, 400);
	    
    	search_keyword.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus)
					inputManager.hideSoftInputFromWindow(search_keyword.getWindowToken(), 0);
			}
    		
    	});
    	
    	search_device_list.setOnTouchListener(new ListView.OnTouchListener(){
    		@Override
    		public boolean onTouch(android.view.View v, MotionEvent event) {
    			search_device_list.setFocusable(true);
    			search_device_list.setFocusableInTouchMode(true);
    			search_device_list.requestFocus();
    			// Returns false so the list still handles the touch for scrolling and item clicks.
    			return false;
    		}
    	});
	}
	
	private TextWatcher textWatcher = new TextWatcher(){
		@Override
		public void afterTextChanged(Editable s) {}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Hides the no-results text before each edit; searchByKeyword shows it again only when
			// a non-empty keyword matches nothing.
			search_nodata.setVisibility(View.GONE);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			keyword = search_keyword.getText().toString();
			searchByKeyword();
		}
	};
	

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.i(TAG, "onActivityCreated("+savedInstanceState+")->Entry");
		super.onActivityCreated(savedInstanceState);
		m_actParent = (AppMain)getActivity();
		if(m_actParent == null) {
			throw new IllegalStateException(TAG+" Can't get parent Activity!");
		}
		
		// Registers the reset listener only when the device fragment already exists; otherwise
		// that fragment never resets this search.
		if(m_actParent.getDeviceFragment() != null)
			((AppDevListFragment) m_actParent.getDeviceFragment()).setOnSearchListener(listener);
		
		getAlltracks();
		showSoftInput();

		Log.i(TAG, "onActivityCreated("+savedInstanceState+")->Exit");
	}
	
	/**
	 * Rebuilds the flat lists from the current groups. For example, group 0 with two users and
	 * group 1 with one user gives ids "0,0", "0,1" and "1,0". A null group list leaves both lists
	 * empty.
	 */
	private void getAlltracks(){
		tracks.clear();
		ids.clear();
		List<trackerUsrGroup> tug = m_actParent.getUsrListData_old();
		if(tug != null){
			for(int i = 0; i < tug.size(); i++)
				for(int j = 0; j < tug.get(i).usrSize(); j++){
					tracks.add(tug.get(i).usr(j));
					ids.add(i+","+j);
				}
		}
	}
	
	/**
	 * An empty keyword clears the results. Names match case-insensitively and dids match
	 * case-sensitively. Because of the else-if, each entry is added at most once even when both
	 * its name and its did match.
	 */
	private void searchByKeyword() {
		search_tracks.clear();
		if(keyword.length() == 0) 
			sr_adapter.notifyDataSetChanged();
		else {
			Log.i(TAG, "keyword = " + keyword);
			for(int i = 0; i < tracks.size(); i++) {
					//names are matched ignoring case
				if(tracks.get(i).name().toLowerCase().contains(keyword.toLowerCase()))
						search_tracks.add(tracks.get(i));
				else if(tracks.get(i).did().indexOf(keyword) != -1)
						search_tracks.add(tracks.get(i));
			}
			sr_adapter.notifyDataSetChanged();
			if(search_tracks.size() == 0)
				search_nodata.setVisibility(View.VISIBLE);
		}
	}
}
