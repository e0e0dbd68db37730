/*
 * Wraps one writable SQLite database opened through DBHelper and stores per-user push messages,
 * app configuration, login records, monitor records and pedometer data. Each write takes its SQL
 * text from a DBHelper static method and runs it inside its own transaction. Reads go through
 * private cursor helpers and turn rows into pushMsg, appcfg, loginUtil or RecordMonitor objects,
 * or a plain content string. The database is opened once in the constructor and shared by every
 * method until close(), after which the instance must not be used.
 */
package com.zalneren;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.crypto.Des;
import com.lorvetix.tracker.AppContext;
import com.util.RecordMonitor;
import com.util.appcfg;
import com.util.loginUtil;
import com.util.pushMsg;

import java.util.ArrayList;
import java.util.List;

public class DbManger
{
	private SQLiteDatabase m_db = null;
	private DBHelper m_helper = null;
	
	public DbManger(Context ctx) {
		m_helper = new DBHelper(ctx);
		m_db = m_helper.getWritableDatabase();
	}
	
	public void close() {
		m_db.close();
	}

	// 缓存消息
	public void addMsg(pushMsg Obj) {
		String sql = DBHelper.getPushMsgInsertObjSql();
		m_db.beginTransaction();
		// Values are bound from the array returned by toDbObject, so their order must match the
		// placeholders in the insert SQL.
		m_db.execSQL(sql, Obj.toDbObject());
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}

	/**
	 * Returns null, not an empty list, when the user has no stored messages. Otherwise it returns
	 * one pushMsg per row in cursor order, each tagged with login_szUsr rather than a user value
	 * read from the row.
	 */
	public List<pushMsg> queryMsg(String login_szUsr) {
		List<pushMsg> lst = null;

		Cursor cursor = queryMsgCursor(login_szUsr);
		if (null != cursor ) {
			if (cursor.getCount() != 0)
			{
				lst = new ArrayList<pushMsg>();
				// Walks the rows from first to past-last; every column is looked up by name, so
				// the query must select all eight of them.
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					String szNcId = cursor.getString(cursor.getColumnIndex("ncId"));
					String szMsgType = cursor.getString(cursor.getColumnIndex("msgtype"));
					String szTime = cursor.getString(cursor.getColumnIndex("time"));
					String szDevName = cursor.getString(cursor.getColumnIndex("devName"));
					String szContent = cursor.getString(cursor.getColumnIndex("content"));
					String szLat = cursor.getString(cursor.getColumnIndex("lat"));
					String szLng = cursor.getString(cursor.getColumnIndex("lng"));
					int status = cursor.getInt(cursor.getColumnIndex("status"));
					
					lst.add(new pushMsg(szNcId, login_szUsr, szMsgType, szTime, szDevName, szContent, szLat, szLng, status));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		
		return lst;
	}
	
	public boolean hasNotReadMsg(String szUsr)
	{
		String sql = DBHelper.getPushMsgNotRead(szUsr);
		Cursor cursor = m_db.rawQuery(sql, null);
	
		// Only the row count matters: any row the query returns means at least one unread message.
		boolean hasNotReadMsg = (cursor.getCount() > 0);
		cursor.close();
		
		return hasNotReadMsg;
	}

	public void delMsg(List<String> lstNcId) {
		// A null or empty list does nothing, so no delete statement is built from an empty id set.
		if (null != lstNcId && lstNcId.size() != 0)
		{
			String sql = DBHelper.getPushMsgDelSql(lstNcId);
			m_db.beginTransaction();
			m_db.execSQL(sql);
			m_db.setTransactionSuccessful();
			m_db.endTransaction();
		}
	}
	
	public void cleanMsg(String login_szUsr, boolean bStar)
	{
		String sql = DBHelper.getPushMsgCleanSql(login_szUsr, bStar);
		m_db.beginTransaction();
		m_db.execSQL(sql);
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}
	
	public void setMsgStatus(List<String> lstNcId, int status)
	{
		String sql = DBHelper.getPushMsgUpdateObjStatus(status, lstNcId);
		m_db.beginTransaction();
		m_db.execSQL(sql);
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}

	
	// 缓存配置
	public void addCfg(appcfg Obj) throws SQLException, Exception {
		String sql = DBHelper.getCfgReplaceObjSql();
		m_db.beginTransaction();
		m_db.execSQL(sql, Obj.toDbObject());
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}

	public appcfg queryCfg(String login_szUsr) throws Exception {
		// A null or empty user name returns null without touching the database.
		if (null == login_szUsr || login_szUsr.equals("")) return null;

		appcfg objcfg = null;

		Cursor cursor = queryCfgCursor(login_szUsr);
		if (null != cursor ) {
			if (cursor.getCount() != 0) {
			    objcfg = new appcfg();
				cursor.moveToFirst();
				// A found config also sets AppContext.logUser to this user as a side effect; when
				// no row exists it stays unchanged.
				objcfg.login_szUsr = login_szUsr;
				AppContext.logUser = login_szUsr;
				objcfg.login_szPassw = cursor.getString(cursor.getColumnIndex("login_passw"));
				objcfg.timerDuration = cursor.getInt(cursor.getColumnIndex("timerDuration"));
				objcfg.m_mapType = cursor.getInt(cursor.getColumnIndex("mapType"));
				// Any positive stored value enables push; zero or a negative value disables it.
				objcfg.pushSetting.m_bEnable = (cursor.getInt(cursor.getColumnIndex("push_enable")) > 0)?true:false;
				objcfg.pushSetting.m_iWeekBit = cursor.getInt(cursor.getColumnIndex("push_WeekBit"));
				objcfg.pushSetting.m_iHourStart = cursor.getInt(cursor.getColumnIndex("push_HourStart"));
				objcfg.pushSetting.m_iHourEnd = cursor.getInt(cursor.getColumnIndex("push_HourEnd"));
				objcfg.pushSetting.m_iReserveCnt = cursor.getInt(cursor.getColumnIndex("push_ReserveCnt"));
				objcfg.m_fZoomBaidu = cursor.getFloat(cursor.getColumnIndex("baiduZoom"));
				objcfg.m_fZoomGoogle = cursor.getFloat(cursor.getColumnIndex("googleZoom"));
				objcfg.m_szDevListExpand = cursor.getString(cursor.getColumnIndex("devExpand"));
				objcfg.m_iInfoTabIndex = cursor.getInt(cursor.getColumnIndex("infoTabIndex"));
				objcfg.m_szInfoTabMsgExpand = cursor.getString(cursor.getColumnIndex("infoTabMsgExpand"));
				objcfg.m_szOpenId = cursor.getString(cursor.getColumnIndex("openId"));
				objcfg.m_iLoginType = cursor.getInt(cursor.getColumnIndex("LoginType"));
				objcfg.m_szNickName = cursor.getString(cursor.getColumnIndex("NickName"));
				objcfg.m_szPicUrl = cursor.getString(cursor.getColumnIndex("IconUrl"));

				// The password column is read in its stored form and decrypted with Des only after
				// all columns are read.
				objcfg.login_szPassw = Des.decrypt(objcfg.login_szPassw,"ELSKY200");

			}
			cursor.close();
		}

		return objcfg;
	}
	
	// login
	public void addLogin(loginUtil Obj)
	{
		String sql = DBHelper.getLoginInsertObjSql();
		m_db.beginTransaction();
		m_db.execSQL(sql, Obj.toDbObject());
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}
	
	public void updateLogin(loginUtil Obj)
    {
       String sql = DBHelper.getLoginUpdateObj(Obj.getUsr(), Obj.getVer(),Obj.getTime());
       m_db.beginTransaction();
       m_db.execSQL(sql);
       m_db.setTransactionSuccessful();
       m_db.endTransaction();
    }

	/**
	 * Builds a loginUtil from the last row the login query returns, or returns null when there are
	 * no rows.
	 */
	public loginUtil queryLastLogin(String login_szUsr)
	{
		Cursor cursor;
		loginUtil objLogin = null;

		cursor = queryLoginCursor(login_szUsr);
		if (null != cursor) {
			if (cursor.getCount() != 0)
			{
				objLogin = new loginUtil();
				// moveToLast takes the final row in the query's order, so which login counts as
				// latest depends on the row order of DBHelper's SQL.
				cursor.moveToLast();
				objLogin.setUsr(cursor.getString(cursor.getColumnIndex("usr")));
				objLogin.setVer(cursor.getString(cursor.getColumnIndex("version")));
				objLogin.setTime(cursor.getString(cursor.getColumnIndex("time")));
				// Any nonzero activity value counts as true.
				objLogin.activity((cursor.getInt(cursor.getColumnIndex("activity")) != 0)?true:false);
				objLogin.setLoginType(cursor.getInt(cursor.getColumnIndex("LoginType")));
				objLogin.setOpenId(cursor.getString(cursor.getColumnIndex("openId")));
				objLogin.setNickName(cursor.getString(cursor.getColumnIndex("NickName")));
				objLogin.setPicUrl(cursor.getString(cursor.getColumnIndex("IconUrl")));
			}
			cursor.close();
		}

		return objLogin;
	}

	public void clearLogin()
	{
		String sql = DBHelper.getLoginClearSql();
		m_db.beginTransaction();
		m_db.execSQL(sql);
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}
	
	// 监控记录
		public void addRecordMonitor(RecordMonitor Obj) {
			String sql = DBHelper.getRecordMonitorInsertObjSql();
			m_db.beginTransaction();
			m_db.execSQL(sql, Obj.toDbObject());
			m_db.setTransactionSuccessful();
			m_db.endTransaction();
		}

		/**
		 * Uses the same last-row rule as queryLastLogin and returns null when the user has no
		 * record.
		 */
		public RecordMonitor queryRecordMonitor(String szUsr) {
			RecordMonitor objRecordMonitor = null;

			Cursor cursor = queryRecordMonitorCursor(szUsr);
			if (null != cursor ) {
				if (cursor.getCount() != 0)
				{
					cursor.moveToLast();
					objRecordMonitor = new RecordMonitor();
					objRecordMonitor.m_szUsr = cursor.getString(cursor.getColumnIndex("usr"));
					objRecordMonitor.m_szDid = cursor.getString(cursor.getColumnIndex("did"));
					objRecordMonitor.m_szTime = cursor.getString(cursor.getColumnIndex("time"));
				}
				cursor.close();
			}
			return objRecordMonitor;
		}
		
	private Cursor queryMsgCursor(String login_szUsr)
	{
		String sql = DBHelper.getPushMsgCursorSql(login_szUsr);
		// rawQuery gets no bind arguments, so the user value must already be inside the SQL text
		// DBHelper returns; the other cursor helpers below work the same way.
		Cursor cursor = m_db.rawQuery(sql, null);
		return cursor;
	}
	
	private Cursor queryCfgCursor(String login_szUsr) 
	{
		String sql = DBHelper.getCfgCursorSql(login_szUsr);
		Cursor cursor = m_db.rawQuery(sql, null);
		return cursor;
	}
	
	private Cursor queryLoginCursor(String login_szUsr)
	{
		String sql = DBHelper.getLoginCursorSql(login_szUsr);
		Cursor cursor = m_db.rawQuery(sql, null);
		return cursor;
	}
	
	private Cursor queryRecordMonitorCursor(String szUsr)
	{
		String sql = DBHelper.getRecordMonitorCursorSql(szUsr);
		Cursor cursor = m_db.rawQuery(sql, null);
		return cursor;
	}
	
	
	// 计步数据
	public void addPed(String szDid,String szDate, String szContent) {
		String sql = DBHelper.getPedometerInsertObjSql();
		m_db.beginTransaction();
		// Values are bound by position as device id, date and content, so the insert SQL's
		// placeholders must follow that order.
		m_db.execSQL(sql, new String[]{ szDid, szDate, szContent });
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}
	
	private Cursor queryPedometerCursor(String szDid) {
		String sql = DBHelper.getPedometerCursorSql(szDid);
		Cursor cursor = m_db.rawQuery(sql, null);
		return cursor;
	}
	
	/**
	 * Returns the content of the last matching row, or an empty string when the device has no
	 * rows.
	 */
	public String queryPedom(String szDid) {
		Cursor cursor = queryPedometerCursor(szDid);
		String szContent = "";

		if (null != cursor ) {
			if(cursor.getCount() != 0) {
				cursor.moveToLast();
				szContent = cursor.getString(cursor.getColumnIndex("content"));
			}
			cursor.close();
		}
		return szContent;
	}

	public void setPedContent(String szDid,String szContent)
	{
		// Both values go into DBHelper's SQL text; nothing is bound here.
		String sql = DBHelper.getPedometerUpdateContent(szDid, szContent);
		m_db.beginTransaction();
		m_db.execSQL(sql);
		m_db.setTransactionSuccessful();
		m_db.endTransaction();
	}


	
}
