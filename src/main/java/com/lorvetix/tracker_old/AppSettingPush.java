/*
 * Edits the push-notification schedule: an on/off switch, seven weekday switches and an hour
 * window. onCreate builds a working PushSetting from the stored config's push setting, creates the
 * switches, and paints them through updateData(true). The duration row opens a wheel-picker dialog
 * whose confirm handler writes the chosen hours into m_setting. The right button runs saveSet,
 * which validates the window, pulls the switch states into m_setting, stores it in the user
 * config, and passes the days, hours and an alias to JPush. m_wv_start and m_wv_end refer to live
 * wheels only while the picker dialog is open.
 */
package com.lorvetix.tracker_old;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.welveTo.AppBaseActivity;
import com.lorvetix.tracker.R;
import com.valmezo.ArrayWheelAdapter;
import com.valmezo.OnWheelScrollListener;
import com.valmezo.ScreenInfo;
import com.valmezo.WheelView;
import com.taltarex.contxt;
import com.util.PushSetting;
import com.util.Tools;
import com.widget.IconTextView;
import com.widget.SwitchView;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class AppSettingPush extends AppBaseActivity {
	private View.OnClickListener	viewListener		= new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																procOnClick(v);
															}
														};
	/**
	 * Confirm handler for the hour picker; which == -1 is DialogInterface.BUTTON_POSITIVE, the
	 * only button the dialog sets. Start item i stands for hour i and end item j for hour j+1, so
	 * i == j+1 means both wheels show the same hour. For example, start 5 (05:00) with end 4
	 * (05:00) is refused with a tip. Accepted hours go only into m_setting and the label; nothing
	 * is saved until saveSet.
	 */
	private DialogInterface.OnClickListener	m_dlgListener		= new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																if (-1 == which) {
																	int iStartItem = m_wv_start.getCurrentItem();
																	int iEndItem = m_wv_end.getCurrentItem();
																	Log.i(TAG, "WheelView: [" + iStartItem + ", " + iEndItem + "]");

																	if (iStartItem == (iEndItem + 1)) {
																		showTipDlg(getString( R.string.str_app_setting_push_setting_durtion_not_equal ));
																	} else {
																		m_setting.m_iHourStart = iStartItem;
																		m_setting.m_iHourEnd = iEndItem + 1;
																		updateData(true);
																	}
																}
																// The wheel references are cleared on every close,
																// so they are valid only while a picker is showing.
																dialog.dismiss();
																m_wv_start = null;
																m_wv_end = null;
															}
														};

	private IconTextView			m_btn_left			= null;
	private IconTextView			m_btn_right			= null;
	private Button 					m_btn_ok			= null;
	private LinearLayout			m_ll_switch			= null;
	private SwitchView				m_sv_switch			= null;
	private LinearLayout			m_ll_sunday 		= null;
	private SwitchView				m_sv_sunday			= null;
	private LinearLayout			m_ll_monday 		= null;
	private SwitchView				m_sv_monday			= null;
	private LinearLayout			m_ll_tuesday 		= null;
	private SwitchView				m_sv_tuesday		= null;
	private LinearLayout			m_ll_wednesday 		= null;
	private SwitchView				m_sv_wednesday		= null;
	private LinearLayout			m_ll_thursday 		= null;
	private SwitchView				m_sv_thursday		= null;
	private LinearLayout			m_ll_friday 		= null;
	private SwitchView				m_sv_friday			= null;
	private LinearLayout			m_ll_saturday 		= null;
	private SwitchView				m_sv_saturday		= null;
	private RelativeLayout 			m_rl_duration 		= null;
	private TextView 				m_tv_duration 		= null;

	/**
	 * Schedule being edited; the widgets read from and write into it, and saveSet stores it into
	 * m_app.m_cfg.
	 */
	private PushSetting	m_setting			= null;

	private WheelView				m_wv_start			= null;
	private WheelView				m_wv_end			= null;

	private final String			TAG					= "AppSettingPush";

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.app_setting_items_push );
		
		parserBundle();

		m_setting = new PushSetting(m_app.m_cfg.pushSetting);
		initWidget();
		
		// m_setting must exist and initWidget must have created the switches before this call,
		// hence the order above.
		updateData( true );
	}
	
	@Override
	public void onWindowFocusChanged( boolean hasFocus ) {
		super.onWindowFocusChanged( hasFocus );
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.i( TAG, "onStart" );
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.i( TAG, "onStop" );
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.i( TAG, "onResume" );
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		Log.i( TAG, "onReStart" );
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.i( TAG, "onPause" );
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i( TAG, "onDestroy" );
	}

	/**
	 * A released, uncancelled Back key leaves through toExit with -1 (Activity.RESULT_OK) and is
	 * reported as handled. Other keys go to the default handling, and unsaved edits are not
	 * written here.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bRet = true;
		Log.i(TAG, "onKeyUp(" + keyCode + ")");
		if (KeyEvent.KEYCODE_BACK == keyCode && !event.isCanceled()) {
			toExit(-1, true);
		} else {
			bRet = super.onKeyUp(keyCode, event);
		}

		return bRet;
	}

	private void parserBundle() {
		getIntent().getExtras();
	}

	/**
	 * Switches are created in code and placed into the row containers from the layout; the master
	 * switch starts off until updateData sets it.
	 */
	private void initWidget() {
		m_sv_switch = new SwitchView(this);
		m_sv_sunday = new SwitchView(this);
		m_sv_monday = new SwitchView(this);
		m_sv_tuesday = new SwitchView(this);
		m_sv_wednesday = new SwitchView(this);
		m_sv_thursday = new SwitchView(this);
		m_sv_friday = new SwitchView(this);
		m_sv_saturday = new SwitchView(this);

		m_sv_switch.setChecked( false );

		m_btn_left 	    = (IconTextView) findViewById(R.id.app_items_imageButton_left);
		((TextView) findViewById( R.id.app_items_textView_title )).setText( R.string.str_app_setting_push );
		m_btn_right	= (IconTextView) findViewById(R.id.app_items_imageButton_right);
		m_btn_right.setText( R.string.actionbar_comfirm );

		m_btn_ok  = (Button) findViewById(R.id.app_setting_items_button_ok);
		m_ll_switch = (LinearLayout) findViewById( R.id.app_setting_items_sub_ll_switch );
		m_ll_sunday = (LinearLayout) findViewById( R.id.app_setting_items_sub_ll_sunday );
		m_ll_monday = (LinearLayout) findViewById( R.id.app_setting_items_sub_ll_monday );
		m_ll_tuesday = (LinearLayout) findViewById( R.id.app_setting_items_sub_ll_tuesday );
		m_ll_wednesday = (LinearLayout) findViewById( R.id.app_setting_items_sub_ll_wednesday );
		m_ll_thursday = (LinearLayout) findViewById( R.id.app_setting_items_sub_ll_thursday );
		m_ll_friday = (LinearLayout) findViewById( R.id.app_setting_items_sub_ll_friday );
		m_ll_saturday = (LinearLayout) findViewById( R.id.app_setting_items_sub_ll_saturday );
		
		m_rl_duration = (RelativeLayout) findViewById( R.id.app_setting_items_sub_duration_rl);
		m_tv_duration = (TextView) findViewById( R.id.app_setting_items_sub_duration_rl_val_tv);
		
		m_ll_switch.addView( m_sv_switch );
		m_ll_sunday.addView( m_sv_sunday );
		m_ll_monday.addView( m_sv_monday );
		m_ll_tuesday.addView( m_sv_tuesday );
		m_ll_wednesday.addView( m_sv_wednesday );
		m_ll_thursday.addView( m_sv_thursday );
		m_ll_friday.addView( m_sv_friday );
		m_ll_saturday.addView( m_sv_saturday );

		m_btn_left.setOnClickListener( viewListener );
		m_btn_right.setOnClickListener( viewListener );
		m_btn_ok.setOnClickListener( viewListener );
		m_rl_duration.setOnClickListener( viewListener );
		
		m_sv_switch.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( boolean isChecked, boolean isUser ) {
			}
		});
	}

	/**
	 * Dispatches the four clickable views by id. The ok button calls toHistory with code 16 and
	 * the login name, left exits with RESULT_CANCELED, right saves, and the duration row opens the
	 * picker.
	 */
	private void procOnClick( View v ) {
		switch ( v.getId() ) {
		case R.id.app_setting_items_button_ok:
			toHistory(this, 16, m_app.m_cfg.login_szUsr);
			break;
		case R.id.app_items_imageButton_left:	toExit(RESULT_CANCELED, true); break;
		case R.id.app_items_imageButton_right:	saveSet(); break;
		case R.id.app_setting_items_sub_duration_rl:
			launchWheelViewPickerDialog();
			break;
		}
	}

	/**
	 * Two-way sync between the widgets and m_setting, where m_iWeekBit gives each day its own hex
	 * digit, from Sunday 0x1000000 down to Saturday 0x1; for example, Monday plus Friday gives
	 * 0x100010. With bShow true, the switches and the "HH:00 - HH:00" label are painted from
	 * m_setting. With false, the mask is rebuilt from the switches, then m_setting is stored in
	 * the config and written.
	 */
	private void updateData( boolean bShow ) {
		if ( bShow ) {
			m_sv_switch.setChecked( (m_setting.m_bEnable) );
			m_sv_sunday.setChecked( (0 != (0x1000000&m_setting.m_iWeekBit)) );
			m_sv_monday.setChecked( (0 != (m_setting.m_iWeekBit&0x100000)) );
			m_sv_tuesday.setChecked( (0 != (m_setting.m_iWeekBit&0x10000)) );
			m_sv_wednesday.setChecked( (0 != (m_setting.m_iWeekBit&0x1000)) );
			m_sv_thursday.setChecked( (0 != (m_setting.m_iWeekBit&0x100)) );
			m_sv_friday.setChecked( (0 != (m_setting.m_iWeekBit&0x10)) );
			m_sv_saturday.setChecked( (0 != (m_setting.m_iWeekBit&0x1)) );
			
			m_tv_duration.setText( String.format( "%02d:00 - %02d:00", m_setting.m_iHourStart, m_setting.m_iHourEnd ) );
		} else {
			m_setting.m_bEnable = m_sv_switch.isChecked();
			// Zeroing first makes unchecked days drop out instead of keeping their old bits.
			m_setting.m_iWeekBit = 0;
			m_setting.m_iWeekBit |= ( m_sv_sunday.isChecked() ? 0x1000000:0 );
			m_setting.m_iWeekBit |= ( m_sv_monday.isChecked() ? 0x100000:0 );
			m_setting.m_iWeekBit |= ( m_sv_tuesday.isChecked() ? 0x10000:0 );
			m_setting.m_iWeekBit |= ( m_sv_wednesday.isChecked() ? 0x1000:0 );
			m_setting.m_iWeekBit |= ( m_sv_thursday.isChecked() ? 0x100:0 );
			m_setting.m_iWeekBit |= ( m_sv_friday.isChecked() ? 0x10:0 );
			m_setting.m_iWeekBit |= ( m_sv_saturday.isChecked() ? 0x1:0 );
			
			m_app.m_cfg.pushSetting = m_setting;
			m_app.writeUsrCfg();
		}
	}

	/**
	 * Validates and applies the schedule. An end hour not after the start, such as 09 to 09 or 22
	 * to 08, shows a tip and changes nothing. Otherwise the switch states are pulled in by
	 * updateData(false), which also writes the config.
	 */
	private void saveSet() {
		if ( m_setting.m_iHourEnd <= m_setting.m_iHourStart ) {
			showTipDlg(getString( R.string.str_msgdlg_push_setting_time_invalid ));
		} else {
			updateData(false);
			m_app.m_cfg.pushSetting.m_bEnable = m_setting.m_bEnable;
			m_app.m_cfg.pushSetting.m_iHourStart = m_setting.m_iHourStart;
			m_app.m_cfg.pushSetting.m_iHourEnd = m_setting.m_iHourEnd;
			m_app.m_cfg.pushSetting.m_iWeekBit = m_setting.m_iWeekBit;
			
			// Converts the mask to JPush day numbers 0 (Sunday) to 6 (Saturday); for example,
			// 0x100010 gives {1, 5}.
			Set<Integer> days = new HashSet<>();
			if ( 0 != (0x1000000&m_setting.m_iWeekBit) ) { days.add( 0 ); }
			if ( 0 != (0x100000&m_setting.m_iWeekBit) ) { days.add( 1 ); }
			if ( 0 != (0x10000&m_setting.m_iWeekBit) ) { days.add( 2 ); }
			if ( 0 != (0x1000&m_setting.m_iWeekBit) ) { days.add( 3 ); }
			if ( 0 != (0x100&m_setting.m_iWeekBit) ) { days.add( 4 ); }
			if ( 0 != (0x10&m_setting.m_iWeekBit) ) { days.add( 5 ); }
			if ( 0 != (0x1&m_setting.m_iWeekBit) ) { days.add( 6 ); }
			JPushInterface.setPushTime( getApplicationContext(), days, m_setting.m_iHourStart, m_setting.m_iHourEnd );
			
			// When push is on, the alias is the MD5 of the lowercased login name, so the same
			// account yields the same alias whatever its letter case. The callback logs the result
			// and stores it in push-reset.ph under the log path. When push is off, a fixed alias
			// replaces it and no callback is given.
			if ( m_setting.m_bEnable ) {
				String szUsrMd5 = m_app.m_cfg.login_szUsr;
				szUsrMd5 = contxt.MD5(szUsrMd5.toLowerCase(Locale.ENGLISH));
				JPushInterface.setAliasAndTags( getApplicationContext(), szUsrMd5, null, new TagAliasCallback() {
					@Override
					public void gotResult(int responseCode, String szAlias, Set<String> tagsSet) {
						String szSet = "";
						szSet += ("responseCode :" + responseCode + "\n");
						szSet += ("alias :" + szAlias + "\n");
						szSet += ("tags :");
						if ( null != tagsSet ) { for (String val : tagsSet) { szSet += (val + ","); } }
						Log.i(TAG, "push-set = " + szSet);

						Tools.saveFile(Tools.getLogPath() + "push-reset.ph", szSet);
					}
				} );
			} else {
				JPushInterface.setAliasAndTags( getApplicationContext(), "EELINK-KEELINK", null, null );
			}
			// Written again after the field copies, so the stored config matches m_setting before
			// the toast confirms.
			m_app.writeUsrCfg();
			Toast.makeText( this, R.string.str_msgdlg_push_setting_time_tip_ok, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds the hour-window picker: 23 start hours 00:00-22:00 and 23 end hours 01:00-23:00, both
	 * cyclic, positioned from m_setting and confirmed by m_dlgListener.
	 */
	private void launchWheelViewPickerDialog() {
		LayoutInflater lyInflater = LayoutInflater.from( this );
		View durPickerview = lyInflater.inflate( R.layout.app_setting_items_push_duration_picker, null);
		m_wv_start = (WheelView) durPickerview.findViewById( R.id.app_setting_items_push_duration_picker_start_wheelview );
		m_wv_end = (WheelView) durPickerview.findViewById( R.id.app_setting_items_push_duration_picker_end_wheelview );
		
		Log.i(TAG, "m_setting = " + m_setting );
		ScreenInfo screenInfo = new ScreenInfo( this );

		final String listStrStart[] = {
				"00:00", "01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00",
				"11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00",
				"22:00" };

		final String listStrEnd[] = {
				"01:00", "02:00", "03:00", "04:00", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00",
				"11:00", "12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00", "19:00", "20:00", "21:00",
				"22:00", "23:00" };

		m_wv_start.setAdapter( new ArrayWheelAdapter<String>( listStrStart, listStrStart.length ) );
		m_wv_start.setCyclic( true );
		// A start item's index equals its hour; the modulo folds 23 onto 0.
		int iCur = m_setting.m_iHourStart % listStrStart.length;
		// Text size is 3 per 100 pixels of screen height, using integer division; for example, a
		// height of 1920 gives 19*3 = 57.
		m_wv_start.TEXT_SIZE = screenInfo.getHeight()/100*3;
		m_wv_start.setCurrentItem( iCur );
		
		m_wv_end.setAdapter( new ArrayWheelAdapter<String>( listStrEnd, listStrEnd.length ) );
		m_wv_end.setCyclic( true );
		m_wv_end.TEXT_SIZE = m_wv_start.TEXT_SIZE;
		// End item j shows hour j+1, so the index is the end hour minus one, folded into 0..22.
		// End 0 gives -1, then 22 (23:00); end 24 gives 0 (01:00).
		iCur = ((m_setting.m_iHourEnd-1) % listStrEnd.length);
		if ( 0 > iCur ) { iCur += 23; }
		iCur = iCur % 23;
		m_wv_end.setCurrentItem( iCur );
		
		// When the start wheel stops at or past the end item, the end is moved to the same index,
		// one hour after the start. For example, start 10 (10:00) with end 8 (09:00) becomes end
		// 10 (11:00). Moving the end wheel alone runs no such check.
		m_wv_start.addScrollingListener( new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted( WheelView wheel ) { }
			@Override
			public void onScrollingFinished( WheelView wheel ) {
				int item = wheel.getCurrentItem();
				int itemEnd = m_wv_end.getCurrentItem();
				if ( item >= itemEnd ) {
					m_wv_end.setCurrentItem( item );
				}
			}
		} );

		AlertDialog.Builder dlgBlder = new AlertDialog.Builder( this );
		dlgBlder.setView( durPickerview );
		dlgBlder.setTitle( R.string.str_app_setting_push_setting_time_hour_durtion_title );
		dlgBlder.setIcon( android.R.drawable.ic_dialog_info );
		dlgBlder.setPositiveButton( R.string.str_global_okey, m_dlgListener );
		dlgBlder.create().show();
	}
}
