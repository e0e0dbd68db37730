/*
 * An Android screen that shows and edits up to three guardian numbers for one device, using
 * command code "27" through the inherited command and cache methods. hadCache parses a stored
 * response, while noCache (also run by the refresh button) sends a GET query. Confirming a
 * swipe-delete sends a DELETE for that row's slot, and commitSuccess then removes the row. Tapping
 * a row or the add action opens AppGurdianshipNumEdit, and onActivityResult merges its result into
 * gdslist sorted by slot. gdslist and cur_index are shared by the list callbacks, the dialog and
 * the response handlers.
 */
package com.lorvetix.tracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welveTo.BaseCmdCacheActivity;
import com.taltarex.DevCmdPush;
import com.taltarex.DevPairList;
import com.util.DevCnf;
import com.widget.CustomDialog;
import com.widget.IconTextView;
import com.widget.swipemenulistview.SwipeMenu;
import com.widget.swipemenulistview.SwipeMenuCreator;
import com.widget.swipemenulistview.SwipeMenuItem;
import com.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;

public class AppGurdianshipNum extends BaseCmdCacheActivity{

	// 数据自益管理员设置界面
	private SwipeMenuListView listView;
	private TextView numNotset;
	private List<GurdianshipNum> gdslist;
	private GurdianshipAdapter gdsAdapter;
	
	private String m_szModelId;
	private DevCnf devCnf;
	
	public static final String GURDIANSHIP_NICKNAME = "nickname";
	public static final String GURDIANSHIP_NUMBER = "number";
	public static final String GURDIANSHIP_INDEX = "index";
	
	private String delete_title;
	/**
	 * List position of the row picked for deletion; written by the swipe-menu listener, then read
	 * by doCommit and commitSuccess.
	 */
	private int cur_index = 0;
	/**
	 * Request code handed to toIntent when opening the edit screen.
	 */
	private final int edit_number = 1;
	
	/**
	 * Routes every CustomDialog button to ondialogClick by the dialog's id; only id 1028 (delete
	 * confirmation) is acted on.
	 */
	private DialogInterface.OnClickListener dialogCliock = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ondialogClick(((CustomDialog)dialog).getId(), which);
		}
	};
	
	/**
	 * Builds a single red delete item, 100dp wide, for each swiped row.
	 */
	private SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
			deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFE, 0x3a,0x2f)));  
			deleteItem.setWidth(dp2px(100));
			deleteItem.setIcon(R.mipmap.ic_delete);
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

	@Override
	protected void parserBundle() {
		super.parserBundle();
		m_szModelId = m_bundle.getString("modelId");
		devCnf = m_bundle.getParcelable("devCnf");
	}
	
	private void initWidget() {
		TextView title = findViewById(R.id.app_items_textView_title);
		title.setText(R.string.str_app_fragment_info_tab_opt_sos_manage_num);
		delete_title = getString(R.string.str_app_fragment_guardian_num_delete_admin);
		
		// When sos1 is 1, the title and delete prompt change; the same flag decides whether
		// getView shows nicknames and which limit message toSet shows.
		if(devCnf.getCmd().getSos1() == 1) {
			title.setText(R.string.str_app_fragment_info_tab_opt_sos_num);
			delete_title = getString(R.string.str_app_fragment_info_tab_opt_delete_sos_num);
		}
		
		IconTextView menu = (IconTextView) findViewById(R.id.app_items_imageButton_right);
		menu.setText(R.string.actionbar_refresh);
		menu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				noCache();
			}
		});
		listView = (SwipeMenuListView) findViewById(R.id.safety_list);
		numNotset = (TextView) findViewById(R.id.number_notset_tips);
    }
	
	private void initVal() {
		// Shared by doQuery (GET) and doCommit (DELETE).
		cmdCode = "27";

		// The header takes list position 0, which is why the item click handler subtracts one
		// before indexing gdslist.
		listView.addHeaderView(getDiviView(1, R.color.z_gray)); //加头部间隔线
		listView.addFooterView(getDiviView(1, R.color.z_gray)); //加底部部间隔线
		
		gdsAdapter = new GurdianshipAdapter();
		listView.setAdapter(gdsAdapter);
        
        // set creator
		listView.setMenuCreator(creator);
		
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				showConfirmDlg(1028, delete_title,
						dialogCliock, getString(R.string.str_global_okey),
						getString(R.string.str_global_cancel));
				// Recorded after the dialog is shown; this is enough because doCommit only reads
				// it once the user presses OK.
				cur_index = position;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the header divider, so rows start at 1; position 2 maps to gdslist
				// entry 1.
				if (position > 0) {
					toSetNum(position - 1, false);
				}
					
			}
		});
		
		gdslist = new ArrayList<GurdianshipNum>();
	}
	
	private void ondialogClick(int id, int which) {
		switch (id) {
		case 1028:
			if (DialogInterface.BUTTON_POSITIVE == which) {
				doCommit(cur_index);
			}
			break;

		default:
			break;
		}
	}

	private void doCommit(int position) {
		// The value sent is the row's 1-based slot index, not its list position; e.g. the first
		// row holding slot 2 sends "2". Status "0" sets m_cmdVersion and uses the overload with an
		// extra "0" argument.
		if (m_szDevStatus.equals("0")) {
			m_cmdVersion = true;
			cmdSend(cmdCode, new String[] {gdslist.get(position).index + ""}, "0", "DELETE", 1);
		}else {
			cmdSend(cmdCode, new String[] {gdslist.get(position).index + ""}, "DELETE", 1);
		}
		loadingDialogShow(getString(R.string.str_app_main_in_setting), false);
	}
	
	/**
	 * For an add, index is the free slot, and the old number and nickname are removed so the
	 * reused m_bundle does not carry values from an earlier edit into the new form; for an edit,
	 * the row's fields are copied in.
	 */
	private void toSetNum(int index, boolean isAdd) {
		Intent in = new Intent(this,AppGurdianshipNumEdit.class);
		if (isAdd) {
			m_bundle.putInt(GURDIANSHIP_INDEX, index);
			m_bundle.remove(GURDIANSHIP_NUMBER);
			m_bundle.remove(GURDIANSHIP_NICKNAME);
		}else {
			m_bundle.putString(GURDIANSHIP_NICKNAME,gdslist.get(index).nickname);
			m_bundle.putString(GURDIANSHIP_NUMBER,gdslist.get(index).number);
			m_bundle.putInt(GURDIANSHIP_INDEX,gdslist.get(index).index);
		}
		
		in.putExtras(m_bundle);
		toIntent(in,true, edit_number, true);
	}
	
	/**
	 * Builds a full-width divider of the given height in dp, used as the list's header and footer.
	 */
	private View getDiviView(int height,int color){
		View v = new View(this);
		v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp2px(height)));
		v.setBackgroundResource(color);
		return v;
	}

	/**
	 * Reads gdslist directly; getItem and getItemId are not used for lookups, so rows are always
	 * fetched by position.
	 */
	private class GurdianshipAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return gdslist == null ? 0 : gdslist.size();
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
			if (convertView == null) {
				
				convertView = LayoutInflater.from(AppGurdianshipNum.this).inflate(R.layout.gurdianship_num_item, null);
                holder = new ViewHolder(convertView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			GurdianshipNum num = gdslist.get(position);
			
			// Without the sos1 flag, every row shows the same generic label instead of its
			// nickname.
			if (devCnf.getCmd().getSos1() == 1) {
				holder.nickname.setText(num.nickname==null?"":num.nickname);
			}else {
				holder.nickname.setText(getString(R.string.str_number));
			}

            holder.number.setText(num.number);
			// The row divider is hidden only under the last row.
			if (position == gdslist.size() - 1)
				holder.divi.setVisibility(View.GONE);
			else
				holder.divi.setVisibility(View.VISIBLE);
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			if (gdslist.size() == 0) {
				numNotset.setText(R.string.str_num_not_set);
				numNotset.setVisibility(View.VISIBLE);
				
				listView.setVisibility(View.GONE);
			}else {
				numNotset.setVisibility(View.GONE);
				
				listView.setVisibility(View.VISIBLE);
			}
			super.notifyDataSetChanged();
		}
		
		private class ViewHolder {
			View divi;
			TextView nickname; 
			TextView number;

			public ViewHolder(View v) {
				divi = v.findViewById(R.id.clock_list_item_divi);
				nickname = (TextView) v.findViewById(R.id.gurdianship_num_nickname);
				number = (TextView) v.findViewById(R.id.gurdianship_num);
				v.setTag(this);
			}
		}
	}
	
	@Override
	protected void sure2Exit() {
		toExit(RESULT_CANCELED, true);
	}
	
	@Override
	protected void noCache() {
		doQuery();
	}
	
	@Override
	protected void hadCache() {
		super.hadCache();
		analysisResponse();
	}
	
	private void doQuery() {
		if (m_szDevStatus.equals("0")) {
			m_cmdVersion = true;
			cmdSend(cmdCode, null, "0", "GET", 0);
		}else {
			cmdSend(cmdCode, null, "GET", 0);
		}
		loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
	}
	
	@Override
	protected void commitSuccess(Object saveObject) {
		super.commitSuccess(saveObject);
		
		if (m_szDevStatus.equals("0")) {
			showTipDlg(getString(R.string.str_msgdlg_set_ok_gpt12));
		}else {
			showPopup();
		}
		gdslist.remove(cur_index);
		gdsAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void netStart() {
		
	}
	
	@Override
	protected void netFinish() {
		
	}
	
	@Override
	protected void netRetry() {
		
	}

	@Override
	protected void analysisResponse() {
		// Two response formats are handled, and the list is rebuilt from scratch each time.
		gdslist.clear();
		String data = cmd.getContent();
		
		if (data.contains("MANAGER")) {
			// The last two characters are dropped and a fixed prefix is added before DevPairList
			// parses the pairs. Each value is split on commas: "13800" gives number 13800 with an
			// empty nickname, and "13800,Mom" gives number 13800 with nickname Mom. Any other
			// count of parts leaves both empty.
			DevPairList pair = new DevPairList("0&9&" + data.substring(0, data.length() - 2));
			
			for (int i = 0; i < pair.val().size(); i++) {
				
				String number_array[] = ((String) pair.val().get(i)).split(",");
				if (number_array == null || number_array.length == 0) {
					continue;
				}
				String number = number_array.length == 1 ? number_array[0] : "";
				String nickname = "";
				if(number_array.length == 2){
					number = number_array[0];
					nickname = number_array[1];
				}
				gdslist.add(new GurdianshipNum(i + 1, nickname, number));
			}
			
		}else {
			// In the other format, alias and number arrays are read and at most the first three
			// entries are used. Entries with an empty number are skipped but keep their i + 1
			// slot, so slot numbers match device positions.
			DevCmdPush cmdPush = DevCmdPush.newInstance(data, !m_cmdVersion, m_cmdVersion);
			try {
				String[][] strArr = cmdPush.getArrVal(new String[] { "alias","number"});
				int statArrayLen = strArr.length;
				int sos1 = statArrayLen <= 3 ? strArr.length : 3;	
				for (int i = 0; i < sos1; i++) {
					String nickName = strArr[i][0];
					String number = strArr[i][1];
					if (!"".equals(number)) {
						gdslist.add(new GurdianshipNum(i + 1, nickName, number));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Removes only the element at position 3; with exactly four entries this leaves three.
		if (gdslist.size() >= 4) 
			gdslist.remove(3);
		gdsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * One guardian entry; index is its 1-based device slot, and compareTo orders entries by slot
	 * for Collections.sort.
	 */
	private class GurdianshipNum implements Comparable{
		private int index;
		private String nickname = "";
		private String number = "";
		
		public GurdianshipNum(int index, String nickname, String number) {
			super();
			this.index = index;
			this.nickname = nickname;
			this.number = number;
		}
		public GurdianshipNum() {
			super();
		}
		
		@Override
		public int compareTo(Object another) {
			return this.index - ((GurdianshipNum) another).index;
		}
	}
	
	/**
	 * Finds the lowest slot from 1 to 3 not used in gdslist. With slots {1,3}: i=1 matches at j=0,
	 * and i=2 reaches the last j without a match, so index is 2. An empty list never enters the
	 * inner loop, so index stays 1.
	 */
	public void toSet(View view) {
		int index = 1;
		if (gdslist.size() < 3) {
			for (int i = 1; i <= 3; i++) {
				for (int j = 0; j < gdslist.size(); j++) {
					if (i == gdslist.get(j).index)
						break;
					
					if (j == gdslist.size() - 1) {
						index = i;
						i = 4;
						break;
					} 
				}
			}
			toSetNum(index, true);
		}else if(devCnf.getCmd().getSos1() != 1){
			showTipDlg(getString(R.string.str_app_fragment_guardian_num_limit1));
		}
		else {
			showTipDlg(getString(R.string.str_app_fragment_guardian_num_limit));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result code leaves the list untouched.
		if (resultCode == RESULT_OK) {
			if (m_szDevStatus.equals("0")) {
				showTipDlg(getString(R.string.str_msgdlg_set_ok_gpt12));
			}else {
				showPopup();
			}
			Bundle bundle = data.getExtras();
			GurdianshipNum num = new GurdianshipNum();
			num.index = bundle.getInt(GURDIANSHIP_INDEX);
			// If the edit screen omits either key, the entry keeps its empty-string defaults.
			if (bundle.containsKey(GURDIANSHIP_NICKNAME) && bundle.containsKey(GURDIANSHIP_NUMBER)) {
				num.nickname = bundle.getString(GURDIANSHIP_NICKNAME);
				num.number = bundle.getString(GURDIANSHIP_NUMBER);
			}
			
			boolean flag = true;
			// Walks backwards so removals do not shift entries not yet visited. A matching slot is
			// replaced in place, and any entry whose number is null or empty is dropped in the
			// same pass, so clearing a number removes its row.
			for (int i = gdslist.size() - 1; i >= 0; i--) {
				if (num.index == gdslist.get(i).index) {
					flag = false;
					gdslist.set(i, num);
				}
				if (gdslist.get(i).number == null || "".equals(gdslist.get(i).number))
					gdslist.remove(i);
			}
			
			// No existing slot matched, so the result is a new entry, and the sort restores slot
			// order.
			if (flag) 
				gdslist.add(num);
			Collections.sort(gdslist);
			gdsAdapter.notifyDataSetChanged();
		}
	}
}
