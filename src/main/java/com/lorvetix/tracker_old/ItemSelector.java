/*
 * Shows a list of strings passed in the intent and lets the user pick one or several, returning
 * the choice as the activity result. parserBundle reads the items, title, mode and preselected
 * positions. initVal surrounds the list with divider headers and footers and attaches ListAdapter
 * and clickListener. In single-choice mode a tap returns CUR_INDEX at once. In multi-select mode
 * taps toggle entries in indexs, which the adapter also reads to draw check marks, and back()
 * returns them. The back key and the left title button both go through back().
 */
package com.lorvetix.tracker_old;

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
import com.lorvetix.tracker.R;

import java.util.ArrayList;

public class ItemSelector extends AppBaseActivity {

	private String TAG = ItemSelector.class.getSimpleName();

	public static final String LIST_VAL = "item";
	public static final String SELECTOR_TITLE = "index";
	/**
	 * 单选时，传入参数值 CUR_INDEX 对应的是当前被选中条目，值为 Integer 类型
	 */
	public static final String CUR_INDEX = "value";
	/** 单复选标志 */
	public static final String SELECT_MODE = "select";
	/**
	 * Carries an ArrayList<Integer> of chosen positions in and out in multi-select mode.
	 */
	public static final String CUR_INDEXS = "values";

	private String[] listItem;
	private ListView listView;
	private ListAdapter adapter;
	private String title;
	/**
	 * Positions in listItem that are currently marked. It starts empty, so with no index extra no
	 * row is checked.
	 */
	private ArrayList<Integer> indexs = new ArrayList<Integer>();
	/**
	 * Single-choice is the default when SELECT_MODE is absent.
	 */
	private boolean isRadio = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_selector);

		parserBundle();
		initWidget();
		initVal();
	}

	private void parserBundle() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey(LIST_VAL)) {
				listItem = bundle.getStringArray(LIST_VAL);
			}
			if (bundle.containsKey(SELECTOR_TITLE)) {
				title = bundle.getString(SELECTOR_TITLE);
			}
			if (bundle.containsKey(CUR_INDEX)) {
				indexs = new ArrayList<Integer>();
				indexs.add(bundle.getInt(CUR_INDEX));
			}
			if (bundle.containsKey(SELECT_MODE)) {
				isRadio = bundle.getBoolean(SELECT_MODE);
			}
			// Read after CUR_INDEX, so when both extras are present this list replaces the single
			// index.
			if (bundle.containsKey(CUR_INDEXS)) {
				indexs = bundle.getIntegerArrayList(CUR_INDEXS);
			}
		}
	}

	private void initWidget() {
		listView = (ListView) findViewById(R.id.list_view);
		findViewById(R.id.app_items_imageButton_right).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.app_items_textView_title)).setText(title == null ? getString(R.string.str_global_please_select) : title);
		findViewById(R.id.app_items_imageButton_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
	}

	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
			// the first two list positions are header dividers
			if (pos >= 2 && pos - 2 < listItem.length) {
				// With three items, list position 2 maps to item 0. Position 5, the first footer,
				// fails the length test and is ignored.
				int position = pos - 2;
				Intent intent = new Intent();

				// Multi-select toggles the row and stays on screen. The selection is returned only
				// from back().
				if (!isRadio) {
					boolean isSelect = false;
					for (int i : indexs) {
						if (position == i) {
							isSelect = true;
							break;
						}
					}
					if (isSelect) {
						// Once something is selected, the last remaining index cannot be cleared.
						if (indexs.size() <= 1) {
							return;
						} else {
							// Integer.valueOf makes this call remove(Object), so it removes the
							// value rather than the element at that index.
							indexs.remove(Integer.valueOf(position));
						}
					} else {
						indexs.add(position);
					}

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					return;
				}
				// In single-choice mode the tapped position is returned immediately.
				intent.putExtra(CUR_INDEX, position);
				toExit(RESULT_OK, intent, true);
			}
		}
	};

	private void initVal() {
		Log.i(TAG, "initVal = " + (listItem == null ? 0 : listItem.length));
		// Exactly two headers are added, and the pos - 2 offset in clickListener depends on that
		// count. Adding or removing one shifts every mapping.
		listView.addHeaderView(getDiviView(33, R.color.ivory_white));//上线
		listView.addHeaderView(getDiviView(1, R.color.z_gray));//上线
		listView.addFooterView(getDiviView(1, R.color.z_gray));//下线
		listView.addFooterView(getDiviView(33, R.color.ivory_white));//下线

		adapter = new ListAdapter();

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(clickListener);
	}

	private View getDiviView(int height, int res) {
		View view = new View(this);
		// The height is given in dp and passed through dp2px before use.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp2px(height));
		view.setLayoutParams(params);
		view.setBackgroundResource(res);
		return view;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The back key is consumed and routed through back(), so multi-select results are
			// delivered.
			back();
			ret = true;
		}else{
			ret = super.onKeyUp(keyCode, event);
		}

		return ret;
	}

	/**
	 * Single-choice mode cancels without data. Multi-select always reports RESULT_OK with the
	 * current indexs under CUR_INDEXS.
	 */
	public void back() {
		if (isRadio) {
			toExit(RESULT_CANCELED, true);
		} else {
			Intent intent = new Intent();
			intent.putIntegerArrayListExtra(CUR_INDEXS, indexs);
			toExit(RESULT_OK, intent, true);
		}
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts items only. ListView places the headers and footers around this count.
			return listItem == null ? 0 : listItem.length;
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
		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(ItemSelector.this).inflate(R.layout.textview_imageview, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.txt.setText(listItem[position]);
			// The check mark is reset before the loop because rows are recycled. Without this, a
			// reused row could keep a stale check mark.
			holder.img.setVisibility(View.GONE);
			for (int i : indexs) {
				if (i == position) {
					holder.img.setVisibility(View.VISIBLE);
					break;
				}
			}
			// The last item hides its own divider, so the gray footer line closes the list.
			if (position == listItem.length - 1) {
				holder.divi.setVisibility(View.GONE);
			} else {
				holder.divi.setVisibility(View.VISIBLE);
			}
			return view;
		}

		class ViewHolder {
			private TextView txt;
			private ImageView img;
			private View divi;

			ViewHolder(View view) {
				txt = (TextView) view.findViewById(R.id.text);
				img = (ImageView) view.findViewById(R.id.image);
				divi = view.findViewById(R.id.divi);
			}
		}

	}
}
