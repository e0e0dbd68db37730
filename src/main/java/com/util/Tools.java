/*
 * Static helpers for notifications, localized command-reply text, date and address formatting,
 * file and object-stream I/O, log directories, share targets, chunked logging and device ids.
 * getCmdResult uses getTarget for its labels and also writes the time/timebool pairs in
 * AppContext, so it has side effects beyond its return value. The file and stream helpers print
 * exceptions rather than throw them.
 */
package com.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lorvetix.tracker.AppContext;
import com.lorvetix.tracker.R;
import com.google.gson.Gson;
import com.torravia.ListModel;
import com.torravia.ResultModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tools {
	public static final String TAG = "Tools";
	public static final void pushMessage(Context cxt,String szTit, String szCont, PendingIntent pendingIntent) {
		pushMessage(cxt,szTit,szCont,pendingIntent,R.mipmap.ic_launcher);
	}
	/**
	 * logoId is used only as the notification id, and the small icon is always the launcher icon,
	 * so a later message with the same logoId replaces the earlier one.
	 */
	public static final void pushMessage(Context cxt,String szTit, String szCont, PendingIntent pendingIntent,int logoId)
	{
		NotificationManager nm=(NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification.Builder builder=new Notification.Builder(cxt);
		builder.setContentTitle(szTit).setContentText(szCont).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(pendingIntent);
		// From Android O a notification needs a channel; the channel is created on every call with
		// one fixed id and low importance, and creating a channel whose id already exists keeps
		// that channel.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			CharSequence id=String.valueOf(0x111);
			CharSequence tip=Tools.TAG;
			NotificationChannel channelMessage=new NotificationChannel(id.toString(), tip, NotificationManager.IMPORTANCE_LOW);
			nm.createNotificationChannel(channelMessage);
			builder.setChannelId(id.toString());
		}

		// Below API 16 nothing is posted. Assigning defaults and flags replaces the builder's
		// values, which leaves sound and auto-cancel.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { //base API is 16
			Notification no=builder.build();
			no.defaults = Notification.DEFAULT_SOUND;
			no.flags=Notification.FLAG_AUTO_CANCEL;
			nm.notify(logoId, no);
		}
		
	}
	
	/**
	 * Starts from the timeout text, which is returned unchanged if parsing or any later step
	 * throws. An m_szLat of "0" means success: element 1 names the command and element 0 holds a
	 * status. Otherwise element 0 names the command and the fail title is appended. For example, a
	 * success reply ["OK","16"] whose cData equals AppContext.time gives the standby label, sets
	 * timebool, zeroes time, and then appends the result text and the converted server time.
	 */
	public static final String getCmdResult(Context cxt, pushMsg msg) {
		String szRes=cxt.getString(R.string.str_msgdlg_set_timeout);
		try {
			JSONArray ja=new JSONArray(msg.m_szContxt);
			if("0".equals(msg.m_szLat)) { 			// Success
				szRes=getTarget(cxt,ja.getString(1),msg.getcData());
				Log.i(TAG, "getCmdResult: result=" + szRes);
				// The comparison is on labels, so codes 16, 17 and 33 all reach this branch; the
				// flag is raised only when the echoed data matches the pending time.
				if (szRes.equals(cxt.getString(R.string.str_app_fragment_info_tab_opt_standby_mode))) {
					if (msg.getcData().equals(String.valueOf(AppContext.time))) {
						AppContext.timebool = true;
						AppContext.time = 0;
					}
				}
				if (szRes.equals(cxt.getString(R.string.str_app_fragment_info_tab_opt_power_save))) {
					if (msg.getcData().equals(String.valueOf(AppContext.time_n))) {
						AppContext.timebool_n = true;
						AppContext.time_n = 0;
					}
				}
				if(ja.getString(0).contains("OK"))
					szRes+="\t"+cxt.getString(R.string.cmd_set_relust)+(new timeConversion()).parseSvrTime2Locale(msg.m_szTime);
			} else {
				szRes=getTarget(cxt,ja.getString(0),msg.getcData());
				szRes+="\t"+cxt.getString(R.string.str_msgdlg_set_fail_title);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return szRes;
	}
	/**
	 * Maps a command code to a localized label; a null or unknown code gives an empty string.
	 * szOver is read only for code 31, and there it must be non-null because it is trimmed.
	 */
	public static final String getTarget(Context cxt, String szTarget,String szOver) {
		String res="";
		if(szTarget==null) return "";
		switch(szTarget) {
			case "5":
			case "12":
				res=cxt.getString(R.string.str_app_fragment_info_tab_opt_master_num);
				break;
			case "6":  // sos
			case "27":
				res=cxt.getString(R.string.str_app_fragment_info_tab_opt_sos_num)+" / "+cxt.getString(R.string.str_app_fragment_info_tab_opt_sos_manage_num);
				break;
			case "13":  // timer
			case "32":
				res=cxt.getString(R.string.opt_timer_title);
				break;
			case "7":
                res=cxt.getString(R.string.str_app_fragment_info_tab_opt_cut_link);
				break;
			case"9":
                res=cxt.getString(R.string.opt_alarm_all_type_motion);
				break;
			case "10":	//listen
				res=cxt.getString(R.string.str_app_fragment_info_tab_opt_listen);
				break;
			case "11": //Overspeed
				res=cxt.getString(R.string.opt_alarm_all_type_speed);
				break;
			case "14":
			case "18":
			case "26":
                res=cxt.getString(R.string.str_app_fragment_info_tab_opt_power_save);
				break;
			case "15":
                res = cxt.getString(R.string.car_type_title);
				break;
			case "16":
			case "17":
			case "33":
                res=cxt.getString(R.string.str_app_fragment_info_tab_opt_standby_mode);
				break;
			case "19":
                res = cxt.getString(R.string.pedometer);
				break;
			case "20":
                res=cxt.getString(R.string.str_app_fragment_info_tab_opt_timer_swith)+" / "+cxt.getString(R.string.clock_title);
				break;
			case "21":
                res=cxt.getString(R.string.str_app_fragment_info_tab_opt_shutdown);
				break;
			case "22": //Alarm
                res=cxt.getString(R.string.str_app_fragment_info_tab_opt_alarm);
				break;
			case "23":
				res=cxt.getString(R.string.str_app_main_function_fance);
				break;
			case "28":
                res=cxt.getString(R.string.opt_sms_title);
				break;
			case "30":
                res=cxt.getString(R.string.opt_alarm_all_type_shift);
				break;
			case "31":
				Log.i(TAG, "msg11=: "+szOver.trim());
				// Sensor subtypes 0 to 4 have their own labels; any other value, including an
				// empty string, gets the default label.
				switch (szOver.trim()) {
					case "0":
                        res=cxt.getString(R.string.str_app_fragment_info_tab_opt_sensor);
						break;
					case "1":
                        res=cxt.getString(R.string.str_app_fragment_info_tab_opt_sensor_humidity);
						break;
					case "2":
                        res=cxt.getString(R.string.str_app_fragment_info_tab_opt_sensor_Photoreceptor);
						break;
					case "3":
                        res=cxt.getString(R.string.str_app_fragment_info_tab_opt_sensor_Carbon_dioxide);
						break;
					case "4":
                        res=cxt.getString(R.string.str_app_fragment_info_tab_opt_sensor_abroad);
						break;
					default:
                        res=cxt.getString(R.string.str_app_fragment_info_tab_opt_sensor_Carbon);
						break;
				}
				break;
			case "37":
				res=cxt.getString(R.string.BleSwitchTitle);
				break;
			default:
				break;
		}
		return res;
	}
	
	/**
	 * Expects a yyyy-MM-dd style prefix and returns day/month without zero padding, so month 03
	 * and day 07 give 7/3; input shorter than 10 characters throws.
	 */
	public static final String shortDate(String szDate)
	{
		int mo=Integer.parseInt(szDate.substring(5,7), 10);
		int day=Integer.parseInt(szDate.substring(8,10), 10);
		return ""+day+"/"+mo;
	}
	
	/**
	 * Returns the first result's formatted address; a null parse, a status other than OK or an
	 * empty result list gives the unknown-address text.
	 */
	public static final String googleReverseGeocodeJson(Context cxt,String szPos) {
		ListModel listModel=new Gson().fromJson(szPos, ListModel.class);
		if(listModel==null || listModel.getStatus().equalsIgnoreCase("OK")==false ||
			listModel.getResults().size()==0) return cxt.getString(R.string.str_mksearch_address_unknow);
		ResultModel model=(ResultModel) listModel.getResults().get(0);
		return model.getFormatted_address();
	}

	public static String Address_googleReverseGeocodeJson(List<Address> listModel) {
		if(listModel.size()>0) return ""+listModel.get(0).getAddressLine(0);
		return "";
	}


	/**
	 * No matrix is passed, so the copy keeps the decoded size and orientation; it returns null for
	 * a null context, null resources or a failed decode.
	 */
	public static final Bitmap rotateBitmapResource(Context cxt, int id) {
		if(cxt==null) return null;
		Resources res=cxt.getResources();
		if(res==null) return null;
		Bitmap bm=BitmapFactory.decodeResource(res, id);
		if(bm==null) return null;
		return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight());
	}
	
	public static final void saveFile(String file, String data) {
		Tools.saveFile(file, data, false);
	}
	
	/**
	 * append chooses between extending and truncating the file; null data still creates or
	 * truncates it.
	 */
	public static final void saveFile(String file, String data, boolean append) {
        File f=new File(file);
        FileOutputStream stream;
		try {
			stream = new FileOutputStream(f, append);
			try {
	        	if(data!=null) stream.write(data.getBytes());
			} finally {
	        	stream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads one character at a time; after a mid-read error it returns the text read so far, and
	 * if the file cannot be opened it returns an empty string.
	 */
	public static final String readFile(String file){
		InputStreamReader reader=null;
		FileInputStream stream=null;
		StringBuffer readString=null;
		int c;
		try {
				stream=new FileInputStream(new File(file));
				reader=new InputStreamReader(stream, "utf-8");
				readString=new StringBuffer();
				BufferedReader bf=new BufferedReader(reader);
				while((c=bf.read())!=-1){   
				   readString.append((char)c); 
				}
		} catch (FileNotFoundException e) {
				e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(stream!=null) stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ((readString!=null)? readString.toString():"");
	}

	/**
	 * Returns the app's external files subdirectory with a trailing slash, creating it if absent,
	 * or an empty string when external storage is not mounted.
	 */
	public static final String getAppSdCardDirAbsolutePath(Context context){
		String rootDir = "" ;
		File file;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			rootDir = context.getExternalFilesDir("KeelinLog").getAbsolutePath() + "/";
			file = new File(rootDir);
			try {
				if (!file.exists()) {
					file.mkdirs();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return rootDir;
	}
	
	/**
	 * Creates only the log/ level with mkdir; an empty root or a failed mkdir gives an empty
	 * string, which callers must treat as no log directory.
	 */
	public static final String getLogPath(Context ctx)
	{
		String root=Tools.getAppSdCardDirAbsolutePath(ctx);
		if(root.equals("")==false) {
			File f;
			root+="log/";
			f=new File(root);
			if(f.exists()==false) {
				if(f.mkdir()==false) root="";
			}
		}
		return root;
	}

	public static final List<ResolveInfo> getShareApps(Context cxt) {
		Intent intent=new Intent(android.content.Intent.ACTION_SEND,null);
        intent.addCategory(android.content.Intent.CATEGORY_DEFAULT);
        intent.setType("text/plain");
		return cxt.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	}
	/**
	 * Turns each text/plain ACTION_SEND activity into an AppInfo; returns null when there is no
	 * PackageManager or no query result.
	 */
	public static final List<AppInfo> getShareAppList(Context cxt) {
		PackageManager pm=cxt.getPackageManager();
		if(pm==null) return null;
		List<ResolveInfo> lst=getShareApps(cxt);
		if(lst==null) return null;
		List<AppInfo> apps=new ArrayList<AppInfo>();
		for(ResolveInfo info : lst) {
			apps.add(new AppInfo(info.activityInfo.packageName, info.activityInfo.name, info.loadLabel(pm).toString(), info.loadIcon(pm)));
		}
		return apps;
	}

	public static final String getLang() {
		return Locale.getDefault().getLanguage();
	}
	public static final boolean isChineseLang() {
		String lang=getLang();
		lang.toUpperCase(Locale.getDefault());
		if(lang.equals("zh") || lang.startsWith("zh")) return true;
		return false;
	}
	
	/**
	 * Closing the ObjectOutputStream also closes the given stream; write failures are only
	 * printed.
	 */
	public static void putSerializable(Object obj, FileOutputStream fis) {
		ObjectOutputStream ois;
		try {
			ois = new ObjectOutputStream(fis);
			ois.writeObject(obj);  
			ois.flush();  
			ois.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads one object and returns null for a null stream, an unreadable header, an unknown class
	 * or a read error; the stream is left open for the caller.
	 */
	public static Object getSerializable(FileInputStream fis) {
		if(fis==null) return null;
		ObjectInputStream ois=null;
		try {
			ois=new ObjectInputStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// stream header could not be read
		if(ois==null) return null;
		Object obj=null;
		try {
			obj=ois.readObject();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Splits long messages into 2000-character Log.e calls, so 4500 characters produce entries of
	 * 2000, 2000 and 500.
	 */
	public static void logE(String strName,String strInfo){
		if(strInfo.length()<2000 || strInfo.length() == 2000){
			Log.e(strName,strInfo);
		}else{
			while(strInfo.length()>2000){
				String logContent=strInfo.substring(0,2000);
				strInfo=strInfo.substring(2000);
					Log.e(strName,logContent);
			}
			Log.e(strName,strInfo);
		}
	}

	/**
	 * Returns the errorcode field, or an empty string for empty input, non-JSON input or a missing
	 * field.
	 */
	public static String validateErr(String msg){
		if(msg==null || "".equals(msg)) return "";
		String errCode="";
		try {
			JSONObject obj=new JSONObject(msg);
			if(obj.has("errorcode"))
				errCode=obj.getString("errorcode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errCode;
	}
	/**
	 * From Android P on, or when the telephony read throws SecurityException, the method falls
	 * back to ANDROID_ID.
	 */
	public static String getDeviceId(Context vc){
		String deviceId;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			deviceId=Settings.Secure.getString(vc.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		} else {
			try {
				deviceId=((TelephonyManager) vc.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			} catch (SecurityException e) {
				deviceId=Settings.Secure.getString(vc.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}
		return deviceId;
	}
}
