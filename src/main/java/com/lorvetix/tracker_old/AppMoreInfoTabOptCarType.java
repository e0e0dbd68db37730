/*
 * Lets the user pick one of seventeen car types for a tracked device, and reads or writes that
 * choice on the device through server-relayed OBD text commands. The extras supply the device id,
 * the protocol and the current type. The grid marks the selection. The refresh button, or the
 * first window focus, sends a query, and the commit button sends a set command. Each request
 * stores the expected reply text in m_szCmdRsp and an action code in m_iHttpAct, and the shared
 * handler routes every outcome into onHttpFinish, which checks the reply against them. Leaving
 * returns m_iOptCarType to AppMoreInfoTab.
 */
package com.lorvetix.tracker_old;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AssignedCarTypeAdapter;
import com.welveTo.AppBaseActivity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.lorvetix.tracker.R;
import com.evraRex.SvrRequestParams;
import com.util.CarType;
import com.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppMoreInfoTabOptCarType extends AppBaseActivity {
	/**
	 * onStart writes a failure sentinel that only onSuccess overwrites. The sentinel never
	 * contains an expected reply, so onHttpFinish takes the failure branch and onFailure needs no
	 * body.
	 */
	private AsyncHttpResponseHandler m_rspHdlr = new AsyncHttpResponseHandler(){

		@Override
		public void onStart() {
			m_szResponse = "OPT_HTTP_ON_FAILURE";
		}

		@Override
		public void onSuccess(String response) {
			m_szResponse = response;
		}

		@Override
		public void onFailure(Throwable e, String response) {
		}

		@Override
		public void onFinish() {
			onHttpFinish();
		}
		
	};
	
	private View.OnClickListener m_onClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			procOnClick(v);
		}
	};
	
	private SvrRequestParams m_httpReq = null;
	private String m_szResponse = null;
	/**
	 * Holds 514 for the query from doQuery or 515 for the set from doSend; onHttpFinish branches
	 * on it.
	 */
	private int m_iHttpAct = 0;
	private boolean m_bFirst = true;

	private String m_szDevDid = "";
	private String m_szDevProtocol = "";
	/**
	 * Holds the type received in the extras or the type last confirmed by the device, and is
	 * returned on exit; -1 triggers the automatic query.
	 */
	public int m_iOptCarType = -1;
	/**
	 * Zero-based grid index of the chosen type, or -1 when none is chosen; commit is refused while
	 * it is -1.
	 */
	public int m_iCarTypeItem = -1;
	
	private String m_szCmdSend = "";
	private String m_szCmdRsp = "";
	
	private IconTextView m_btnLeft = null;
	private IconTextView m_btnRight = null;
	private Button m_btnCommit = null;
	private GridView m_gv = null;
	private AssignedCarTypeAdapter m_adapter = null;
	
	private final String TAG = AppMoreInfoTabOptCarType.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_more_info_tab_opt_sub_car_type);
		
		parserBundle();
		initWidget();
		initVal();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The query runs only when no extras arrived at all, because Bundle.getInt returns 0 for a
		// missing key and so moves m_iOptCarType off -1 whenever a bundle exists.
		if(hasFocus && m_bFirst){
			if(-1 == m_iOptCarType){
				m_bFirst = false;
				doQuery();
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		boolean bRet = true;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			if (!event.isCanceled()) {
				toExit(0, this.getIntent4Exit(), true);
			} else {
				bRet = super.onKeyUp(keyCode, event);
			}
			break;
		default:
			bRet = super.onKeyUp(keyCode, event);
			break;
		}
		return bRet;
	}

	private void parserBundle(){
		Bundle bd = getIntent().getExtras();
		if(null != bd){
			m_szDevDid = bd.getString("devDid");
			m_szDevProtocol = bd.getString("devProtocol");
			m_iOptCarType = bd.getInt("devCarType");
			// The extra is one-based, so devCarType 3 selects index 2, and 0 leaves nothing
			// selected.
			if(m_iOptCarType > 0){
				m_iCarTypeItem = m_iOptCarType - 1;
			}
		}
	}
	private void initVal(){
		m_httpReq = new SvrRequestParams(this);
	}
	private void initWidget(){
		((TextView)findViewById(R.id.app_items_textView_title)).setText(R.string.car_type_title);
		m_btnLeft = (IconTextView)findViewById(R.id.app_items_imageButton_left);
		m_btnRight = (IconTextView)findViewById(R.id.app_items_imageButton_right);
		m_btnRight.setText(R.string.actionbar_refresh);
		m_btnCommit = (Button)findViewById(R.id.opt_sub_car_type_title_button_commit);
		m_gv = (GridView)findViewById(R.id.opt_sub_car_type_sub_gridView);
		m_adapter = new AssignedCarTypeAdapter(this, getCarType(m_iCarTypeItem));
		m_gv.setAdapter(m_adapter);

		m_btnLeft.setOnClickListener(m_onClick);
		m_btnRight.setOnClickListener(m_onClick);
		m_btnCommit.setOnClickListener(m_onClick);
		m_gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Log.i(TAG, "onItemClick(" + arg2 + ", " + arg3 + ")");
				// The row id is taken as the selection index, and the list is rebuilt so that only
				// that cell is marked.
				m_iCarTypeItem = (int)arg3;
				m_adapter.updateData(getCarType((int)arg3));
			}
		});
	}
	private Intent getIntent4Exit(){
		Intent it = new Intent(this, AppMoreInfoTab.class);
		Bundle bd = new Bundle();
		bd.putInt("devCarType", m_iOptCarType);
		it.putExtras(bd);
		return it;
	}

	private void doSend(){
		m_szCmdSend = "OBD,08,";
		// The one-based type is written in hex and padded to two digits when it is 15 or less. For
		// example, index 9 gives 10, then "a", then "0a", so the command is "OBD,08,0A00#" and the
		// expected reply is "OBD,08,00,0A00". Index 16 gives "11" with no padding.
		m_szCmdSend += (m_iCarTypeItem > 14 ? Integer.toHexString(m_iCarTypeItem + 1) : "0" + Integer.toHexString(m_iCarTypeItem + 1));
		m_szCmdSend += "00" + "#";
		m_szCmdSend = m_szCmdSend.toUpperCase(Locale.ENGLISH);

		m_szCmdRsp = "OBD,08,00,";
		m_szCmdRsp += (m_iCarTypeItem > 14 ? Integer.toHexString(m_iCarTypeItem + 1) : "0" + Integer.toHexString(m_iCarTypeItem + 1));
		m_szCmdRsp += "00";
		m_szCmdRsp = m_szCmdRsp.toUpperCase(Locale.ENGLISH);
		
		Log.i(TAG, "Send: " + m_szCmdSend + ", Rsp: " + m_szCmdRsp);

		// Dropping any pending request keeps its finish callback from being read as this command's
		// result.
		m_httpReq.cancelRequests();
		String szCmdId = "9";
		m_iHttpAct = 515;
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,
				m_szDevProtocol, m_szCmdSend, szCmdId, m_rspHdlr);
		loadingDialogShow(getString(R.string.str_app_main_in_sending), false);
	}
	private void doQuery(){
		m_szCmdSend = "OBD,01#";
		m_szCmdRsp = "OBD,01,00,";

		m_httpReq.cancelRequests();
		String szCmdId = "9";
		m_iHttpAct = 514;
		m_httpReq.ahcToSendCmd(m_app.m_cfg.login_szUsr, m_szDevDid,
				m_szDevProtocol, m_szCmdSend, szCmdId, m_rspHdlr);
		loadingDialogShow(getString(R.string.str_app_main_in_qureying), false);
	}
	private void procOnClick(View v){
		switch(v.getId()){
		case R.id.app_items_imageButton_left:
			toExit(0, this.getIntent4Exit(), true);
			break;
		case R.id.app_items_imageButton_right:
			doQuery();
			break;
		case R.id.opt_sub_car_type_title_button_commit:
			if(-1 == m_iCarTypeItem){
				showTipDlg(getString(R.string.car_type_assign));
			}else{
				doSend();
			}
			break;
		}
	}

	private void onHttpFinish(){
		Log.i(TAG, "m_szResponse = " + m_szResponse);
		loadingDialogDismiss();
		
		if (m_szResponse.contains(m_szCmdRsp)) {
			if (515 == m_iHttpAct) {
				showTipDlg(getString(R.string.str_msgdlg_set_ok));
				// Only the device's confirmation turns the picked item into the value returned on
				// exit.
				m_iOptCarType = m_iCarTypeItem;
			} else {
				int index = m_szResponse.indexOf(m_szCmdRsp);
				// A match at index 0 is treated as a failed query.
				if (index > 0) {
					// Reads four characters starting two past the ten-character "OBD,01,00,"
					// prefix. The first two hold the type in hex, so "0A" gives 10 - 1 = 9.
					String szType = m_szResponse.substring(index+12, index+12+4);
					
					// "0000" leaves the current selection unchanged.
					if (szType.equals("0000")) {
						Toast.makeText(this, R.string.car_type_unassign,
								Toast.LENGTH_SHORT).show();
					} else {
						String sz = szType.substring(0, 2);
						m_iCarTypeItem = Integer.parseInt(sz, 16) -1;
						m_iOptCarType = m_iCarTypeItem;
						m_adapter.updateData(getCarType(m_iOptCarType));
					}
				} else {
					showTipDlg(getString(R.string.str_msgdlg_splash_query_fail));
				}
			}
		}else{
			if(515 == m_iHttpAct){
				showTipDlg(getString(R.string.str_msgdlg_set_fail));
			}else{
				showErrDlg(getString(R.string.str_msgdlg_splash_query_fail));
			}
		}
	}
		
	/**
	 * getCarType reads both arrays with one index, so they must keep the same length and order.
	 */
	public static final int[] carIconsRes = new int[]{
		R.drawable.car_type_01,
		R.drawable.car_type_02,
		R.drawable.car_type_03,
		R.drawable.car_type_04,
		R.drawable.car_type_05,
		R.drawable.car_type_06,
		R.drawable.car_type_07,
		R.drawable.car_type_08,
		R.drawable.car_type_09,
		R.drawable.car_type_0a,
		R.drawable.car_type_0b,
		R.drawable.car_type_0c,
		R.drawable.car_type_0d,
		R.drawable.car_type_0e,
		R.drawable.car_type_0f,
		R.drawable.car_type_10,
		R.drawable.car_type_11
	};
	public static final int[] carNamesRes = new int[]{
		R.string.car_type_01,
		R.string.car_type_02,
		R.string.car_type_03,
		R.string.car_type_04,
		R.string.car_type_05,
		R.string.car_type_06,
		R.string.car_type_07,
		R.string.car_type_08,
		R.string.car_type_09,
		R.string.car_type_0a,
		R.string.car_type_0b,
		R.string.car_type_0c,
		R.string.car_type_0d,
		R.string.car_type_0e,
		R.string.car_type_0f,
		R.string.car_type_10,
		R.string.car_type_11
	}; 
	
	/**
	 * Returns a new list of every type with at most one marked. A negative argument marks none,
	 * and a value past the end wraps around, so 17 marks index 0.
	 */
	public final static List<CarType> getCarType(int iAssigned){
		List<CarType> lst = new ArrayList<CarType>();
		for(int i=0; i<carIconsRes.length; i++){
			lst.add(new CarType(carIconsRes[i], carNamesRes[i], false));
		}
		if(iAssigned > -1){
			int pos = iAssigned % lst.size();
			lst.set(pos, new CarType(carIconsRes[pos], carNamesRes[pos], true));
		}
		return lst;
	}
	
}
