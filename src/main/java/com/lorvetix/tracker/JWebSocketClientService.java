/*
 * Keeps a WebSocket connection open from a foreground service and turns incoming "cmd" messages
 * into broadcasts, database rows and notifications. onStartCommand reads url, origin and role from
 * the start intent, sets up the HTTP wrapper and the stop receiver, then starts a 10-second
 * heartbeat on mHandler that builds the client when none exists or reconnects it when closed. An
 * "init" message carries a value that is bound over HTTP; a successful bind starts a 30-second
 * ping timer that posts to m_handler, and a failure triggers at most one delayed retry. onOpen
 * checks two seconds later whether any message has arrived and reconnects if not. A STOP_SERVICE
 * local broadcast or onDestroy stops the timer and heartbeat.
 */
package com.lorvetix.tracker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.jalroLix.E2MxGeographic;
import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.melvirex.PushViewBaidu;
import com.melvirex.PushViewGaode;
import com.melvirex.PushViewGoogle;
import com.melvirex.pushMsgDetails;
import com.simplecache.ACache;
import com.zalneren.DbManger;
import com.util.CmdEntity;
import com.util.Tools;
import com.util.pushMsg;
import com.util.timeConversion;
import com.cyveNia.JWebSocketCallback;
import com.cyveNia.JWebSocketClient;

import java.net.URI;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLContext;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class  JWebSocketClientService extends Service {
    public static final String TAG = JWebSocketClientService.class.getSimpleName();
    /**
     * Used as the foreground notification id and, as a string, as the notification channel id on
     * API 26 and later.
     */
    private static final int SERVICEID = 149;
    private String url;
    private String origin;
    public JWebSocketClient client;
    public static final String ACTION_UPDATE = "com.lorvetix.tracker.JWebSocketClientService";
    public static final String STOP_SERVICE = "WEBSOCKET_STOP_SERVICE";
    /**
     * Chooses between the two server addresses and between the two activities opened from the
     * foreground notification; stays false unless the start intent carries websocket_type.
     */
    private boolean ISSERVICE;
    private AppContext m_app =null;
    private Timer m_Timer = null;
    private TimerTask m_tTask = null;
    /**
     * Message code posted by the running TimerTask; startTimer sets it and stopTimer resets it to
     * 0.
     */
    private int m_iMessage = 0;
    HttpWrap httpWrap;
    private LocalBroadcastManager localBroadcastManager;
    private timeConversion timeCon;
    /**
     * Limits the bind retry in onFailure to one, since it is set to true and not cleared anywhere
     * in this class.
     */
    private boolean type=false;
    /**
     * Data from the last init message, kept so onFailure can resend the bind request.
     */
    private String value=null;
    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
    }

    /**
     * 初始化
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand");
        // Extras must be read first: initBroadcast picks the HTTP server from ISSERVICE, and the
        // heartbeat's first run calls initSocketClient, which needs url.
        setServiceIntent(intent);
        initBroadcast();
        // The runnable is posted, so it runs after this method returns; its first run finds client
        // null and creates the connection.
        mHandler.post(heartBeatRunnable);

        // Notification channels exist only from API 26; the channel created here is the one the
        // notification names through setChannelId.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =(NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = new NotificationChannel(String.valueOf(SERVICEID),TAG,NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }

        // Tapping the notification opens AppMain when ISSERVICE is true, otherwise AppMainSaler.
        startForeground(SERVICEID,getForgroundNotify(getString(R.string.app_name),getString(R.string.app_title_service),(ISSERVICE?AppMain.class:AppMainSaler.class)));

        // The Service default return value asks for a sticky restart, which delivers a null
        // intent; setServiceIntent then keeps the current fields.
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means a later call replaces the extras of the
     * earlier PendingIntent instead of creating a second one.
     */
    private Notification getForgroundNotify(String title, String text,Class aClass) {
        Notification.Builder builder = new Notification.Builder(
                getApplicationContext());
        Intent nfIntent = new Intent(this, aClass);
        builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher)) // 设置下拉列表中的图标(大图标)
                .setContentTitle(title) // 设置下拉列表里的标题
                .setSmallIcon(R.mipmap.ic_launcher) // 设置状态栏内的小图标
                .setContentText(text) // 设置上下文内容
                .setOngoing(true)
                .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            builder.setChannelId(String.valueOf(SERVICEID));
        }
        Notification notification=builder.build();
        notification.defaults = Notification.DEFAULT_SOUND;
        return notification;
    }


    /**
     * Each key is read only when present, so a later start intent lacking a key leaves the earlier
     * value in place.
     */
    public void setServiceIntent(Intent intent){
        if(null!=intent &&null!=intent.getExtras()){
            Bundle bundle = intent.getExtras();
            if(bundle.containsKey("websocket_url"))
                url = bundle.getString("websocket_url");
            if(bundle.containsKey("websocket_origin"))
                origin = bundle.getString("websocket_origin");
            if(bundle.containsKey("websocket_type"))
                ISSERVICE = bundle.getBoolean("websocket_type",true);
        }
    }

    private void initBroadcast() {
        m_app =(AppContext)getApplication();
        timeCon=new timeConversion();
        httpWrap = HttpWrap.getInstance(35, GETSETVICEADDRESS(), m_app.getLangVal());
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(JWebSocketClientService.STOP_SERVICE);
        // Registered with the local manager, so only in-process STOP_SERVICE broadcasts reach it;
        // onDestroy unregisters it.
        localBroadcastManager.registerReceiver(myReceiver, intentFilter);
    }

    /**
     * Returns the regular address when ISSERVICE is true and the admin address otherwise.
     */
    private String GETSETVICEADDRESS(){
        if(ISSERVICE)
            return AppContext.GetServiceAddress();
       else
            return AppContext.GetAdminServiceAddress();
    }

    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                case JWebSocketClientService.STOP_SERVICE:
                    Log.i(TAG,"STOP_SERVICE 停止服务");
                    StopService();
                    break;
            }
        }
    };


    /**
     * Stops the ping timer and the heartbeat before asking the system to stop this service, which
     * leads to onDestroy, where the socket is closed and the receiver removed.
     */
    private void StopService() {
        stopTimer();
        if (mHandler != null)
            mHandler.removeCallbacks(heartBeatRunnable);
        stopService(new Intent(getApplicationContext(), JWebSocketClientService.class));
    }

    public void initSocketClient() {
        Log.i(TAG, "initSocketClient: url:" + url);
        // Without a URL no client is built, so client stays null and the next heartbeat tries
        // again.
        if (url == null)
            return;
        URI uri = URI.create(url);
        Map<String, String> httpHeaders = new HashMap<String, String>();
        // The origin header holds whatever websocket_origin supplied, possibly null.
        httpHeaders.put("origin", origin);
        client = new JWebSocketClient(uri, httpHeaders, JWebcallback);
        try {
            // Passing null key and trust managers gives a TLS context with the platform defaults;
            // if the context cannot be created, the service stops itself instead of connecting.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            client.setSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            StopService();
            return;
        }
        try {
            // Failures here are only logged; the heartbeat reconnects later once the client
            // reports itself closed.
            client.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private JWebSocketCallback JWebcallback = new JWebSocketCallback() {
        /**
         * 连接成功后延迟检查是否已收到数据
         */
        @Override
        public void onOpen(ServerHandshake handshakedata) {
            // Cleared on each open and set by the first message, so the 805 check two seconds
            // later can tell whether the server has sent anything on this connection.
            isLogin = false;
            // The delay runs on its own thread so the callback thread is not held; the result is
            // handed to m_handler on the main looper.
            new Thread(() -> {
                try {
                    //延迟检查
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Message message = m_handler.obtainMessage();
                message.what = 805;
                m_handler.sendMessage(message);
            }).start();

            Log.i(TAG, "onOpen: " + handshakedata.toString());
        }
        /**
         * @param message
         * 接收数据
         */
        @Override
        public void onMessage(String message) {
            isLogin = true;
            Log.i(TAG, "onMessage: " + message);
            // Any message counts as logged in, including one that readMessage cannot parse.
            readMessage(message);
        }
        @Override
        public void onClose(int code, String reason, boolean remote) {
            Log.i(TAG, "onClose: " +  reason);
        }
        @Override
        public void onError(Exception e) {
            Log.i(TAG, "onError: " + e.toString());
        }
    };
    /**
     * @description 读取消息
     */
    private void readMessage(String text) {
        String type;
        String data;
        try {
            // Expects an object with string fields type and data, such as
            // {"type":"cmd","data":"{...}"}; invalid JSON or a missing field drops the message,
            // and types other than init and cmd are ignored.
            JSONObject jsonObject = new JSONObject(text);
            type = jsonObject.getString("type");
            data = jsonObject.getString("data");
        } catch (JSONException e) {
            return;
        }
        switch (type) {
            case "init":
                //绑定websocket
                value=data;
                httpWrap.Bindingwebsocket(data, callback);
                break;
            case "cmd":
                // The current time in milliseconds, as text, becomes the message id and is later
                // tried as the notification id.
                cmd2db(this, data, System.currentTimeMillis() + "");
                break;
        }
    }

    /**
     * @param text
     * @description 发送消息
     */
    private void sendMessage(String text) {
        // While the socket is not open, messages are dropped without queueing.
        if (null != client && client.isOpen()) {
            try {
                client.send(text);
            } catch (WebsocketNotConnectedException e) {
                return;
            }
            Log.i(TAG, "sendMessage: " + text);
        }
    }

    private void stopTimer() {
        // Each field is checked for null, so this may be called when no timer was started.
        if (null != m_tTask) {
            m_tTask.cancel();
            m_tTask = null;
        }
        if (null != m_Timer) {
            m_Timer.cancel();
            m_Timer = null;
        }
        m_iMessage = 0;
    }

    private void startTimer(int iMessage, long lDelayTime, long lCycleTime) {
        // Replaces any running timer; the TimerTask runs on the Timer thread and only posts
        // m_iMessage to m_handler. For example, startTimer(772, 500, 30000) posts 772 after 0.5 s
        // and then every 30 s.
        stopTimer();
        m_iMessage = iMessage;
        m_tTask = new TimerTask() {
            @Override
            public void run() {
                Message message = m_handler.obtainMessage();
                message.what = m_iMessage;
                m_handler.sendMessage(message);
            }
        };
        m_Timer = new Timer();
        m_Timer.schedule(m_tTask, lDelayTime, lCycleTime);
    }


    private Handler mHandler = new Handler();
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            // Inside this run reconnectWs removes pending heartbeat posts, but the repost below
            // follows it, so the 10-second cycle continues until StopService or onDestroy removes
            // it.
            if (client != null) {
                if (client.isClosed()) {
                    reconnectWs();
                }
            } else {
                //如果client已为空，重新初始化连接
                initSocketClient();
            }
            //每隔一定的时间，对长连接进行一次心跳检测
            mHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };

    private static final long HEART_BEAT_RATE = 10 * 1000;

    /**
     * Bound to the main looper, so messages from the Timer thread and from the onOpen delay thread
     * are handled on the main thread.
     */
    private final Handler m_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };
    private void handleMsg(Message msg) {
        switch (msg.what) {
            /**
             * 每隔30秒发送一次请求
             */
            case 772:{
            // Sends {"type":"ping"}; the 30-second period comes from the startTimer call in
            // onSuccess.
            Map<String ,String >map=new HashMap<>();
            map.put("type","ping");
            sendMessage(new JSONObject(map).toString());
            Log.i(TAG,"handleMsg: 30秒执行一次的接口");
            }

            break;
            case 805:
               // Nothing arrived within two seconds of opening, so reconnect; reconnectWs removed
               // the pending heartbeat, so it is posted again to restart the cycle.
               if (!isLogin) {
                 reconnectWs();
                 mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
               }
                break;
            default:
                break;

        }
    }

    private boolean isLogin = false;

    /**
     * 开启重连
     */
    private void reconnectWs() {
        // Callers that want the heartbeat to continue post it again afterwards, as
        // heartBeatRunnable and the 805 case both do; both reach here only once client exists.
        mHandler.removeCallbacks(heartBeatRunnable);
        new Thread() {
            @Override
            public void run() {
                try {
                    client.reconnectBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();


    }
    private MyCallback callback = new MyCallback() {

        @Override
        public void onStart() {

        }
        @Override
        public void onSuccess(String id, Object data) {
             Log.i(TAG,"onSuccess: "+data.toString());
            // First ping after 500 ms, then every 30 s; startTimer cancels any earlier timer, so
            // repeated successful binds do not stack pings.
            startTimer(772,500,30000);
        }

        @Override
        public void onFailure(String id, Object data) {
            //webSocket绑定自动重连
            if (!type && value!=null) {
                // Set before the retry starts, so later failures are only logged; the retry
                // resends the stored value after 3 s on a background thread using the same
                // callback.
                type=true;
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                            Log.i(TAG,"onFailure: 重新绑定");
                            httpWrap.Bindingwebsocket(value, callback);
                        } catch (InterruptedException e) {
                        }
                    }
                }.start();
            }
            Log.i(TAG,"onFailure: "+id);
        }
    };


    /**
     * The pushMsg content is a JSON array of strings; index 0 supplies mt, index 2 the sensor
     * type, index 4 the device name, and size-3, size-2 and size-4 the IMEI, the get/set word and
     * the setting code.
     */
    private void cmd2db(Context context, String json, String id) {
        if (null == context || null == json)
            return;

        pushMsg msg = parserCmd(json, "cmd");
        if (null == msg) //解析失败
            return;
        msg.m_szId = id;
        msg.m_iStatus = 0;

        List<String> list =new ArrayList<>();
        try {
            // Content that is not a JSON array leaves the list empty, and the size check below
            // then returns silently.
            JSONArray jsonArray=new JSONArray(msg.m_szContxt);
            for (int i=0;i<jsonArray.length();i++){
                list.add(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With fewer than five entries the fixed indices below would be out of range, so the
        // command is ignored.
        if (list.size() < 5)
            return;
        msg.setSensor_type(list.get(2));
        msg.DevName( list.get(4));
        Intent intent = new Intent();
        // With seven entries, for example, indices 5, 4 and 3 are read as the get/set word, the
        // IMEI and the setting code.
        if("get".equals(list.get(list.size() - 2))){
            // errorcode "0" caches a CmdEntity under its type for 7200 s and reports that type as
            // mt; any other errorcode reports the first entry.
            if("0".equals(msg.m_szLat)){
                CmdEntity cmdE = new CmdEntity( list.get(2), list.get(0),System.currentTimeMillis(), list.get(1), "get");
                ACache.get(context).put(cmdE.getType(), cmdE, 7200);//2小时
                intent.putExtra("mt",cmdE.getType());
            }else{
                intent.putExtra("mt",  list.get(0));
            }
            intent.putExtra("errorcode", msg.m_szLat);
            intent.putExtra("JN_IMEI",  list.get(list.size() - 3));
            intent.setAction("com.lorvetix.tracker.push2cmd");
            context.sendBroadcast(intent);
            return;
        }else if("set".equals(list.get(list.size() - 2)) && ("34".equals(list.get(list.size() - 4)) || "39".equals(list.get(list.size() - 4))  || "40".equals(list.get(list.size() - 4)) ||  "41".equals(list.get(list.size() - 4)))){
            if( "0".equals(msg.m_szLat)){
                CmdEntity cmdE = new CmdEntity( list.get(2),  list.get(0),System.currentTimeMillis(),  list.get(1), "set");
                ACache.get(context).put(cmdE.getType(), cmdE, 7200);//2小时
                intent.putExtra("mt",cmdE.getType());
            }else{
                intent.putExtra("mt", list.get(0));
            }
            intent.putExtra("errorcode", msg.m_szLat);
            intent.putExtra("JN_IMEI", list.get(list.size() - 3));
            intent.setAction("com.lorvetix.tracker.pushWhitecmd");
            context.sendBroadcast(intent);
            return;
        }else if("DEL SOS OK".equals( list.get(0))){
            return;
        }
        // Stored first, then the same intent carrying the pushMsg is sent as two global broadcasts
        // with different actions, one for history and one for tab listeners.
        msg2db(msg, context);
        intent.setAction("com.lorvetix.tracker.push2history");
        intent.putExtra("cmd", msg);
        context.sendBroadcast(intent);
        intent.setAction("com.lorvetix.tracker.push2tab");
        context.sendBroadcast(intent);


        // Defaults to the launcher icon resource id; if the id text cannot be parsed as an int,
        // NumberFormatException leaves this default.
        int nofifyId = R.mipmap.ic_launcher;
        PendingIntent pd = null;
        try {
            // getIntent throws IllegalStateException only for a null msg, which abandons the
            // notification; a non-numeric coordinate makes parseDouble throw
            // NumberFormatException, caught below, leaving pd null.
            pd = PendingIntent.getActivity(context, 13, getIntent(context, msg), PendingIntent.FLAG_ONE_SHOT);
            nofifyId = Integer.parseInt(id);
        } catch (IllegalStateException e) {
            return;
        } catch (NumberFormatException e) {
        }
        Tools.pushMessage(context, context.getString(R.string.app_name),Tools.getCmdResult(context,msg), pd, nofifyId);
    }

    private Intent getIntent(Context context, pushMsg msg) {
        // Opens pushMsgDetails when m_szLng is empty, a map view chosen by m_mapType when
        // mx_inChina is true for the coordinates, and otherwise PushViewGoogle when Play services
        // are available, else pushMsgDetails.
        if (null == msg)
            throw new IllegalStateException("msg = null");
        Bundle extras = new Bundle();
        extras.putInt("from", 12);
        extras.putParcelable("pushMsg", msg);
        final Intent intent;
        if ("".equals(msg.m_szLng)) {
            intent = new Intent(context, pushMsgDetails.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else if (E2MxGeographic.mx_inChina(Double.parseDouble(msg.m_szLat), Double.parseDouble(msg.m_szLng),3)) {
            // m_mapType 1 selects PushViewBaidu, 3 selects PushViewGaode and any other value
            // PushViewGoogle.
            if (m_app.m_cfg.m_mapType==1)
                //百度
                intent = new Intent(this, PushViewBaidu.class);
             else if(m_app.m_cfg.m_mapType==3)
            //高德
           intent = new Intent(this, PushViewGaode.class);
         else
          //谷歌
          intent = new Intent(this, PushViewGoogle.class);
        } else {
            int code = GooglePlayServicesUtil
                    .isGooglePlayServicesAvailable(context);
            if (ConnectionResult.SUCCESS == code) {
                intent = new Intent(context, PushViewGoogle.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = new Intent(context, pushMsgDetails.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        // Sets NEW_TASK on every path, replacing the flags set in the branches with the same
        // single flag; starting an activity from a non-activity context requires it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        return intent;
    }
    /*
     * 将cmd及consequence转换成 pushMsg存入数据中
     * */
    private void msg2db(pushMsg msg, Context context) {
        AppContext app = (AppContext) context.getApplicationContext();
        // The single-argument decode uses the platform default charset to undo URL encoding of the
        // device name.
        msg.m_szDevName =java.net.URLDecoder.decode(msg.m_szDevName);
        msg.m_szAlias = app.getStringVal4Key("loginUsr",msg.m_szAlias);
        // A new DbManger is opened for each message and closed right after the insert.
        DbManger db = new DbManger(context.getApplicationContext());
        db.addMsg(msg);
        db.close();
    }
    private pushMsg parserCmd(String js, String type) {
        // Always returns a message object, type "3" by default and "4" for sms, where only the
        // first data entry is kept; on a parse error it is returned partly filled. cmd2db passes
        // only "cmd".
        pushMsg msg = new pushMsg();
        msg.m_szType = "3";
        try {
            com.alibaba.fastjson.JSONObject json = JSON.parseObject(js);
            // The errorcode is stored in m_szLat, which cmd2db later compares with "0".
            if(json.containsKey("errorcode"))
                msg.m_szLat = json.getString("errorcode");
            msg.m_szTime = timeCon.parseLocaleTime2Uct(timeConversion.getCurTime());
            if(json.containsKey("cData"))
                msg.setcData(json.getString("cData"));
            Log.i(TAG,"parserCmd: "+"m_szTime"+msg.m_szTime);
            if (json.containsKey("data")) {
                com.alibaba.fastjson.JSONArray arr = json.getJSONArray("data");
                // The alias is set from AppContext.uuid only when a data array is present.
                msg.m_szAlias = AppContext.uuid;
                if ("sms".equals(type)) {
                    msg.m_szType = "4";
                    msg.m_szContxt = (String) arr.get(0);
                } else
                    msg.m_szContxt = arr.toJSONString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");

        // Releases in reverse order of setup: timer, heartbeat, socket, then the receiver.
        stopTimer();
        if (mHandler != null)
            mHandler.removeCallbacks(heartBeatRunnable);
        if (client != null) {
            client.close();
            client = null;
        }
        if (localBroadcastManager != null)
            localBroadcastManager.unregisterReceiver(myReceiver);
        super.onDestroy();
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start intents and the
        // STOP_SERVICE broadcast.
        return null;
    }
}
