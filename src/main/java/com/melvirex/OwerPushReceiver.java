/*
 * Turns JPush broadcasts into pushMsg objects, saves them to the local database, re-broadcasts
 * them to the app's screens, and opens a map or detail screen when a notification is tapped.
 * onReceive routes by action to cmd2db, push2db or openMsg. parserCmd and parser build the message
 * from the push JSON, msg2db normalises and stores it, and getIntent picks the screen to open. The
 * receiver keeps no state of its own.
 */
package com.melvirex;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvetix.tracker.AppContext;
import com.lorvetix.tracker.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jalroLix.E2MxGeographic;
import com.simplecache.ACache;
import com.zalneren.DbManger;
import com.util.CmdEntity;
import com.util.Tools;
import com.util.pushMsg;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Receives JPush broadcasts and stores/forwards the pushed messages.
 */
public class OwerPushReceiver extends BroadcastReceiver {
        /**
         * Custom messages are handled only when their content type is "cmd". Received
         * notifications and the app's own "pushMsg" action are stored, and opened notifications
         * launch a screen. Any other action is ignored.
         */
        @Override
        public void onReceive(final Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                String szActicon = intent.getAction();
                if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(szActicon)) {
                        String szExtra = bundle.getString("cn.jpush.android.EXTRA");
                        String szId = bundle.getString("cn.jpush.android.MSG_ID");
                        // An absent type becomes an empty string rather than null, because a
                        // switch on a null String throws NullPointerException. An empty or unknown
                        // type falls through the switch with no effect.
                        String type = bundle.containsKey("cn.jpush.android.CONTENT_TYPE")
                                           ? bundle.getString("cn.jpush.android.CONTENT_TYPE") : "";
                        switch(type){
                                case "cmd":
                                        cmd2db(context, szExtra, szId);
                                        break;

                        }

                } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(szActicon) || "pushMsg".equals(szActicon)) {
                        push2db(context, bundle);
                }else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(szActicon)) {
                        openMsg(context, bundle);
                }
        }

        /**
         * Carries the message as the "pushMsg" parcelable plus an int "from" of 12. An empty
         * longitude selects pushMsgDetails. Otherwise, when E2MxGeographic.mx_inChina returns true
         * for the parsed coordinates and AppContext.MapType, MapType 1 picks PushViewBaidu, 3
         * picks PushViewGaode and any other value PushViewGoogle. Failing that, PushViewGoogle is
         * used only if Google Play services report SUCCESS, else pushMsgDetails.
         */
        private Intent getIntent(Context context, pushMsg msg) throws IllegalStateException{
                if(msg == null) throw new IllegalStateException("msg = null");
                Bundle bundle = new Bundle();
                bundle.putInt("from", 12);
                bundle.putParcelable("pushMsg", msg);
                Intent intent;
                if("".equals(msg.m_szLng)){
                        intent = new Intent(context, pushMsgDetails.class);
                }else if (E2MxGeographic.mx_inChina(Double.parseDouble(msg.m_szLat)
                        , Double.parseDouble(msg.m_szLng)
                        , AppContext.MapType)) {
                        if (AppContext.MapType == 1) {
                                intent = new Intent(context, PushViewBaidu.class);
                        } else if (AppContext.MapType == 3) {
                                intent = new Intent(context, PushViewGaode.class);
                        } else {
                                intent = new Intent(context, PushViewGoogle.class);
                        }
                }else if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS){
                        intent = new Intent(context, PushViewGoogle.class);
                }else  {
                        intent = new Intent(context, pushMsgDetails.class);
                }

                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // receiver's Context, not from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtras(bundle);
                return intent;
        }

        /**
         * parser returns null for pushes without usable extras; getIntent then throws, and the
         * catch means no screen opens.
         */
        private void openMsg(Context context, Bundle bundle){
                pushMsg msg = parser(bundle);
                try {
                        context.startActivity(getIntent(context, msg));
                } catch (IllegalStateException e) {
                        e.printStackTrace();
                }
        }

        /**
         * The content is expected to be a JSON array of strings. Replies whose last entry is "get"
         * are only re-broadcast, and a first entry of "DEL SOS OK" is dropped. Everything else is
         * stored, broadcast to listeners and shown as a system notification.
         */
        private void cmd2db(Context context, String extra, String szId){
                if(context == null){
                        return;
                }
                pushMsg msg = parserCmd(extra, "cmd");
                if(msg == null) return;
                msg.m_szId = szId;
                msg.m_iStatus = 0;
                List<String> list = new ArrayList<String>();
                // A malformed array is only logged. Entries read before the error are kept, and
                // fewer than three end processing below.
                try {
                        JSONArray jsonArray = new JSONArray(msg.m_szContxt);
                        for(int i = 0; i < jsonArray.length(); i++){
                                list.add(jsonArray.getString(i));
                        }
                } catch (JSONException e) {
                        e.printStackTrace();
                }
                // Index 2 is read as the sensor type, e.g. ["SET","x","5","get"] gives "5", so
                // three entries are the minimum.
                if(list.size() < 3) return;
                msg.setSensor_type(list.get(2));
                Intent intent = new Intent();
                // When errorcode (kept in m_szLat by parserCmd) is "0", a CmdEntity built from
                // entries 2, 0 and 1 plus the current time is cached under its type for 60*60*2 =
                // 7200 seconds, and that type is sent as "mt". Any other errorcode sends entry 0
                // instead.
                if("get".equals(list.get(list.size() -1))){
                        if("0".equals(msg.m_szLat)) {
                                CmdEntity entity = new CmdEntity(list.get(2), list.get(0), System.currentTimeMillis(), list.get(1));
                                ACache aCache = ACache.get(context);
                                aCache.put(entity.getType(), entity, 60 * 60 * 2);
                                intent.putExtra("mt", entity.getType());
                        }else{
                                intent.putExtra("mt", list.get(0));
                        }
                        intent.putExtra("errorcode", msg.m_szLat);
                        intent.setAction("com.lorvetix.tracker.push2cmd");
                        context.sendBroadcast(intent);
                        return;
                }else if("DEL SOS OK".equals(list.get(0))){
                        return;
                }
                // The same Intent is sent twice with only the action changed, so push2history and
                // push2tab listeners get the identical "cmd" extra.
                msg2db(msg, context);
                intent.setAction("com.lorvetix.tracker.push2history");
                intent.putExtra("cmd", msg);
                context.sendBroadcast(intent);
                intent.setAction("com.lorvetix.tracker.push2tab");
                context.sendBroadcast(intent);
                final Context ctx = context;
                // temp is the notification id: szId parsed as an int (e.g. "1234" gives 1234), or
                // the launcher icon's resource id when parsing fails.
                int temp = R.mipmap.ic_launcher;
                PendingIntent pendingIntent = null;
                // A null message ends the method with no notification. A NumberFormatException
                // from either call is ignored, leaving pendingIntent null if it came from
                // getIntent.
                try {
                        pendingIntent = PendingIntent.getActivity(ctx, 13, getIntent(context, msg), PendingIntent.FLAG_ONE_SHOT);
                        temp = Integer.parseInt(szId);
                } catch (IllegalStateException e) {
                        return;
                } catch (NumberFormatException e){
                }

                Tools.pushMessage(context, ctx.getString(R.string.app_name), Tools.getCmdResult(context, msg), pendingIntent, temp);

        }

        /**
         * Expects "notify" holding "extras" (dname, alias array, time) and "alert", a JSON string
         * that is parsed again for "errorcode" and "data". The errorcode goes into m_szLat and the
         * data array into m_szContxt as JSON text; type "sms" would keep only the first element,
         * but the only call here passes "cmd". Exceptions are logged and the partly filled message
         * is still returned, never null.
         */
        private pushMsg parserCmd(String jString, String type){
                pushMsg msg = new pushMsg();
                msg.m_szType = "3";
                try {
                        JSONObject jsonObject = JSON.parseObject(jString);
                        if(jsonObject.containsKey("notify")){
                                jsonObject = jsonObject.getJSONObject("notify");
                                if(jsonObject.containsKey("extras")){
                                        JSONObject extras = jsonObject.getJSONObject("extras");
                                        if(extras.containsKey("dname")) msg.DevName(extras.getString("dname"));
                                        if(extras.containsKey("alias")) {

                                                msg.m_szAlias = extras.getJSONArray("alias").getString(0);
                                        }
                                        if(extras.containsKey("time")) msg.m_szTime = extras.getString("time");
                                }
                                if(jsonObject.containsKey("alert")) {
                                        // alert holds JSON as a string, so it is parsed again and
                                        // replaces jsonObject for the lookups that follow.
                                        jsonObject = JSON.parseObject(jsonObject.getString("alert"));
                                                if(jsonObject.containsKey("errorcode")) msg.m_szLat = jsonObject.getString("errorcode");
                                                if(jsonObject.containsKey("data")) {
                                                        com.alibaba.fastjson.JSONArray jsonArray = jsonObject.getJSONArray("data");
                                                        if("sms".equals(type)) {
                                                                msg.m_szType = "4";
                                                                msg.m_szContxt = (String)jsonArray.get(0);
                                                        }else{
                                                                msg.m_szContxt = jsonArray.toJSONString();
                                                        }
                                                }
                                }
                        }
                }catch (Exception e){
                        e.printStackTrace();
                }
                return msg;
        }

        /**
         * A message already passed as the "pushMsg" parcelable is used as is; otherwise it is
         * parsed from the JPush extras. A null result stops the method before anything is stored
         * or broadcast.
         */
        private void push2db(Context context, Bundle bundle){
                if(context == null){
                        return;
                }
                pushMsg msg;
                if(bundle.containsKey("pushMsg")){
                        msg = (pushMsg)bundle.getParcelable("pushMsg");
                }else {
                        msg = parser(bundle);
                }
                if(msg == null){
                        return;
                }

                msg2db(msg, context);
                Intent intent = new Intent();
                intent.setAction("com.lorvetix.tracker.push2history");
                // The broadcasts forward the original bundle rather than the parsed message, so
                // listeners read the raw extras or the parcelable.
                intent.putExtras(bundle);
                context.sendBroadcast(intent);
                intent.setAction("com.lorvetix.tracker.push2tab");
                context.sendBroadcast(intent);
        }

        /**
         * Writes through a fresh DbManger that is closed right after the insert. The device name
         * is URL-decoded, e.g. "My%20Car" becomes "My Car". The alias is replaced by what
         * getStringVal4Key returns for key "loginUsr" when given the parsed alias.
         */
        private void msg2db(pushMsg msg, Context context){
                AppContext appContext = (AppContext)context.getApplicationContext();
                msg.m_szDevName = URLDecoder.decode(msg.m_szDevName);
                msg.m_szAlias = appContext.getStringVal4Key("loginUsr", msg.m_szAlias);

                DbManger db = new DbManger(context.getApplicationContext());
                db.addMsg(msg);
                db.close();
        }

        /**
         * Returns null unless the extras JSON is non-empty and not "{}", and has a 19-character
         * time (the length of "yyyy-MM-dd HH:mm:ss"), a non-empty "mt" and a non-empty "dname".
         * lat and lng default to empty strings, which getIntent treats as no location.
         */
        public static final pushMsg parser(Bundle bundle){
                String szId;
                String szTime;
                String szContent;
                String szType;
                String szAlais;
                String szDevName;
                String szExtra;
                String szLat = "";
                String szLng = "";
                pushMsg msg = null;
                if(bundle == null) return null;
                szExtra = bundle.getString("cn.jpush.android.EXTRA");
                if(szExtra == null || szExtra.equals("") || szExtra.equals("{}")) return null;

                try {
                        com.alibaba.fastjson.JSONObject extra = JSON.parseObject(szExtra);
                        if(!extra.containsKey("time")) return null;
                        szTime = extra.getString("time");
                        if(szTime == null || 19 != szTime.length() || !extra.containsKey("mt")) return null;
                        szType = extra.getString("mt");
                        if(szType == null || szType.equals("") || !extra.containsKey("dname")) return null;
                        szDevName = extra.getString("dname");
                        if(szDevName == null || szDevName.equals("")) return null;
                        if(extra.containsKey("lat")) szLat = extra.getString("lat");
                        if(extra.containsKey("lng")) szLng = extra.getString("lng");

                        // Any alias other than "all" must be a JSON array string, e.g. ["u1","u2"]
                        // gives "u1"; an empty array falls back to "all".
                        szAlais = "all";
                        if(extra.containsKey("alias")){
                                szAlais = extra.getString("alias");
                                if(!szAlais.equals("all")){
                                        com.alibaba.fastjson.JSONArray jsonArray = JSON.parseArray(szAlais);
                                        if(jsonArray.size() != 0) {
                                                szAlais = jsonArray.getString(0);
                                        }else{
                                                szAlais = "all";
                                        }
                                }
                        }

                        // Bundle.getInt yields 0 when the notification id is absent, giving the id
                        // "0".
                        szId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID") + "";
                        szContent = bundle.getString("cn.jpush.android.ALERT");
                        msg = new pushMsg();
                        msg.m_szAlias = szAlais;
                        msg.m_szId = szId;
                        msg.m_szContxt = szContent;
                        msg.m_szTime = szTime;
                        msg.m_szType = szType;
                        msg.m_szDevName = szDevName;
                        msg.m_szLat = szLat;
                        msg.m_szLng = szLng;

                } catch (com.alibaba.fastjson.JSONException e) {
                        e.printStackTrace();
                }
                return msg;
        }
}
