/*
 * Lists a device's geofences in a swipeable list and lets the user query, add, edit and delete
 * them through device commands. A "FENCE,0?" query returns one line per slot, with "NONE" marking
 * an empty one. all keeps every raw line by slot, and available keeps the non-empty fences as
 * FenceUtil objects carrying their 1-based slot number. m_ihttpStatus is set when a command is
 * sent, and netFinish uses it to choose the query or delete handler. Adding or editing opens
 * AppFenceNew with request code 1352 or 1353, and onActivityResult merges the returned FenceUtil.
 * Custom names are kept per slot in a FenceName store.
 */
package com.lorvetix.tracker_old;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity_old;
import com.lorvetix.tracker.R;
import com.evraRex.ResponseSplit;
import com.evraRex.SvrRequestParams;
import com.jalroLix.LatLngToPosition;
import com.util.FenceName;
import com.util.FenceUtil;
import com.widget.IconTextView;
import com.widget.swipemenulistview.SwipeMenu;
import com.widget.swipemenulistview.SwipeMenuCreator;
import com.widget.swipemenulistview.SwipeMenuItem;
import com.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

public class SafetyZone extends BaseCmdCacheActivity_old {
	/**
	 * FENCE_UTIL carries a parcelable FenceUtil to and from AppFenceNew. FENCE_ID_KEY carries the
	 * 1-based free slot for a new fence.
	 */
	public static final String FENCE_UTIL = "fence_util",
							   FENCE_ID_KEY = "fence_id_key";
	private SwipeMenuListView swipeList;
	private SafetyAdapter adapter;
	private SvrRequestParams httpRequest;
	/**
	 * Holds only the occupied slots, in list order. It is replaced on each successful query.
	 */
	private List<FenceUtil> available;
	/**
	 * One raw reply line per slot, with index = slot - 1. It stays null until a query succeeds,
	 * except on protocol "1" devices.
	 */
	private String[] all;
	private FenceName names;

	private final int delete_fence = 802; //delete fence
	private final String none_mark = "NONE";

	private SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem deleteItem = new SwipeMenuItem(
					getApplicationContext());
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFE, 0x3A,
					0x2F)));
			// set item width
			deleteItem.setWidth(dp2px(100));
			deleteItem.setIcon(R.drawable.ic_delete);
			// add to menu
			menu.addMenuItem(deleteItem);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safety_zone_layout);
		parserBundle();
		initWidget();
		initVal();
	}

	private void initWidget() {
		((TextView) findViewById(R.id.app_items_textView_title))
				.setText(R.string.safety_zone_title);
		IconTextView refresh = (IconTextView) findViewById(R.id.app_items_imageButton_right);
		// Protocol "1" devices get no refresh button. Other devices refresh by re-sending the
		// fence query.
		if ("1".equals(m_szDevProtocol))
			refresh.setVisibility(View.INVISIBLE);
		else {
			refresh.setText(R.string.actionbar_refresh);
			refresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					noCache();
				}

			});
		}
		swipeList = (SwipeMenuListView) findViewById(R.id.safety_list);
	}

	private void initVal() {
		httpRequest = new SvrRequestParams(getApplication());
		available = new ArrayList<>();
		m_httpRspHdlr = new ResponseHandler();
		adapter = new SafetyAdapter();
		swipeList.addHeaderView(new View(this));
		swipeList.setAdapter(adapter);
		swipeList.setDivider(getResources().getDrawable(R.drawable.ivory_white));
		swipeList.setDividerHeight(dp2px(16));
		swipeList.setMenuCreator(creator);
		swipeList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				optIndex = position;
				// optIndex is kept so onDialogClick knows which fence to delete after
				// confirmation.
				showConfirmDlg(delete_fence, getString(R.string.fence_delete_confirm), dialogClick);
			}

		});

		swipeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list has a header view, so shift by one
				optIndex = position - 1;
				launchTabOpt(1353,
						AppFenceNew.class, true);
			}

		});

		// protocol 1 devices start with all eight fence slots empty
		if ("1".equals(m_szDevProtocol))
			all = new String[]{"NONE", "NONE", "NONE", "NONE",
					"NONE", "NONE", "NONE", "NONE"};
	}

	@Override
	protected void onDialogClick(int id, int which) {
		super.onDialogClick(id, which);
		if (id == delete_fence && which == DialogInterface.BUTTON_POSITIVE) {
			// Sends the delete only for a real slot, for example slot 3 sends "FENCE,3#". Slot 0
			// sends nothing.
			int idx = available.get(optIndex).getIndex();
			if (idx != 0)
				doFenceE2linkCmd(1, "FENCE," + idx + "#", getString(R.string.fence_in_del));
		}
	}

	@Override
	protected void parserBundle() {
		super.parserBundle();
		// Bundle.getInt returns 0 when "mapType" is absent. Without a bundle, the default of 1
		// stays.
		if (m_bundle != null)
			mapType = m_bundle.getInt("mapType");
	}

	@Override
	protected void sure2Exit() {
		toExit(RESULT_OK, true);
	}

	@Override
	protected void noCache() {
		doFenceE2linkCmd(0, "FENCE,0?", getString(R.string.fence_in_query) + "...");
	}

	@Override
	protected void hadCache() {
	}

	@Override
	protected void netRetry() {
	}

	@Override
	protected void netStart() {
	}

	@Override
	protected void netFinish() {
		// The tag stored by doFenceE2linkCmd before the request decides how the reply is read.
		if (m_ihttpStatus == 0){
			onQueryFinish();
		}else if (m_ihttpStatus == 1)
			onDeleteFinish();
	}

	/**
	 * 0 = query, 1 = delete
	 */
	private void doFenceE2linkCmd(int iHttpTag, String szCmdContext, String szTip) {
		m_ihttpStatus = iHttpTag;
		httpRequest.setTimeOut(45);
		httpRequest.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,
				m_szDevProtocol, szCmdContext, "9", m_cmdVersion,
				m_szDevName, "23", m_httpRspHdlr);
		Log.i(TAG, "doFenceE2linkCmd() -> " + szCmdContext);
		loadingDialogShow(szTip, false);
	}

	private void onQueryFinish() {
		ResponseSplit rs = new ResponseSplit(m_szResponse);
		try {
			// A reply without a third part throws here. A failure dialog is shown and the
			// list keeps its old contents.
			String[] lines = rs.split().get(2).split("\n");
			Log.i(TAG, "all length = " + lines.length);
			List<FenceUtil> parsed = new ArrayList<>();
			// For example, lines ["NONE", "<fence>", "NONE"] give one FenceUtil with index 2.
			for (int index = 0; index < lines.length; index++) {
				if (!lines[index].contains("NONE")) {
					FenceUtil util = new FenceUtil(mapType, "wgs_84");
					util.parser(lines[index]);
					util.setIndex(index + 1);
					// Reverse geocoding runs asynchronously. Its callback only refreshes the list
					// so the address appears.
					addRessReverseGeocode(util);
					parsed.add(util);
				}
			}
			// The fields are replaced only after every line has parsed, so an exception keeps the
			// previous data.
			all = lines;
			available = parsed;
			if (available.size() > 0) {
				names = new FenceName(this, m_szDevDid);
				String name;
				for(FenceUtil useful : available) {
					// A stored non-empty name overrides the name parsed from the reply.
					name = names.getName("" + useful.getIndex());
					if (!"".equals(name))
						useful.setName(name);
				}
			}
			showTipDlg(getString(R.string.str_msgdlg_query_ok));
			adapter.notifyDataSetChanged();
		}catch (IndexOutOfBoundsException e) {
			showTipDlg(getString(R.string.query_fence_fail));
			adapter.notifyDataSetChanged();
		}
	}

	private void onDeleteFinish() {
		// A reply without "OK" leaves the list unchanged and shows no dialog.
		if (m_szResponse.contains("OK")) {
			showTipDlg(getString(R.string.str_msgdlg_set_ok));
			// Frees the slot, for example slot 3 sets all[2] to "NONE", so a later add can reuse
			// it.
			all[available.get(optIndex).getIndex()-1] = "NONE";
			names.deleteName("" + available.get(optIndex).getIndex());
			available.remove(optIndex);
			adapter.notifyDataSetChanged();
		}
	}

	private void addRessReverseGeocode(FenceUtil util) {
		LatLngToPosition toPosition = new LatLngToPosition(getApplication(),
				util, mapType);
		toPosition.setPosition(new LatLngToPosition.GetPositionListener() {

			@Override
			public void position(String mAddInfo) {
				adapter.notifyDataSetChanged();
			}

		});
		toPosition.startPosition();
	}

	private int optIndex = 0, mapType = 1;

	public void toSet(View view) {
		// At most eight fences are allowed, and with eight present the tap does nothing. When no
		// query has succeeded, a failure tip is shown instead.
		if (available.size() < 8) {
			if (available.size() == 0 && all == null) {
				showTipDlg(getString(R.string.query_fence_fail));
			} else
				launchTabOpt(1352,
						AppFenceNew.class, true);
		}
	}

	private void launchTabOpt(int requestCode, Class<?> cls,
							  boolean bRequestOnLine) {
		Intent it = new Intent(this, cls);
		// Reuses this activity's own extras, so the device details it was started with pass
		// through with the new keys added.
		Bundle bundle = getIntent().getExtras();
		if (requestCode == 1352) {
			// Picks the first empty slot, for example ["<fence>", "NONE", …] gives FENCE_ID_KEY 2.
			for (int i = 0; i < all.length; i++) {
				if (all[i].contains("NONE")) {
					bundle.putInt(FENCE_ID_KEY, i + 1);
					break;
				}
			}
		} else
			bundle.putParcelable(FENCE_UTIL, available.get(optIndex));
		// Any configured map type other than 1 is passed on as 2.
		if (1 == m_app.m_cfg.m_mapType)
			bundle.putInt("mapType", 1);
		else
			bundle.putInt("mapType", 2);
		it.putExtras(bundle);
		toIntent(it, bRequestOnLine, requestCode, true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1352:
				fenceAdd(data);
				break;
			case 1353:
				fenceUpd(data);
				break;
			}
		}
		// The list is refreshed for every result, including cancelled ones.
		adapter.notifyDataSetChanged();
	}

	private void fenceAdd(Intent data) {
		Bundle bundle = data.getExtras();
		if (bundle.containsKey(FENCE_UTIL)) {
			FenceUtil util = bundle.getParcelable(FENCE_UTIL);
			// A returned fence with slot 0 is ignored.
			if (util.getIndex() != 0) {
				all[util.getIndex()-1] = util.toString();
				available.add(util);
				if (null == names)
					names = new FenceName(this, m_szDevDid);
				names.setName("" + util.getIndex(), util.getName());
			}
		}
	}

	private void fenceUpd(Intent data) {
		Bundle bundle = data.getExtras();
		if (bundle.containsKey(FENCE_UTIL)) {
			FenceUtil util = bundle.getParcelable(FENCE_UTIL);
			// Matches by slot number. When no fence matches, nothing is changed.
			for(int i = 0; i < available.size(); i++) {
				if (available.get(i).getIndex() == util.getIndex()) {
					available.set(i, util);
					Log.i(TAG, "return = " + util.getName());
					if (null == names)
						names = new FenceName(this, m_szDevDid);
					names.setName("" + util.getIndex(), util.getName());
					break;
				}
			}
		}
	}

	// -------------- Adapter Class --------------
	private class SafetyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The list shows only occupied slots. getItem and getItemId are not used by getView,
			// which reads available directly.
			return available.size();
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
			ViewHolder holder;
			// A new row view gets a ViewHolder that stores itself as the view's tag, and recycled
			// rows read it back.
			if (convertView == null) {
				convertView = LayoutInflater.from(SafetyZone.this).inflate(
						R.layout.safety_zone_list_item, null);
				holder = new ViewHolder(convertView);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FenceUtil util = available.get(position);
			String st = getString(R.string.str_app_main_fence_radius)
					+ util.roundRadius() + "m";
			holder.safetyRadius.setText(st);
			if ("".equals(util.getPosition()))
				holder.safetyAdress.setText(R.string.str_mksearch_get_poi_error);
			else
				holder.safetyAdress.setText(util.getPosition());
			int res = R.drawable.safety_zone_icon1;
			// Odd and even rows alternate between the two icons.
			if (position % 2 == 1)
				res = R.drawable.safety_zone_icon2;
			holder.safetyIcon.setImageResource(res);
			// An empty stored name falls back to the generic fence label.
			if (names != null) {
				String name = names.getName("" + util.getIndex());
				if (!"".equals(name))
					holder.safetyName.setText(name);
				else
					holder.safetyName.setText(R.string.opt_push_type_fence);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView safetyIcon;
			TextView safetyName, safetyRadius, safetyAdress;

			public ViewHolder(View view) {
				safetyIcon = (ImageView) view.findViewById(R.id.safety_icon);
				safetyName = (TextView) view.findViewById(R.id.safety_name);
				safetyRadius = (TextView) view.findViewById(R.id.safety_radius);
				safetyAdress = (TextView) view.findViewById(R.id.safety_address);
				view.setTag(this);
			}
		}
	}
}
