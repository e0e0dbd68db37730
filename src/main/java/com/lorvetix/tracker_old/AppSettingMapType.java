/*
 * Lets the user pick between the two map types and reports only whether the choice changed, not
 * the new value. The current type arrives in the mapType extra and decides which check mark shows.
 * A tap on the other row ends the screen with RESULT_OK, while a tap on the current row, back or
 * exit ends it with RESULT_CANCELED. When the app flag m_isGmsAct is false, the Google row is made
 * unclickable and shows a tip.
 */
package com.lorvetix.tracker_old;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welveTo.AppBaseActivity;
import com.lorvetix.tracker.R;

public class AppSettingMapType extends AppBaseActivity {

	private View.OnClickListener m_onClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			procOnClick(v);			
		}
	};
		
	private Button         m_btn_back     = null;
	
	private RelativeLayout m_rl_baidu     = null;
	private ImageView      m_iv_baidu     = null;
	
	private RelativeLayout m_rl_google    = null;
	private ImageView      m_iv_google    = null;
    private TextView       m_tv_google    = null;
    private TextView       m_tv_gms_tip   = null;
 	
 	/**
 	 * Stays 0 without extras, and getInt also yields 0 for a missing key. With 0, Baidu is
 	 * checked, yet both row taps exit canceled because neither equals the compared value.
 	 */
 	private int m_eMapType = 0;
 	
	private final String TAG = "AppSettingMapType";	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.app_setting_items_maptype);
		
		parserBundle();	
		
		initWidget();
		
		refresh();
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}
	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}
	  
	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}
	@Override
	public void onRestart() {
		super.onRestart();
		Log.i(TAG, "onReStart");
	}
	  
	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}
 	  
	@Override
	public void onDestroy() { 	 	 
		super.onDestroy();
 		Log.i(TAG, "onDestroy");
 	}

 	@Override
 	public boolean onKeyUp(int keyCode, KeyEvent event){
 		boolean b = false;
 		Log.i(TAG, "onKeyUp(" + keyCode + ")");
 		
		// KEYCODE_BACK 
 		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
 			// Back always cancels, so the caller keeps its current map type.
 			toExit(RESULT_CANCELED, true);
 			b = true;
		}
 		else {
			b = super.onKeyUp(keyCode, event);
		}
 		
 		return b;
 	}

	/**
	 * No child screens are started here, so results are ignored.
	 */
	@Override
 	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

 	private void parserBundle() {
		// Bundle
		Bundle bundle = getIntent().getExtras();
		if(null != bundle) {
			m_eMapType = bundle.getInt("mapType");
	 	}
	}

 	private void refresh() {
    // The check mark goes on Google only for type 2; any other value marks Baidu.
    if( 2 == m_eMapType ) {
   		m_iv_baidu.setVisibility(View.GONE);
   		m_iv_google.setVisibility(View.VISIBLE);
   	} else {
   		m_iv_baidu.setVisibility(View.VISIBLE);
   		m_iv_google.setVisibility(View.GONE);
   	}//if

    // Without the flag, the Google row cannot be clicked, so the only way out is back, exit or the
    // Baidu row.
    if( m_app.m_isGmsAct ) {
      m_rl_google.setClickable(true);
      m_tv_gms_tip.setVisibility(View.GONE);
      m_tv_google.setText(R.string.str_app_main_switch_map_type_google);
    } else {
      m_rl_google.setClickable(false);
      m_tv_gms_tip.setVisibility(View.VISIBLE);
      m_tv_google.setText(R.string.str_app_main_switch_map_type_google_invalid);
    }//if
	   
	   return;
   }

 	private void initWidget() {
		final TextView tv_title = (TextView)findViewById(R.id.app_items_textView_title);
		tv_title.setText(R.string.str_app_setting_map_type);
		 		
		m_btn_back        = (Button)findViewById(R.id.app_setting_items_maptype_button_exit);
	
		m_rl_baidu        = (RelativeLayout)findViewById(R.id.app_setting_items_map_type_baidu_layout);
		m_iv_baidu        = (ImageView)     findViewById(R.id.app_setting_items_map_type_baidu_img);
		
		m_rl_google       = (RelativeLayout)findViewById(R.id.app_setting_items_map_type_google_layout);
		m_iv_google       = (ImageView)     findViewById(R.id.app_setting_items_map_type_google_img);
        m_tv_google       = (TextView)      findViewById(R.id.app_setting_items_map_type_google_txt);
        m_tv_gms_tip      = (TextView)      findViewById(R.id.app_setting_items_map_type_google_tv_gms_tip);
 
  		
		m_btn_back.setOnClickListener(m_onClick);
		m_rl_baidu.setOnClickListener(m_onClick);
		m_rl_google.setOnClickListener(m_onClick);
		
		((View)findViewById(R.id.app_items_imageButton_left)).setOnClickListener(m_onClick);
 	}    

 	/**
 	 * RESULT_OK means "switch to the other type". For example, with type 2 a Baidu tap exits OK,
 	 * while a Google tap exits canceled because it is already selected.
 	 */
 	private void procOnClick(View v) {    		
		switch(v.getId()) {
		
		case R.id.app_items_imageButton_left:
		case R.id.app_setting_items_maptype_button_exit:
			toExit(RESULT_CANCELED, true);
			break;
		
		case R.id.app_setting_items_map_type_baidu_layout:
			if( 2 == m_eMapType ) {
			   	refresh();
				toExit(RESULT_OK, true);
		   	} else {
		   		toExit(RESULT_CANCELED, true);
		   	}//if
			break;
		
		case R.id.app_setting_items_map_type_google_layout:
			if( 1 == m_eMapType ) {
			   	refresh();
				toExit(RESULT_OK, true);
		   	} else {
		   		toExit(RESULT_CANCELED, true);
		   	}//if
			break;
		
		default:
			break;
		}//switch
    }

}
