/*
 * Shows a device's name, IMEI, model, registration time and expiry time in a collapsible panel.
 * All values come from the Bundle passed to newInstance, stored as the fragment's arguments.
 * onCreateView first inflates the generic msg_base layout and relabels its rows, then copies any
 * present bundle values into them. Tapping the expand icon toggles the details panel and swaps the
 * icon.
 */
package com.lorvetix.tracker_old;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveTo.AppBaseFragment;
import com.lorvetix.tracker.R;

public class AppMoreInfoExpire extends AppBaseFragment {
	private final static String TAG = "AppMoreInfoExpire";
	
	private Bundle m_bundle = null;
	
	private LinearLayout m_baseLlDetails;
	private TextView m_baseTvNameVal,m_baseTvImeiVal;
	private TextView expireDate,insertDate,m_baseTvModelName;
	private ImageView expireExpandIcon;
	
	public static  AppMoreInfoExpire newInstance(Bundle bundle){
		Log.i(TAG, "newInstance("+bundle+")->Entry");
		AppMoreInfoExpire frag = new AppMoreInfoExpire();
    	// Keeping the bundle as arguments lets getArguments supply it in parserBundle when the
    	// view is created.
    	frag.setArguments(bundle);
    	
    	Log.i(TAG, "newInstance()->Exit");
    	return frag;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layoutView = inflater.inflate(R.layout.msg_base, container, false);
		// Widgets must be looked up before parserBundle, because its initVal call writes straight
		// into them.
		initWidget(layoutView);
		parserBundle();
		return layoutView;
	}
	private void parserBundle() {
		m_bundle = getArguments();
		initVal();
	}
	private void initWidget(View view){
		m_baseLlDetails = (LinearLayout) view.findViewById(R.id.msg_base_details);
		
		expireExpandIcon = (ImageView) view.findViewById(R.id.msg_base_title_expand_icon);
		expireExpandIcon.setOnClickListener(m_OnClick);
		
		m_baseTvNameVal = (TextView) view.findViewById(R.id.msg_base_details_name_val);
		m_baseTvImeiVal = (TextView) view.findViewById(R.id.msg_base_details_status_val);
		
		// The shared layout is reused: its static-info block is hidden, and the status, battery,
		// address and time rows are relabelled below as IMEI, model, register time and expire
		// time.
		view.findViewById(R.id.device_static_info).setVisibility(View.GONE);
		((TextView)view.findViewById(R.id.msg_base_details_status)).setText(R.string.str_more_tab_msg_imei);
		
		m_baseTvModelName = (TextView) view.findViewById(R.id.msg_base_details_battery_val);
		((TextView)view.findViewById(R.id.msg_base_details_battery)).setText(R.string.str_app_fragment_info_tab_msg_extend_info_model);
		
		insertDate = (TextView) view.findViewById(R.id.msg_base_details_address_val);
		((TextView)view.findViewById(R.id.msg_base_details_address)).setText(R.string.str_app_fragment_info_tab_msg_extend_info_register_time);
		expireDate = (TextView) view.findViewById(R.id.msg_base_details_time_val);
		((TextView)view.findViewById(R.id.msg_base_details_time)).setText(R.string.str_app_fragment_info_tab_msg_extend_info_expire_time);
	}
	
	private void initVal() {
		// Each value is set only when its key exists, so absent keys leave the layout's default
		// text in place. A null bundle leaves every row unchanged.
		if(m_bundle!=null){
			if(m_bundle.containsKey("devName")){
				m_baseTvNameVal.setText(m_bundle.getString("devName"));
			}
			if(m_bundle.containsKey("devImei")){
				m_baseTvImeiVal.setText(m_bundle.getString("devImei"));
			}
			if(m_bundle.containsKey("modelName")){
				m_baseTvModelName.setText(m_bundle.getString("modelName"));
			}
			if(m_bundle.containsKey("timeRegister")){
				insertDate.setText(m_bundle.getString("timeRegister"));
			}
			if(m_bundle.containsKey("timeExpired")){
				expireDate.setText(m_bundle.getString("timeExpired"));
			}
		}
	}

	private View.OnClickListener m_OnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			procOnClick(view);
		}
	};
	
	private void procOnClick(View view) {
		switch (view.getId()) {
		case R.id.msg_base_title_expand_icon:
			// isShown is also false when an ancestor is hidden, so in that case the tap makes the
			// panel visible.
			if(m_baseLlDetails.isShown()){
				m_baseLlDetails.setVisibility(View.GONE);
				// The icon shows expand while the panel is collapsed and collapse while it is
				// open.
				expireExpandIcon.setImageResource(R.drawable.item_icon_expand_black);
			}else{
				m_baseLlDetails.setVisibility(View.VISIBLE);
				expireExpandIcon.setImageResource(R.drawable.item_icon_collapse_black);
			}
			break;

		default:
			break;
		}
	}
}
