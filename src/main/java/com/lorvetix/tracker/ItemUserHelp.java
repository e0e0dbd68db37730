/*
 * Shows a fixed help menu of three localized entries and opens the matching screen when one is
 * tapped. initWidget fills the help list, wires the title bar and attaches the adapter, which
 * renders each string with the shared row layout, hides its image and drops the divider on the
 * last row. The click listener maps list positions straight to targets, so the order of the
 * help.add calls must match its switch cases. The left title-bar button closes the screen with
 * result code 1.
 */
package com.lorvetix.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

public class ItemUserHelp extends AppBaseActivity {
	private ListAdapter listAdapter = null;
	private List<String> help = new ArrayList<String>();
	private IconTextView iconTextView = null;
	private ListView list_view = null;
	private TextView text_view = null;
	/**
	 * Forwards title-bar clicks to procOnClick, which dispatches by view id.
	 */
	private View.OnClickListener m_onClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			ItemUserHelp.this.procOnClick(v);
		}
	};

	private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The list has no header views, so position equals the index in help. Positions 0 and
			// 1 both open ItemCommonProblem and are told apart by the "Common" extra of 50 or 60,
			// which is also passed as toIntent's third argument. Position 2 opens ItemDeviceboot
			// with an empty bundle and 0, and any other position does nothing.
			switch (position) {
			case 0: {
				Bundle bundle = new Bundle() ;
				bundle.putInt("Common", 50) ;
				final Intent intent = new Intent(ItemUserHelp.this, ItemCommonProblem.class);
				intent.putExtras(bundle);
				ItemUserHelp.this.toIntent(intent, true, 50, true);
				break ;
			}
			case 1: {
				Bundle bundle = new Bundle() ;
				bundle.putInt("Common", 60) ;
				final Intent intent = new Intent(ItemUserHelp.this, ItemCommonProblem.class);
				intent.putExtras(bundle);
				ItemUserHelp.this.toIntent(intent, true, 60, true);
				break ;
			}
			case 2: {
				final Bundle bundle = new Bundle();
				final Intent intent = new Intent(ItemUserHelp.this, ItemDeviceboot.class);
				intent.putExtras(bundle);
				ItemUserHelp.this.toIntent(intent, true, 0, true);
				break ;
			}
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_user_help);
		this.parserBundle();
		this.initWidget();
		this.initVal();
	}

	private void parserBundle() {

	}

	private void initWidget() {
		// The order of these adds sets the row positions that the click listener's switch relies
		// on.
		help.add(getString(R.string.str_app_setting_Userhelp_Common_problem));
		help.add(getString(R.string.str_app_setting_Userhelp_The));
		help.add(getString(R.string.str_app_setting_Userhelp_Add_device));
		list_view = (ListView) findViewById(R.id.list_view);
		text_view = (TextView) findViewById(R.id.app_items_textView_title);
		text_view.setText(getString(R.string.str_app_setting_Userhelp));
		iconTextView = (IconTextView) findViewById(R.id.app_items_imageButton_left);
		listAdapter = new ListAdapter();
		list_view.setAdapter(listAdapter);
		list_view.setOnItemClickListener(clickListener);
		iconTextView.setOnClickListener(m_onClick);
	}

	private void initVal() {

	}

	private void procOnClick(final View v) {
		switch (v.getId()) {

		case R.id.app_items_imageButton_left: {
			// Closes with result code 1 and no data Intent.
			toExit(1, null, true);
			break;
		}
		}
	}

	private class ListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return ItemUserHelp.this.help == null ? 0 : ItemUserHelp.this.help.size();
		}

		@Override
		public Object getItem(final int position) {
			return null;
		}

		@Override
		public long getItemId(final int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ItemUserHelp.this).inflate(R.layout.textview_imageview, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt.setText(ItemUserHelp.this.help.get(position));
			// Only the final row hides its divider; every other row shows it again, since recycled
			// rows may carry the hidden state.
			if (position == ItemUserHelp.this.help.size() - 1) {
				holder.divi.setVisibility(View.GONE);
			} else {
				holder.divi.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		class ViewHolder {
			private TextView txt;
			private ImageView img;
			private View divi;

			ViewHolder(final View view) {
				this.txt = (TextView) view.findViewById(R.id.text);
				this.img = (ImageView) view.findViewById(R.id.image);
				// The image is hidden once, when a row is first inflated; recycled rows reuse this
				// holder, so getView never has to hide it again.
				this.img.setVisibility(View.GONE);
				this.divi = view.findViewById(R.id.divi);
			}
		}
	}

}
