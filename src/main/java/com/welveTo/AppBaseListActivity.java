/*
 * Base ListActivity for list screens. onCreate registers the activity with the application object
 * and builds a network helper. The other helpers add slide animations to navigation and show modal
 * tip and confirm dialogs, a reusable loading dialog and notification sounds. They also send
 * launcher shortcut broadcasts and find an external-storage data folder. m_app and m_net are set
 * only in onCreate, so subclasses must call super.onCreate before using them. The loading dialog
 * is the only state kept between calls: it is created on first show and cleared on dismiss.
 */
package com.welveTo;

import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;

import com.lorvetix.tracker.AppContext;
import com.lorvetix.tracker.R;
import com.melvirex.pushHistoryList;
import com.util.netConnect;
import com.widget.CustomDialog;
import com.widget.CustomLoadingDialog;

import java.io.File;

/**
 * 一般ListActivity的基类
 * 
 */
public class AppBaseListActivity extends ListActivity {

	
	//声音提示用
	private MediaPlayer m_mp=null;
	
	/**
	 * Created in onCreate with this activity as context and null before that.
	 */
	public netConnect m_net=null;
	
	public AppContext m_app=null;
    /**
     * Created by loadingDialogShow and reset to null by loadingDialogDismiss, so at most one
     * instance is held at a time.
     */
    private CustomLoadingDialog m_loadingDialog=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast throws ClassCastException unless the manifest's application class is
		// AppContext.
		m_app = ((AppContext) AppBaseListActivity.this.getApplication());
		m_app.addActivity(AppBaseListActivity.this);
		m_net = new netConnect(AppBaseListActivity.this);

	}
	
	
	@Override
	public Resources getResources() {
	    // Every call resets the shared Resources to a default Configuration before returning it,
	    // so text is laid out at the default font scale of 1.0 whatever the system font size is.
	    Resources res = super.getResources();
	    Configuration config=new Configuration();
	    config.setToDefaults();
	    res.updateConfiguration(config,res.getDisplayMetrics() );
	    return res;
	} 
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
    public void toExit(int nExitCode,boolean bAnim)
    {
    	// The result is set before finish() so that the caller's onActivityResult gets nExitCode.
    	// The right-slide transition is applied after finish() so it replaces the default exit
    	// animation.
    	setResult(nExitCode);
        finish();
        if(bAnim)
   		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
    /**
     * Works like the two-argument form, but also returns the intent to the caller as result data.
     */
    public void toExit(int nExitCode,Intent intent,boolean bAnim)
    {
    	setResult(nExitCode,intent);
        finish();
        if(bAnim)
   		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
    
	/**
	 * With bRequest true this screen stays on the stack and the result comes back under
	 * requestCode. Otherwise the new screen replaces this one, because finish() is called right
	 * after starting it.
	 */
	public void toIntent(Intent intent,boolean bRequest,int requestCode,boolean bAnim)
	{
		//直接intent切换
		if(bRequest)
		{
			startActivityForResult(intent, requestCode);
	        if(bAnim)
	   		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
		else
		{
			startActivity(intent);
	        if(bAnim)
	   		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		}
	}
	
    /**
     * Opens the history list for a result under request code 1297. It passes iFrom under "from"
     * and szUsr under "loginUsr".
     */
    public void toHistory(Context context,int iFrom,String szUsr)
    {
		Intent intent=new Intent(context,pushHistoryList.class);
		Bundle bundle = new Bundle();
		bundle.putInt("from", iFrom);
		bundle.putString("loginUsr", szUsr);
        intent.putExtras(bundle);
		startActivityForResult(intent,1297);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
	
	/**
	 * Both this and showTipDlg use dialog id 0 and the default OK button with no click listener.
	 */
	public void showErrDlg(String szContxt)
	{
		showDlg(0,szContxt,null,null);
	}
	
	public void showTipDlg(String szContxt)
	{
		showDlg(0,szContxt,null,null);
	}
	
	/**
	 * The positive button starts with the default OK label. A szBtnText that is neither null nor
	 * "" replaces that label, while null or "" keeps OK. The id is stored on the dialog so that
	 * one shared listener can tell dialogs apart.
	 */
	public void showDlg(int id,String szContxt,DialogInterface.OnClickListener onClickListener,String szBtnText)
	{
		CustomDialog.Builder builder=new CustomDialog.Builder(AppBaseListActivity.this);        
		builder.setMessage(szContxt);
		builder.setTitle(R.string.tips_title);
        builder.setPositiveButton(R.string.str_msg_dlg_btn_ok, onClickListener);
        if(szBtnText!=null)
        {
        	if(!"".equals(szBtnText))
			builder.setPositiveButton(szBtnText, onClickListener);
        }

        CustomDialog dialog=builder.create();
        dialog.setId(id);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();		
	}
	
	/**
	 * Both buttons share onClickListener, which can tell them apart by its which argument. strs[0]
	 * replaces the OK label and each later entry overwrites the Cancel label in turn, so with
	 * three labels the third one ends up on Cancel. With no labels, OK and Cancel stay.
	 */
	public void showConfirmDlg(int id,String szContxt,DialogInterface.OnClickListener onClickListener,String...strs)
	{
		CustomDialog.Builder builder=new CustomDialog.Builder(AppBaseListActivity.this);        
		builder.setMessage(szContxt);
		builder.setTitle(R.string.tips_title);
        builder.setPositiveButton(R.string.str_msg_dlg_btn_ok, onClickListener);
        builder.setNegativeButton(R.string.str_msg_dlg_btn_cancel, onClickListener);
        if(strs!=null)
        {
        	for (int i = 0; i < strs.length; i++) {
				if(i==0)
				{
					builder.setPositiveButton(strs[i], onClickListener);
				}
				else
				{
					builder.setNegativeButton(strs[i], onClickListener);
				}
			}
        }
        CustomDialog dialog=builder.create();
        dialog.setId(id);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
	}
	
	public void loadingDialogShow(String szMsg,boolean bCancelable)
	{
    	// An existing dialog is reused, so repeated calls only change its text and cancelability.
    	if(m_loadingDialog==null)
    	m_loadingDialog=new CustomLoadingDialog(AppBaseListActivity.this);
    	
    	m_loadingDialog.setLoadText(szMsg);
    	m_loadingDialog.setCancelable(bCancelable);
    	m_loadingDialog.setCanceledOnTouchOutside(false);
    	m_loadingDialog.show();
	}
	
    public boolean loadingDialogInShowing()
    {
    	// Returns false when no dialog has been created or after loadingDialogDismiss has cleared
    	// it.
    	return m_loadingDialog==null?false:m_loadingDialog.isShowing();
    }
	
	public void loadingDialogUpdate(String szMsg)
	{
    	// Does nothing when no loading dialog exists.
    	if(m_loadingDialog!=null)
        {
        	m_loadingDialog.setLoadText(szMsg);
        }
	}
	
	public void loadingDialogDismiss()
	{
    	if(m_loadingDialog!=null)
        {
    		// dismiss() can throw IllegalArgumentException if the dialog's window is no longer
    		// attached. The exception is logged, and the reference is still cleared below so the
    		// next show builds a new dialog.
    		try {
    			m_loadingDialog.dismiss();    			
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
        }
    	m_loadingDialog=null;
	}
	
	//播放、通告音频文件
		public void playAudio(String szAudioPath) 
		{
			AudioManager audio=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
			// Playback is skipped entirely when the notification stream volume is 0.
			int currentVolume =audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			
			if(currentVolume != 0)
			{
				// create() returns null if the URI cannot be prepared, and then nothing plays.
				// Each player releases itself on completion, while m_mp keeps only the most recent
				// one.
				m_mp=MediaPlayer.create(this, Uri.parse(szAudioPath));
				if(m_mp!=null)
				{
					m_mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
					m_mp.start();
				}
			}	
		}
		
	//判断app shortcut是否存在
		public boolean hasShortcut2()
		{
			
			// Shortcuts are matched by title against the app label. If the label lookup throws,
			// the name stays null and is still used as the query argument.
			String str_app_name=null;
			
			try
			{
				PackageManager pm=getPackageManager();
				ApplicationInfo ai=pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				str_app_name=pm.getApplicationLabel(ai).toString();
			}
			catch(Exception e)
			{
				
			}
			
			String uriStr; 
			// Devices below API 8 use the launcher favorites authority and later ones use
			// launcher2. A null cursor counts as no shortcut.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) { 
			    uriStr = "content://com.android.launcher.settings/favorites?notify=true"; 
			} else { 
			    uriStr = "content://com.android.launcher2.settings/favorites?notify=true"; 
			} 
			final Uri CONTENT_URI = Uri.parse(uriStr); 
			final Cursor c = getContentResolver().query(CONTENT_URI, null, "title=?",new String[] {str_app_name },null);

			// Any row with a matching title counts as a shortcut being present, and the cursor is
			// closed on both paths.
			if (c != null && c.getCount() > 0) { 
			    c.close();
			    return true; 
			} 
			if (c != null) {
			    c.close();
			}
			return false; 
		} 
		
		//添加app shortcut
		public void addShortcut2() 
		{ 

			String str_app_name=null;
			
			// The broadcast asks the launcher for a shortcut that starts the package's launch
			// intent, labelled with the app label and shown with the launcher icon. The
			// "duplicate" extra set to false asks the launcher not to add a second copy.
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT"); 

			Intent shortcutIntent=getPackageManager().getLaunchIntentForPackage(getPackageName()); 
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent); // 快捷方式执行的操作 
			
			try
			{
				PackageManager pm=getPackageManager();
				ApplicationInfo ai=pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				str_app_name=pm.getApplicationLabel(ai).toString();
			}
			catch(Exception e)
			{
				
			}
			
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, str_app_name); // 设置快捷方式的名称 
			shortcut.putExtra("duplicate", false); // 不允许重复创建

			Parcelable iconResource = Intent.ShortcutIconResource.fromContext( 
			        this,
			        R.drawable.ic_launcher); 
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource); // 快捷方式上显示的图标 
			sendBroadcast(shortcut); // action将设置为"com.android.launcher.action.INSTALL_SHORTCUT" 的广播发出去  
		} 
	
		//删除app shortcut
		public void delShortcut2() 
		{ 
			// The launcher matches the shortcut to remove by name and target intent, so both are
			// built the same way as in addShortcut2.
			Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT"); 
			// 获取本程序的名称
			String str_app_name=null;
			
			try
			{
				PackageManager pm=getPackageManager();
				ApplicationInfo ai=pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
				str_app_name=pm.getApplicationLabel(ai).toString();
			}
			catch(Exception e)
			{
				
			}
			
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, str_app_name); // 就是正常快捷方式的名称 

			// 要求删除快捷方式的所跳转到的Activity是谁 
			Intent shortcutIntent=getPackageManager().getLaunchIntentForPackage(getPackageName()); 
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent); 

			sendBroadcast(shortcut); // action将设置为"com.android.launcher.action.UNINSTALL_SHORTCUT" 的广播发出去 
		} 
		
	public String getAppSdCardDirAbsolutePath()
	{
		String szPath="";
		String state=Environment.getExternalStorageState();
		if(state.equals(Environment.MEDIA_MOUNTED))
		{
			File sdCardDir=Environment.getExternalStorageDirectory();
			// Returns the absolute path of AppData/ under external storage, with a trailing slash,
			// such as /storage/emulated/0/AppData/. Returns "" when storage is not mounted or the
			// folder cannot be created. mkdir creates only the last level, since the storage root
			// already exists when it is mounted.
			szPath=sdCardDir.getAbsolutePath()+"/AppData/";	
			File ssFile=new File(szPath);
			if(!ssFile.exists())
			{
				if(!ssFile.mkdir())
				{
					szPath="";
				}
			}
		}
		return szPath;		
	}
	
}
