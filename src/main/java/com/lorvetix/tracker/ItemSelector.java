/*
 * Shows a list of strings passed in through the launching Intent and lets the user pick either one
 * entry (radio mode) or several (multi mode), then hands the choice back as the activity result.
 * onCreate reads the extras into fields, builds the title bar, and then wraps the list in two
 * header and two footer spacer views before attaching the adapter, so click positions are offset
 * by two. The adapter and the click listener share listItem and indexs: clicks change indexs, and
 * the adapter draws a mark for each index it holds. In radio mode a click closes the screen at
 * once; in multi mode the selection is returned when the user goes back.
 */
package com.lorvetix.tracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;

import java.util.ArrayList;

public class ItemSelector extends AppBaseActivity {
	
	/**
	 * Extra keys shared with callers: LIST_VAL carries the string array, SELECTOR_TITLE the title,
	 * CUR_INDEX one selected index, CUR_INDEXS a list of indexes, and SELECT_MODE whether radio
	 * mode is on.
	 */
	public static final String LIST_VAL = "item";
	public static final String SELECTOR_TITLE = "index";
	public static final String CUR_INDEX = "value";
	public static final String CUR_INDEXS = "values";
	public static final String SELECT_MODE = "select";
	
	private String TAG = ItemSelector.class.getSimpleName() ;
	private ListView listView ;
	private String[] listItem ;
	private String title ;
	/**
	 * Indexes into listItem that are currently marked; in multi mode the click listener edits this
	 * list in place and back() returns it.
	 */
	private ArrayList<Integer> indexs ;
	private ListAdapter adapter ;
	/**
	 * True keeps one-tap radio behaviour; false turns each click into a toggle.
	 */
	private boolean isRadio = true ;
	/** 列表点击事件 */
	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions 0 and 1 are the two header spacers added in initVal, so list position 2 is
			// item 0; footer clicks give a pos of listItem.length or more and are dropped by the
			// bound check.
			int pos = position-2 ;
			if(position>=2 && pos<listItem.length) {
				Intent intent = new Intent();
				if(!isRadio) {
					boolean flag = false ;
					for(Integer index : indexs) {
						if(pos==index) {
							flag = true ;
							break ;
						}
					}
					// A selected entry is unticked only while another stays selected, so the
					// multi-mode result never goes empty; with indexs [3], tapping item 3 again
					// does nothing. Removal goes by value through Integer.valueOf, because
					// remove(int) would drop by list position instead.
					if(flag) {
						if(indexs.size()>1) {
							// 取消
							indexs.remove(Integer.valueOf(pos)) ;
						}
						else {
							return ;
						}
					}
					else {
						indexs.add(pos) ;
					}
					if(adapter!=null) {
						adapter.notifyDataSetChanged() ;
					}
					return ;
				}
				// Radio mode: the chosen index goes back under CUR_INDEX with RESULT_OK and the
				// screen closes.
				intent.putExtra(CUR_INDEX, pos) ;
				toExit(Activity.RESULT_OK, intent, true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_selector) ;
		
		parserBundle() ;
		initWidget();
		initVal() ;
	}
	
	private void parserBundle() {
		Bundle bundle = this.getIntent().getExtras() ;
		if(bundle != null) {
			if(bundle.containsKey(LIST_VAL)) {
				listItem = bundle.getStringArray(LIST_VAL) ;
			}
			if(bundle.containsKey(SELECTOR_TITLE)) {
				title = bundle.getString(SELECTOR_TITLE) ;
			}
			if(bundle.containsKey(CUR_INDEX)) {
				indexs = new ArrayList<Integer>() ;
				indexs.add(bundle.getInt(CUR_INDEX, 0)) ;
			}
			if(bundle.containsKey(SELECT_MODE)) {
				isRadio = bundle.getBoolean(SELECT_MODE) ;
			}
			// Read after CUR_INDEX, so when both keys are present the list replaces the single
			// index.
			if(bundle.containsKey(CUR_INDEXS)) {
				indexs = bundle.getIntegerArrayList(CUR_INDEXS) ;
			}
		}
	}

	private void initWidget(){
		// 初始化控件
		listView = (ListView)findViewById(R.id.list_view) ;
		findViewById(R.id.app_items_imageButton_right).setVisibility(View.INVISIBLE);
		((TextView)findViewById(R.id.app_items_textView_title)).setText(
				title==null?getString(R.string.str_global_please_select):title);
		findViewById(R.id.app_items_imageButton_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ItemSelector.this.back() ;
					}
		});
	}
	
	private void initVal() {
		Log.i(TAG, "initVal = " + (listItem==null?0:listItem.length)) ;
		// The spacers are added before setAdapter, and these two headers are why the click
		// listener subtracts 2.
		listView.addHeaderView(getDiviView(33, R.color.ivory_white));
		listView.addHeaderView(getDiviView(1, R.color.z_gray));
		listView.addFooterView(getDiviView(1, R.color.z_gray));
		listView.addFooterView(getDiviView(33, R.color.ivory_white));
		adapter = new ListAdapter() ;
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(clickListener);
	}
	
	private View getDiviView(int heightDp, int color) {
		View view = new View(this) ;
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp2px(heightDp))) ;
		view.setBackgroundResource(color);
		return view ;
	}

	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listItem==null?0:listItem.length ;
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
			ViewHolder holder ;
			if(convertView==null) {
				convertView = LayoutInflater.from(ItemSelector.this).inflate(R.layout.textview_imageview, null) ;
				holder = new ViewHolder(convertView) ;
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag() ;
			}
			holder.txt.setText(listItem[position]);
			holder.img.setVisibility(View.GONE);
			// Shows the mark only for rows whose position appears in indexs; adapter positions
			// start at the first item, so the headers need no offset here.
			for(Integer index : indexs) {
				if(index.intValue()==position) {
					holder.img.setVisibility(View.VISIBLE);
					break;
				}
			}
			
			// The last row hides its own divider, and the 1-dp gray footer view follows it.
			if(position== listItem.length-1) {
				holder.divi.setVisibility(View.GONE) ;
			} else {
				holder.divi.setVisibility(View.VISIBLE) ;
			}
			return convertView;
		}
		
		class ViewHolder {
			private TextView txt ;
			private ImageView img ;
			private View divi ;
			ViewHolder(View view){
				txt = (TextView)view.findViewById(R.id.text) ;
				img = (ImageView)view.findViewById(R.id.image) ;
				divi = (View)view.findViewById(R.id.divi) ;
			}
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The hardware back key is consumed here so it goes through back() and multi-mode
		// selections are still returned.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			back() ;
			return true ;
		}
		return super.onKeyUp(keyCode, event);
	}
	public void back(){
		// Leaving radio mode without a tap counts as cancel, while multi mode always returns
		// RESULT_OK with the current indexs list under CUR_INDEXS.
		if(isRadio) {
			toExit(Activity.RESULT_CANCELED, true) ;
		}
		else {
			Intent intent = new Intent();
			intent.putIntegerArrayListExtra(CUR_INDEXS, indexs) ;
			toExit(Activity.RESULT_OK, intent, true) ;
		}
	}
}
