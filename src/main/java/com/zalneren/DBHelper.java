/*
 * Opens and versions the local SQLite database tracker.sqlite. It also supplies, as static
 * methods, the SQL text that callers run against its tables for push messages, per-user settings,
 * login history, monitoring records and pedometer data. onCreate runs five CREATE statements, and
 * onUpgrade adds the pedometer table when the target version is 2. Query builders put values into
 * double- or single-quoted literals after escape() doubles that quote character, while id lists
 * for deletes and status updates are joined in unquoted. The insert and replace builders use ?
 * placeholders that callers bind in table column order.
 */
package com.zalneren;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorvetix.tracker.AppContext;

import java.util.Iterator;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper
{

	public final static String TABLE_CMD_CACHE_NAME = "cmd";
	public final static String TABLE_CFG_NAME = "cfg";
	public final static String TABLE_PUSHMSG_NAME = "pushNcMsg";
	public final static String TABLE_PEDOMETER_NAME = "pedom";
	public final static String TABLE_RECORD_MONITOR_NAME = "recordMonitor";
	public final static String TABLE_LOGIN_NAME = "login";

	/* 数据库名称和版本 */
	public final static String DATABASE_NAME = "tracker.sqlite";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; onUpgrade only
	 * acts when the new version is 2.
	 */
	public final static int DATABASE_VERSION = 2;

	/* 配置表的各个域 */
	public final static String TABLE_CFG_KEY_USR = "login_usr";
	public final static String TABLE_CFG_KEY_PASSW = "login_passw";
	public final static String TABLE_CFG_KEY_TIMER_DUR = "timerDuration";
	public final static String TABLE_CFG_KEY_MAP_TYPE = "mapType";
	public final static String TABLE_CFG_KEY_PUSH_ENABLE = "push_enable";
	public final static String TABLE_CFG_KEY_PUSH_WEEKBIT = "push_WeekBit";
	public final static String TABLE_CFG_KEY_PUSH_START = "push_HourStart";
	public final static String TABLE_CFG_KEY_PUSH_END = "push_HourEnd";
	public final static String TABLE_CFG_KEY_PUSH_CNT = "push_ReserveCnt";
	public final static String TABLE_CFG_KEY_BAIDU_ZOOM = "baiduZoom";
	public final static String TABLE_CFG_KEY_GOOGLE_ZOOM = "googleZoom";
	public final static String TABLE_CFG_KEY_DEV_EXPAND = "devExpand";
	public final static String TABLE_CFG_KEY_INFO_TAB_INDEX = "infoTabIndex";
	public final static String TABLE_CFG_KEY_INFO_MSG_EXPAND = "infoTabMsgExpand";

	public final static String TABLE_CFG_KEY_OPEN_ID= "openId";  //微信登陆用
	public final static String TABLE_CFG_KEY_LOGIN_TYPE = "LoginType"; //登陆方式
	public final static String TABLE_CFG_KEY_NICKNAME = "NickName"; //微信用户资料
	public final static String TABLE_CFG_KEY_PIC_URL = "IconUrl"; //微信用户资料

	/* 缓存表的各个域 */
	public final static String TABLE_CMD_CACHE_IMEI = "did";
	public final static String TABLE_CMD_CACHE_TYPE = "type";
	public final static String TABLE_CMD_CACHE_CONTENT = "content";
	public final static String TABLE_CMD_CACHE_TIME = "time";

	/* 推送消息的各个域 */
	public final static String TABLE_PUSHMSG_VAL_ALIAS_ALL = "all";
	/**
	 * Rows whose user_id is "all" are shared by every user in the list and clean queries. ncId is
	 * stored as TEXT but is written unquoted into IN lists by the delete and status-update
	 * builders.
	 */
	public final static String TABLE_PUSHMSG_KEY_ID = "ncId";
	public final static String TABLE_PUSHMSG_KEY_USR = "user_id";
	public final static String TABLE_PUSHMSG_KEY_TYPE = "msgtype";
	public final static String TABLE_PUSHMSG_KEY_TIME = "time";
	public final static String TABLE_PUSHMSG_KEY_DEVNAME = "devName";
	public final static String TABLE_PUSHMSG_KEY_CXT = "content";
	public final static String TABLE_PUSHMSG_KEY_LAT = "lat";
	public final static String TABLE_PUSHMSG_KEY_LNG = "lng";
	public final static String TABLE_PUSHMSG_KEY_STATUS = "status";

	/* 计步表的各个域 */
	public final static String TABLE_PEDOMETER_IMEI = "did";
	public final static String TABLE_PEDOMETER_CONTENT = "content";
	public final static String TABLE_PEDOMETER_SPARE = "spare";

	/* 监听表的各个域 */
	public final static String TABLE_RECORD_MONITOR_USR = "usr";
	public final static String TABLE_RECORD_MONITOR_DID = "did";
	public final static String TABLE_RECORD_MONITOR_TIME = "time";

	/* LOGIN表的各个域 */
	public final static String TABLE_LOGIN_USR = "usr";
	public final static String TABLE_LOGIN_VERSION = "version";
	public final static String TABLE_LOGIN_TIME = "time";
	public final static String TABLE_LOGIN_ACTIVITY = "activity";

	public final static String TABLE_LOGIN_OPEN_ID= "openId";  //微信登陆用
	public final static String TABLE_LOGIN_LOGIN_TYPE = "LoginType"; //登陆方式
	public final static String TABLE_LOGIN_NICKNAME = "NickName"; //微信用户资料
	public final static String TABLE_LOGIN_PIC_URL = "IconUrl"; //微信用户资料

	/**
	 * Uses the fixed database name and version with the default cursor factory.
	 */
	public DBHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	/**
	 * Runs only when the database file is first created. Each statement uses IF NOT EXISTS and the
	 * tables do not reference each other, so their order does not matter.
	 */
	@Override
	public void onCreate(SQLiteDatabase arg0)
	{
		arg0.execSQL(CreatePushMsgTableSql());
		arg0.execSQL(CreateCfgTableSql());
		arg0.execSQL(CreateLoginTableSql());
		arg0.execSQL(CreateRecordMonitorTableSql());
		arg0.execSQL(CreateRecordPedometerSql());
	}

	/**
	 * arg1 is the old version and arg2 the new one. Moving to version 2 only adds the pedometer
	 * table and leaves the other tables and their rows untouched, and IF NOT EXISTS makes this
	 * harmless if the table already exists. Any other target version changes nothing.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2)
	{
		if(arg2 == 2){
			arg0.execSQL(CreateRecordPedometerSql());
		}

	}

	static public final String CreatePushMsgTableSql()
	{
		String ret;
		ret = "CREATE TABLE IF NOT EXISTS " + TABLE_PUSHMSG_NAME;
		// _id is a local row number, while ncId holds the message id used by deletes and status
		// updates. time is text, so ORDER BY time compares characters and gives chronological
		// order only for fixed-width time strings.
		ret += "(_id" + " INTEGER PRIMARY KEY AUTOINCREMENT";
		ret += ", " + TABLE_PUSHMSG_KEY_ID + " TEXT";
		ret += ", " + TABLE_PUSHMSG_KEY_USR + " TEXT";
		ret += ", " + TABLE_PUSHMSG_KEY_TYPE + " TEXT";
		ret += ", " + TABLE_PUSHMSG_KEY_TIME + " VARCHAR(19)";
		ret += ", " + TABLE_PUSHMSG_KEY_DEVNAME + " TEXT";
		ret += ", " + TABLE_PUSHMSG_KEY_CXT + " TEXT";
		ret += ", " + TABLE_PUSHMSG_KEY_LAT + " TEXT";
		ret += ", " + TABLE_PUSHMSG_KEY_LNG + " TEXT";
		ret += ", " + TABLE_PUSHMSG_KEY_STATUS + " INTEGER";
		ret += ")";

		return ret;
	}

	/**
	 * Selects the user's rows, rows addressed to AppContext.uuid when that is set, and the shared
	 * "all" rows when usr is non-empty, skipping messages of type sms, newest first. Example: usr
	 * bob with no uuid gives WHERE (user_id="bob" OR user_id="all") AND msgtype!="sms" ORDER BY
	 * time DESC.
	 */
	static public final String getPushMsgCursorSql(String usr)
	{
		String ret;
		ret = "SELECT * FROM " + TABLE_PUSHMSG_NAME;
		ret += " WHERE (";
		// A null usr makes escape return null, which Java concatenates as the text null.
		ret += TABLE_PUSHMSG_KEY_USR + "=\"" + escape(usr, "\"") + "\"";
		{
			String alias = AppContext.uuid;
			if((null != alias) && (!"".equals(alias)))
			{
				ret += " OR ";
				ret += TABLE_PUSHMSG_KEY_USR + "=\"" + escape(alias, "\"") + "\"";
			}
		}
		if(!"".equals(usr))
		{
			ret += " OR ";
			ret += TABLE_PUSHMSG_KEY_USR + "=\"" + TABLE_PUSHMSG_VAL_ALIAS_ALL + "\"";
		}
		ret += ")";
		
		ret += " AND " + TABLE_PUSHMSG_KEY_TYPE + "!=\"sms\"";// 短信不要显示
		
		ret += " ORDER BY " + TABLE_PUSHMSG_KEY_TIME + " DESC";

		return ret;
	}

	/**
	 * Matches status 0 for this exact user only, not for the uuid or the shared rows.
	 */
	static public final String getPushMsgNotRead(String usr)
	{
		String ret;
		ret = "SELECT " + TABLE_PUSHMSG_KEY_STATUS;
		ret += " FROM " + TABLE_PUSHMSG_NAME;
		ret += " WHERE ";
		ret += TABLE_PUSHMSG_KEY_USR + "=\"" + escape(usr, "\"") + "\"";
		ret += " AND ";
		ret += TABLE_PUSHMSG_KEY_STATUS + "=\"" + "0" + "\"";

		return ret;
	}

	/**
	 * Joins the ids with commas and cuts the trailing one, e.g. [3, 7] gives DELETE FROM pushNcMsg
	 * WHERE ncId IN (3,7). Items go in unquoted, so each must already be valid SQL, such as a
	 * number. An empty list makes substring(0, -1) throw StringIndexOutOfBoundsException.
	 */
	static public final String getPushMsgDelSql(List<String> lst)
	{
		String ret;
		String values = "";
		Iterator<String> it = lst.iterator();
		while(it.hasNext())
		{
			values += it.next() + ",";
		}
		values = values.substring(0, values.length() - 1);

		ret = "DELETE FROM " + TABLE_PUSHMSG_NAME;
		ret += " WHERE ";
		ret += TABLE_PUSHMSG_KEY_ID;
		ret += " IN";
		ret += " ";
		ret += "(" + values + ")";

		return ret;
	}

	/**
	 * Deletes the user's rows, and also the shared "all" rows when had_all_usr is true.
	 */
	static public final String getPushMsgCleanSql(String usr, boolean had_all_usr)
	{
		String ret;

		ret = "DELETE FROM " + TABLE_PUSHMSG_NAME;
		ret += " WHERE ";
		ret += TABLE_PUSHMSG_KEY_USR + "=\"" + escape(usr, "\"") + "\"";
		if(had_all_usr)
		{
			ret += " OR ";
			ret += TABLE_PUSHMSG_KEY_USR + "=\"" + TABLE_PUSHMSG_VAL_ALIAS_ALL + "\"";
		}

		return ret;
	}

	/**
	 * Follows the same id-list rules as getPushMsgDelSql, including the exception on an empty
	 * list, and logs the joined list before building the statement.
	 */
	static public final String getPushMsgUpdateObjStatus(int status, List<String> lst)
	{
		String ret;
		String values = "";
		Iterator<String> it = lst.iterator();
		while(it.hasNext())
		{
			values += it.next() + ",";
		}
		values = values.substring(0, values.length() - 1);
		Log.i("getPushMsgUpdate", values);

		ret = "UPDATE " + TABLE_PUSHMSG_NAME;
		ret += " SET ";
		ret += TABLE_PUSHMSG_KEY_STATUS + " = " + status;
		ret += " WHERE ";
		ret += TABLE_PUSHMSG_KEY_ID;
		ret += " IN";
		ret += " ";
		ret += "(" + values + ")";

		return ret;
	}

	static public final String CreateCfgTableSql()
	{
		String ret;
		ret = "CREATE TABLE IF NOT EXISTS " + TABLE_CFG_NAME;
		// login_usr is the primary key, so each user has at most one settings row, which is what
		// lets getCfgReplaceObjSql overwrite it.
		ret += "(" + TABLE_CFG_KEY_USR + " TEXT PRIMARY KEY NOT NULL";
		ret += ", " + TABLE_CFG_KEY_PASSW + " TEXT";
		ret += ", " + TABLE_CFG_KEY_TIMER_DUR + " INTEGER";
		ret += ", " + TABLE_CFG_KEY_MAP_TYPE + " INTEGER";
		ret += ", " + TABLE_CFG_KEY_PUSH_ENABLE + " INTEGER";
		ret += ", " + TABLE_CFG_KEY_PUSH_WEEKBIT + " INTEGER";
		ret += ", " + TABLE_CFG_KEY_PUSH_START + " INTEGER";
		ret += ", " + TABLE_CFG_KEY_PUSH_END + " INTEGER";
		ret += ", " + TABLE_CFG_KEY_PUSH_CNT + " INTEGER";
		ret += ", " + TABLE_CFG_KEY_BAIDU_ZOOM + " REAL";
		ret += ", " + TABLE_CFG_KEY_GOOGLE_ZOOM + " REAL";
		ret += ", " + TABLE_CFG_KEY_DEV_EXPAND + " TEXT";
		ret += ", " + TABLE_CFG_KEY_INFO_TAB_INDEX + " INTEGER";
		ret += ", " + TABLE_CFG_KEY_INFO_MSG_EXPAND + " TEXT";

		ret += ", " + TABLE_CFG_KEY_OPEN_ID + " TEXT"; //微信登陆用
		ret += ", " + TABLE_CFG_KEY_LOGIN_TYPE + " INTEGER"; //登陆方式
		ret += ", " + TABLE_CFG_KEY_NICKNAME + " TEXT"; //微信昵称
		ret += ", " + TABLE_CFG_KEY_PIC_URL + " TEXT"; //微信用户头像地址


		ret += ")";

		return ret;
	}

	static public final String getCfgCursorSql(String usr)
	{
		String ret;
		ret = "SELECT * FROM " + TABLE_CFG_NAME;
		ret += " WHERE ";
		ret += TABLE_CFG_KEY_USR + "=\"" + escape(usr, "\"") + "\"";

		return ret;
	}

	/**
	 * REPLACE removes any row with the same login_usr before inserting, so all 18 values must be
	 * bound on every call, in the column order of CreateCfgTableSql.
	 */
	static public final String getCfgReplaceObjSql()
	{
		String ret;
		ret = "REPLACE INTO " + TABLE_CFG_NAME;
		ret += " VALUES(";
		ret += "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?"; //login_usr,login_passw,timerDuration,mapType,push_enable,push_WeekBit,push_HourStart,push_HourEnd,push_ReserveCnt,baiduZoom,googleZoom,devExpand,infoTabIndex,infoTabMsgExpand,openId,LoginType,NickName,IconUrl
		ret += ")";

		return ret;
	}




	static public final String CreateLoginTableSql()
	{
		String ret;
		ret = "CREATE TABLE IF NOT EXISTS " + TABLE_LOGIN_NAME;
		// No column besides _id is unique, so a REPLACE with a null _id never conflicts and always
		// adds a new row.
		ret += "(_id" + " INTEGER PRIMARY KEY AUTOINCREMENT";
		ret += ", " + TABLE_LOGIN_USR + " TEXT";
		ret += ", " + TABLE_LOGIN_VERSION + " TEXT";
		ret += ", " + TABLE_LOGIN_TIME + " VARCHAR(19)";
		ret += ", " + TABLE_LOGIN_ACTIVITY + " INTEGER";
		ret += ", " + TABLE_LOGIN_LOGIN_TYPE + " INTEGER"; //登陆方式
		ret += ", " + TABLE_LOGIN_OPEN_ID + " TEXT"; //微信登陆用
		ret += ", " + TABLE_LOGIN_NICKNAME + " TEXT"; //微信昵称
		ret += ", " + TABLE_LOGIN_PIC_URL + " TEXT"; //微信用户头像地址

		ret += ")";

		return ret;
	}

	/**
	 * Removes every login row, for all users.
	 */
	static public final String getLoginClearSql()
	{
		String ret;
		ret = "DELETE FROM " + TABLE_LOGIN_NAME;

		return ret;
	}

	static public final String getLoginInsertObjSql()
	{
		String ret;
		ret = "REPLACE INTO " + TABLE_LOGIN_NAME;
		ret += " VALUES(";
		// null lets SQLite assign _id; the eight bound values follow the column order of
		// CreateLoginTableSql.
		ret += "null, ?, ?, ?, ?, ?, ?, ?, ?"; //TABLE_LOGIN_USR，TABLE_LOGIN_VERSION,TABLE_LOGIN_TIME,TABLE_LOGIN_ACTIVITY,
													//	TABLE_LOGIN_LOGIN_TYPE, TABLE_LOGIN_OPEN_ID,TABLE_LOGIN_NICKNAME ,TABLE_LOGIN_PIC_URL
		ret += ")";
		return ret;
	}

	/**
	 * Uses <>, so it returns the rows of every user except the given one.
	 */
	static public final String getLoginCursorSql(String usr)
	{
		String ret;
		ret = "SELECT * FROM " + TABLE_LOGIN_NAME;
		ret += " WHERE ";
		ret += TABLE_LOGIN_USR + "<>\"" + escape(usr, "\"") + "\"";
		return ret;
	}

	/**
	 * Sets activity to 0 only on rows whose user, version and time all match.
	 */
	static public final String getLoginUpdateObj(String usr, String version, String time)
	{
		String ret;
		ret = "UPDATE " + TABLE_LOGIN_NAME;
		ret += " SET ";
		ret += TABLE_LOGIN_ACTIVITY + " = 0";
		ret += " WHERE ";
		ret += TABLE_LOGIN_USR + " = \"" + escape(usr, "\"") + "\"";
		ret += " AND";
		ret += " " + TABLE_LOGIN_VERSION + " = \"" + escape(version, "\"") + "\"";
		ret += " AND";
		ret += " " + TABLE_LOGIN_TIME + " = \"" + escape(time, "\"") + "\"";
		return ret;
	}

	static public final String CreateRecordMonitorTableSql()
	{
		String ret;
		ret = "CREATE TABLE IF NOT EXISTS " + TABLE_RECORD_MONITOR_NAME;
		ret += "(_id" + " INTEGER PRIMARY KEY AUTOINCREMENT";
		ret += ", " + TABLE_RECORD_MONITOR_USR + " TEXT";
		ret += ", " + TABLE_RECORD_MONITOR_DID + " TEXT";
		ret += ", " + TABLE_RECORD_MONITOR_TIME + " VARCHAR(19)";
		ret += ")";

		return ret;
	}

	static public final String CreateRecordPedometerSql(){
		String ret;
		ret = "CREATE TABLE IF NOT EXISTS " + TABLE_PEDOMETER_NAME;
		ret += "(_id" + " INTEGER PRIMARY KEY AUTOINCREMENT";
		ret += ", " + TABLE_PEDOMETER_IMEI + " TEXT";
		ret += ", " + TABLE_PEDOMETER_CONTENT + " TEXT";
		ret += ", " + TABLE_PEDOMETER_SPARE + " TEXT";
		ret += ")";

		return ret;
	}

	/**
	 * null gives a new _id; bind usr, did and time in that order.
	 */
	static public final String getRecordMonitorInsertObjSql()
	{
		String ret;
		ret = "INSERT INTO " + TABLE_RECORD_MONITOR_NAME;
		ret += " VALUES(null, ?, ?, ?)";
		//TABLE_RECORD_MONITOR_USR，TABLE_RECORD_MONITOR_DID,TABLE_RECORD_MONITOR_TIME
		return ret;
	}

	/**
	 * null gives a new _id; bind did, content and spare in that order.
	 */
	static public final String getPedometerInsertObjSql(){
		String ret;
		ret = "INSERT INTO " + TABLE_PEDOMETER_NAME;
		ret += " VALUES(null, ?, ?, ?)";
		return ret;
	}
	static public final String getRecordMonitorCursorSql(String usr)
	{
		String ret;
		ret = "SELECT * FROM " + TABLE_RECORD_MONITOR_NAME;
		ret += " WHERE ";
		ret += TABLE_RECORD_MONITOR_USR + " = \"" + escape(usr, "\"") + "\"";
		return ret;
	}

	/**
	 * The argument is matched against the did column.
	 */
	static public final String getPedometerCursorSql(String usr){
		String ret;
		ret = "SELECT * FROM " + TABLE_PEDOMETER_NAME;
		ret += " WHERE ";
		ret += TABLE_PEDOMETER_IMEI + " = \"" + escape(usr, "\"") + "\"";
		return ret;
	}

	/**
	 * Uses single-quoted literals, so escape doubles single quotes here; every row with this did
	 * gets the new content.
	 */
	static public final String getPedometerUpdateContent(String did, String content){
		String ret;
		ret = "UPDATE " + TABLE_PEDOMETER_NAME;
		ret += " SET ";
		ret += TABLE_PEDOMETER_CONTENT + " =" + " '" + escape(content, "'") + "'";
		ret += " WHERE ";
		ret += TABLE_PEDOMETER_IMEI + " = '" + escape(did, "'") + "'";
		return ret;
	}

	/**
	 * Only drops the five tables and does not recreate them, so they have to be created again, for
	 * example through onCreate, before further use.
	 */
	public void dropAll(SQLiteDatabase db)
	{
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PUSHMSG_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CFG_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGIN_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORD_MONITOR_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_PEDOMETER_NAME);
	}

	// _id INTEGER PRIMARY KEY AUTOINCREMENT
	static public final String getPushMsgInsertObjSql()
	{
		String ret;
		ret = "INSERT INTO " + TABLE_PUSHMSG_NAME;
		// The nine placeholders follow the columns after _id, from ncId to status, in
		// CreatePushMsgTableSql order.
		ret += " VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

		return ret;
	}

	/* 将引号加倍，以便值能安全放入对应引号的 SQL 字面量中 */
	static private String escape(String value, String quote)
	{
		// Null passes through as null. Example: escape of a"b with the quote " gives a""b, which
		// SQLite reads back as a"b inside a double-quoted literal.
		if(null == value)
		{
			return null;
		}
		return value.replace(quote, quote + quote);
	}
}
