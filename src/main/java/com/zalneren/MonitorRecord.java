/*
 * Keeps a device id in memory and stores a pair of integer record ids for each month group in a
 * private SharedPreferences file. getGroupName builds the current year-month key, and getRecordIds
 * and setRecordIds read and write the pair under such a key as comma-separated text. The did is
 * not saved and is lost with the instance.
 */
package com.zalneren;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Locale;

/**
* Summary : 保存监控用的设备did及按分组保存的记录id
*/
public class MonitorRecord {
	private SharedPreferences preferences;
	private String did;
	private final String TAG = "MonitorRecord";
	
	public MonitorRecord(Context ctx) {
		// The TAG value is also the preferences file name, so changing it would make earlier saved
		// ids unreachable.
		preferences = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
	}
	
	/**
	* Summary : 取设备did
	*/
	public String getDid() { return did; }
	/**
	* Summary : 清除did
	*/
	public void clear() { this.did = null; }
	/**
	* Summary : 设置did
	*/
	public void setDid(String did) { this.did = did; }
	

	/**
	* Summary : 分组名，格式为 年-月（月份从0开始）
	*/
	public String getGroupName()
	{
		Calendar c = Calendar.getInstance(Locale.ENGLISH);
		// Calendar.MONTH counts from zero, so the first month of a year gives "year-0" and the
		// last gives "year-11".
		return  c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) ;
	}
	/**
	* Summary : 取分组保存的两个记录id，默认为0,0
	*/
	public int[] getRecordIds(String groupName) 
	{
		// A group with nothing saved yields {0, 0}, and "12,3" yields {12, 3}. Stored text must
		// hold two comma-separated integers, or parsing throws.
		String[] szLastMonitor = preferences.getString(groupName, "0,0").split(",");
		int[] lastMonitor = new int[] {Integer.parseInt(szLastMonitor[0]), Integer.parseInt(szLastMonitor[1]) };
		
		return lastMonitor; 
	}
	/**
	* Summary : 保存分组的两个记录id
	*/
	public void setRecordIds(String groupName, int unReadMaxId, int unRead) 
	{
		SharedPreferences.Editor edit = preferences.edit();	
		// Ids 12 and 3 are saved as "12,3", the form getRecordIds splits; commit writes
		// synchronously on the calling thread.
		edit.putString(groupName, (unReadMaxId+ "," + unRead));
		edit.commit();
	}
}
