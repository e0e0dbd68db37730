/*
 * Shows a collapsible panel of device details passed in fragment arguments. newInstance stores the
 * Bundle, and onCreateView inflates the shared msg_base layout, relabels its generic rows and then
 * fills the values from the arguments. The title icon toggles the details panel open and closed.
 */
package com.lorvetix.tracker;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveTo.AppBaseFragment;

public class AppMoreInfoExpire extends AppBaseFragment {
	private static final String TAG = "AppMoreInfoExpire";
	private Bundle m_bundle=null;
	private LinearLayout m_baseLlDetails;
	private ImageView expireExpandIcon;
	private TextView m_baseTvNameVal;
	private TextView m_baseTvImeiVal;
	private TextView m_baseTvModelName;
	private TextView insertDate,expireDate;
	
	/**
	 * Arguments survive fragment recreation, which is why the details travel in the Bundle rather
	 * than through fields.
	 */
	public static AppMoreInfoExpire newInstance(Bundle bundle) {
		Log.i(TAG,"newInstance("+bundle+")->Entry");
		AppMoreInfoExpire frag = new AppMoreInfoExpire();
		frag.setArguments(bundle);
		Log.i(TAG,"newInstance()->Exit");
		return frag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.msg_base, container, false);
		
		// initWidget must run before parserBundle, because initVal writes into the TextViews it
		// looks up.
		initWidget(v);
		parserBundle();
		return v;
	}
	
	private void parserBundle() {
		m_bundle = getArguments();
		initVal();
	}
	
	private void initWidget(View parentView) {
		m_baseLlDetails = (LinearLayout)parentView.findViewById(R.id.msg_base_details);
		expireExpandIcon = (ImageView)parentView.findViewById(R.id.msg_base_title_expand_icon);
		expireExpandIcon.setOnClickListener(m_OnClick);
		
		m_baseTvNameVal = (TextView)parentView.findViewById(R.id.msg_base_details_name_val);
		m_baseTvImeiVal = (TextView)parentView.findViewById(R.id.msg_base_details_status_val);		
		// The static-info block is hidden and the remaining rows are reused, so the status,
		// battery, address and time rows here carry IMEI, model, registration and expiry values.
		parentView.findViewById(R.id.device_static_info).setVisibility(View.GONE);
		TextView v1 = (TextView)parentView.findViewById(R.id.msg_base_details_status);
		v1.setText(R.string.str_more_tab_msg_imei);
		m_baseTvModelName = (TextView)parentView.findViewById(R.id.msg_base_details_battery_val);
		v1 = (TextView)parentView.findViewById(R.id.msg_base_details_battery);
		v1.setText(R.string.str_app_fragment_info_tab_msg_extend_info_model);
		insertDate = (TextView)parentView.findViewById(R.id.msg_base_details_address_val);
		v1 = (TextView)parentView.findViewById(R.id.msg_base_details_address);
		v1.setText(R.string.str_app_fragment_info_tab_msg_extend_info_register_time);
		expireDate = (TextView)parentView.findViewById(R.id.msg_base_details_time_val);
		v1 = (TextView)parentView.findViewById(R.id.msg_base_details_time);
		v1.setText(R.string.str_app_fragment_info_tab_msg_extend_info_expire_time);
	}
	
	private void initVal() {		
		// Without arguments the rows keep their layout defaults; each key below is optional, and
		// an absent key leaves its row untouched.
		if (m_bundle==null) return;

		if (m_bundle.containsKey("devName")) {
			m_baseTvNameVal.setText(m_bundle.getString("devName"));
		}
		
		if (m_bundle.containsKey("devImei")) {
			m_baseTvImeiVal.setText(m_bundle.getString("devImei"));
		}
		if (m_bundle.containsKey("modelName")) {
			m_baseTvModelName.setText(m_bundle.getString("modelName"));
		}
		if (m_bundle.containsKey("timeRegister")) {
			insertDate.setText(m_bundle.getString("timeRegister"));
		}
		if (m_bundle.containsKey("timeExpired")) {
			expireDate.setText(m_bundle.getString("timeExpired"));
		}
	}
	
	private View.OnClickListener m_OnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			procOnClick(v);
		}	
	};
	
	private void procOnClick(View v) {
		// isShown is false when the panel or any ancestor is hidden, so a hidden parent also sends
		// this click to the expand branch.
		if (v.getId() == R.id.msg_base_title_expand_icon) {
			// Expand or collapse
			if (m_baseLlDetails.isShown()) {
				// Collapse and reset icon
				m_baseLlDetails.setVisibility(View.GONE);
				// The icon shows what the next tap does: expand when collapsed, collapse when
				// expanded.
				expireExpandIcon.setImageResource(R.mipmap.item_icon_expand_black);
			} else {
				// Expand and set icon
				m_baseLlDetails.setVisibility(View.VISIBLE);
				expireExpandIcon.setImageResource(R.mipmap.item_icon_collapse_black);
			}
		}
	}
}
