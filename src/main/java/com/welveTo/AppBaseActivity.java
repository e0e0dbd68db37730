/*
 * Base activity that sets up the status bar and registers itself with the application's activity
 * list in onCreate, then removes itself in finish. It gives subclasses shared helpers: navigation
 * with slide animations, custom message and confirm dialogs, one reusable loading dialog,
 * notification-sound playback, scan-result parsing and date formatting. Dialogs made by showDlg,
 * showDlgPlus and showConfirmDlg are recorded in listDog so onDestroy can dismiss any still
 * showing. onDestroy also drops the loading dialog and releases the media player. A netConnect
 * built in onCreate is left public for subclasses.
 */
package com.welveTo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvovia.EditOneLineDlg;
import com.lorvetix.tracker.AppContext;
import com.lorvetix.tracker.AppLogin;
import com.lorvetix.tracker.R;
import com.melvirex.pushHistoryList;
import com.util.netConnect;
import com.widget.CustomDialog;
import com.widget.CustomDialogPlus;
import com.widget.CustomLoadingDialog;
import com.widget.EditRemarkDlg;
import com.widget.FileLoading;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBaseActivity extends Activity
{
	/**
	 * Created on the first playAudio call and kept until onDestroy releases it.
	 */
	private MediaPlayer m_mp = null;
	public netConnect m_net	 = null;
	public AppContext m_app  = null;
	/**
	 * Holds every dialog shown through showDlg, showDlgPlus or showConfirmDlg; entries are never
	 * removed, so onDestroy checks isShowing on each.
	 */
	public List<Dialog> listDog = new ArrayList<>();
	
	/**
	 * JSON keys read from a scan result in procOnResultBarCode.
	 */
	private final String SAN_KEY_IMEI			= "imei";
	private final String SAN_KEY_KEY			= "key";
	
	/**
	 * At most one loading dialog per activity; null before the first show and after
	 * loadingDialogDismiss.
	 */
	private CustomLoadingDialog m_loadingDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// From Lollipop on, the layout extends under the status bar, and the bar color is set
		// explicitly except on the AppLogin screen, which keeps the default.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// Translucent status bar
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			// Needed for setStatusBarColor to take effect
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			if (!(this instanceof  AppLogin)) {
				window.setStatusBarColor(getResources().getColor(R.color.actionbar_color));
			}

		}
		// m_app must be set here before finish or toExit run, since both use it; addActivity pairs
		// with the removeActivity call in finish.
		m_app = (AppContext)this.getApplication();
		m_app.addActivity(this);
		
		m_net = new netConnect(this);
	}

	/**
	 * 重写字体，禁止系统字体大小随系统设置更改
	 * @return
	 */
	@Override
	public Resources getResources() {

		// Each call resets a fresh configuration to defaults and pushes it into the resources, so
		// values such as font scale return to defaults on every lookup, including those made by
		// dp2px, getString and getColor.
		Resources resources =super.getResources();
		android.content.res.Configuration configuration =new android.content.res.Configuration();

		configuration.setToDefaults();//设置默认

		resources.updateConfiguration(configuration,resources.getDisplayMetrics());

		return resources;
	}

	@Override
	public void finish()
	{
		// Removing the activity here keeps the application's list in step with activities that are
		// closing.
		m_app.removeActivity(this);
		
		super.finish();
	}



	@Override
	protected void onDestroy() {
		if (listDog.size() >0) {
			for (Dialog dg : listDog) {
				if (dg != null && dg.isShowing()) {
					Log.i("AppBaseActivity", "onDestroy: 关闭dialog");
					dg.dismiss();
				}
			}
		}
		// Dismisses and clears the loading dialog before the window goes away.
		loadingDialogDismiss();
		if (null != m_mp)
		{
			m_mp.release();
			m_mp = null;
		}
		super.onDestroy();
	}

	/**
	 * Zero-pads to a year-month-day string, with month and day used as given; year 12, month 3,
	 * day 4 gives "0012-03-04".
	 */
	public String formatDate(int year, int month, int day){
		DecimalFormat format = new DecimalFormat("0000");
		String date = format.format(year) + "-";

		format.applyPattern("00");
		date = date + format.format(month) + "-";
		date = date + format.format(day);
		return date;
	}

	/**
	 * Uses the same padding plus a time part: 12, 3, 4, 5, 6, 7 gives "0012-03-04 05:06:07".
	 */
	public String formatSvrTime(int year, int month, int day, int hour, int minute, int sec){
		DecimalFormat format = new DecimalFormat("0000");
		String date = format.format(year) + "-";

		format.applyPattern("00");
		date = date + format.format(month) + "-";
		date = date + format.format(day) + " ";
		
		date = date + format.format(hour) + ":";
		date = date + format.format(minute) + ":";
		date = date + format.format(sec);
		return date;
	}

	/**
	 * Sets the result and finishes; the transition override follows finish so it applies to this
	 * exit.
	 */
	public void toExit(int result, boolean withAnim)
	{
		setResult(result);
		finish();

		if (withAnim)
		{
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	public void toExit(int result, Intent intent, boolean withAnim)
	{
		setResult(result, intent);
		m_app.removeActivity(this);
		
		finish();

		if (withAnim)
		{
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	/**
	 * With needResult, this activity stays open and waits for requestCode. Without it, this
	 * activity is removed and finished before the new one starts, so going back does not return
	 * here.
	 */
	public void toIntent(Intent intent, boolean needResult, int requestCode, boolean withAnim)
	{
		if (needResult)
		{
			startActivityForResult(intent, requestCode);
			if (withAnim)
			{
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}

		}
		else
		{
			m_app.removeActivity(this);
			finish();
			startActivity(intent);
			if (withAnim)
			{
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
	
	/**
	 * Opens pushHistoryList with the device id under "from" and the user under "loginUsr"; its
	 * reply arrives in onActivityResult with request code 1297.
	 */
	public void toHistory(Context context, int devId, String usr)
	{
		Intent intent = new Intent(context, pushHistoryList.class);
		Bundle bundle = new Bundle();
		bundle.putInt("from", devId);
		bundle.putString("loginUsr", usr);
		
		intent.putExtras(bundle);
		
		startActivityForResult(intent, 1297);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Error and tip messages share the same plain dialog with id 0 and no click listener.
	 */
	public void showErrDlg(String msg)
	{
		showDlg(0, msg, null, null);
	}
	
	public void showTipDlg(String msg)
	{
		showDlg(0, msg, null, null);
	}

	public void showTipDlgPlus(String msg) {
		showDlgPlus(0, msg, null, null);
	}


	/**
	 * Built as a non-cancelable AlertDialog with a system-alert window type. Unlike showDlg, it is
	 * not added to listDog, so onDestroy does not dismiss it.
	 */
	public void show_Overall_situationDlg(String msg, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.tips_title);
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.str_msg_dlg_btn_ok, listener);
		
		AlertDialog dlg = builder.create();
		dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dlg.show();
	}
	
	/**
	 * Any open FileLoading instance is finished first, so only one is on screen, showing the new
	 * title and text.
	 */
	public void showFileloading(String devDialogTitle,String devDialogText){
		Intent fileIntent = new Intent (AppBaseActivity.this, FileLoading.class);
		Bundle bundle = new Bundle();
		bundle.putString("devDialogTitle", devDialogTitle);
		bundle.putString("devDialogText", devDialogText);
		fileIntent.putExtras(bundle);
		if(FileLoading.m_instance != null){
			FileLoading.m_instance.finish();
		}
		startActivity(fileIntent);
	}

	/**
	 * A non-empty negativeBtnTxt replaces the OK label on the positive button, and the same
	 * listener receives the click either way.
	 */
	public void showDlg(int dlgId, String msg, DialogInterface.OnClickListener listener, String negativeBtnTxt)
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		
		builder.setMessage(msg);
		builder.setTitle(R.string.tips_title);
		builder.setPositiveButton(R.string.str_msg_dlg_btn_ok, listener);
		if (negativeBtnTxt != null && !"".equals(negativeBtnTxt))
		{
			builder.setPositiveButton(negativeBtnTxt, listener);
			
		}
		
		CustomDialog dlg = builder.create();
		dlg.setId(dlgId);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		listDog.add(dlg);
	}

	public void showDlgPlus(int dlgId, String msg, DialogInterface.OnClickListener listener, String negativeBtnTxt)
	{
		CustomDialogPlus.Builder builder = new CustomDialogPlus.Builder(this);

		builder.setMessage(msg);
		builder.setTitle(R.string.tips_title);
		builder.setPositiveButton(R.string.str_msg_dlg_btn_ok, listener);
		if (negativeBtnTxt != null && !"".equals(negativeBtnTxt))
		{
			builder.setPositiveButton(negativeBtnTxt, listener);

		}

		CustomDialogPlus dlg = builder.create();
		dlg.setId(dlgId);
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		listDog.add(dlg);
	}
	
	/**
	 * The varargs relabel the buttons: the first string replaces OK on the positive button and
	 * each later one replaces the negative label. So ("Yes", "No") gives Yes and No, while a third
	 * string would override No.
	 */
	public CustomDialog showConfirmDlg(int dlgId, String msg, DialogInterface.OnClickListener listener, String ...negativeBtnTxt)
	{
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		
		builder.setMessage(msg);
		builder.setTitle(R.string.tips_title);
		builder.setPositiveButton(R.string.str_msg_dlg_btn_ok, listener);
		builder.setNegativeButton(R.string.str_msg_dlg_btn_cancel, listener);
		if(negativeBtnTxt != null)
		{
			for (int k = 0; k < negativeBtnTxt.length; k++)
			{
				if (k == 0)
				{
					builder.setPositiveButton(negativeBtnTxt[k], listener);
				}
				else
				{
					builder.setNegativeButton(negativeBtnTxt[k], listener);
				}
			}
		}
		
		CustomDialog confirmDlg = builder.create();
		confirmDlg.setId(dlgId);
		confirmDlg.setCanceledOnTouchOutside(false);
		confirmDlg.show();
		listDog.add(confirmDlg);
		return confirmDlg;
	}
	
	 /**
	  * Finishing any existing EditOneLineDlg first keeps a single editor open; the edited result
	  * comes back through onActivityResult with request code 1322.
	  */
	 public void launchEditOneLineDlg(Context context, String title, String tip, String hint, String details, String leftBtn, String rightBtn)
	 {
		 Intent intent = new Intent(context, EditOneLineDlg.class);

			Bundle bundle = new Bundle();
			bundle.putString("editOneDlgTitle", title);
			bundle.putString("editOneDlgTip", tip);
			bundle.putString("editOneDlgHint", hint);
			bundle.putString("editOneDlgDetails", details);
			bundle.putString("editOneDlgLeft", leftBtn);
			bundle.putString("editOneDlgRight", rightBtn);
			intent.putExtras(bundle);

			if (EditOneLineDlg.m_instance != null)
			{
				EditOneLineDlg.m_instance.finish();
			}

			startActivityForResult(intent, 1322);
		}
	 
	 /**
	  * Follows the same single-instance rule, but the caller picks the request code.
	  */
	 public void launchEditRemarkDlg(int reqCode, Context context, String title, String leftBtn, String rightBtn)
	 {
		 Intent intent = new Intent(context, EditRemarkDlg.class);
		 Bundle bundle = new Bundle();
		 bundle.putString("editOneDlgTitle", title);
		 bundle.putString("editOneDlgLeft", leftBtn);
		 bundle.putString("editOneDlgRight", rightBtn);
		 intent.putExtras(bundle);

		 if (EditRemarkDlg.m_instance != null)
		 {
			 EditRemarkDlg.m_instance.finish();
		 }

		 startActivityForResult(intent, reqCode);
	 }
	 
	 /************************************************************************************************
	 * loadingDialog
	 ************************************************************************************************/
	 public void loadingDialogShow(String loadText, boolean cancelable)
	 {
		 // The existing dialog is reused, so repeated calls only update its text and cancelability
		 // instead of stacking dialogs.
		 if(null == m_loadingDialog)
			 m_loadingDialog = new CustomLoadingDialog(this);
		 
		 m_loadingDialog.setLoadText(loadText);
		 m_loadingDialog.setCancelable(cancelable);
		 
		 m_loadingDialog.show();
	 }
	 
	 public boolean loadingDialogInShowing()
	 {
		 if(null == m_loadingDialog)
			 return false;
			
		return m_loadingDialog.isShowing();
	 }
	 
	 public void loadingDialogUpdate(String loadText)
	 {
		 if (null != m_loadingDialog)
		 {
			 m_loadingDialog.setLoadText(loadText);
		 }
	 }
	 
	 /**
	  * An IllegalArgumentException from dismiss is caught and logged, and the field is cleared in
	  * every case so the next loadingDialogShow builds a fresh dialog.
	  */
	 public void loadingDialogDismiss()
	 {
		 if(null != m_loadingDialog)
		 {
			 try
			 {
				 m_loadingDialog.dismiss();
			 }
			 catch (IllegalArgumentException e)
			 {
				 e.printStackTrace();
			 }
		 }
		 m_loadingDialog = null;
	 }
	
	 public void playAudio(String path)
	 {
		 // Nothing plays when notification volume is zero or when the ringer is in silent or
		 // vibrate mode.
		 AudioManager am = (AudioManager)getSystemService(Service.AUDIO_SERVICE);
		 if(am.getStreamVolume(AudioManager.STREAM_NOTIFICATION) == 0)
		 {
			 return;
		 }

		 // The player is built only once, so later calls replay the first call's path;
		 // MediaPlayer.create can return null, which the normal-mode branch checks.
		 if(null == m_mp)
			 m_mp = MediaPlayer.create(this, Uri.parse(path));

		 switch (am.getRingerMode())
		 {
			case AudioManager.RINGER_MODE_SILENT:
				break;

			case AudioManager.RINGER_MODE_VIBRATE:
				break;

			case AudioManager.RINGER_MODE_NORMAL:
				if (null != m_mp)
					m_mp.start();
				break;

			default:
				break;
		 }
	 }
	 
	 /**
	  * Acts only when requestCode is -1 and reads the "scan_result" extra as JSON, returning
	  * {imei, key}. A missing extra, an empty extra or a missing imei shows a tip and returns
	  * null. A missing key shows a tip but still returns the array with only the imei filled. Text
	  * that is not a JSON object is logged and gives null.
	  */
	 protected String[] procOnResultBarCode(int requestCode, Intent data)
	 {
		 String b[] = null;
		 if(-1 == requestCode)
		 {
			 if(null == data)
			 {
				 showTipDlg(getString(R.string.str_dev_register_err_scan_data_null));
			 }
			 else
			 {
				 String scanResult = "";
				 if (data.hasExtra("scan_result"))
				 {
					scanResult = data.getStringExtra("scan_result");
				 }

				if(scanResult.equals(""))
				{
					showTipDlg(getString(R.string.str_dev_register_err_scan_data_null));
				}
				else
				{//处理扫描结果
					
					try
					{
						JSONObject root = new JSONObject(scanResult);
						if(!root.has(SAN_KEY_IMEI))
							showTipDlg(getString(R.string.str_dev_register_err_scan_data_imei_null));
						else
						{
							b = new String[2];
							b[0] = root.getString(SAN_KEY_IMEI);
							if(!root.has(SAN_KEY_KEY))
								showTipDlg(getString(R.string.str_dev_register_err_scan_data_key_null));
							else
							{
								// The shutter sound marks a complete imei and key pair.
								b[1] = root.getString(SAN_KEY_KEY);
								//实际应用中解析IMEI和密钥成功后进行的后续操作在此处编写
								
								playAudio("file:///system/media/audio/ui/camera_click.ogg");
							}
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			 }
		 }
		 return b;
	 }
	 
	/**
	 * Example: on a display with density 2.0, dp2px(16) gives 32; the cast drops any fraction.
	 */
	public int dp2px(int dp)
	{
		Resources res = this.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
	}

	/**
	 * Resource titles are routed to the String overload, which writes into the layout's title view
	 * rather than the window title. The content view must therefore contain
	 * app_items_textView_title, or findViewById returns null.
	 */
	@Override
	public void setTitle(int titleId) {
		setTitle(getString(titleId));
	}

	/**
	 * 设置标题内容
	 * @param title 标题内容
	 */
	public void setTitle(String title) {
		TextView textView = (TextView) findViewById(R.id.app_items_textView_title);
		textView.setText(title);
	}
}
