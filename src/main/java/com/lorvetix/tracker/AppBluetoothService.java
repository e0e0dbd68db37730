/*
 * Runs a background Bluetooth LE service that scans for one tracker and recognises it by matching
 * an identifier inside its advertisement against one derived from the device id in the start
 * intent. It then connects over GATT and watches the link. connectBluetooth runs only when the
 * local receiver gets the connect action or a retry timer fires, and it does nothing until a scan
 * has matched a device. Connection callbacks switch foreground mode on and off and start reconnect
 * timers; an unexpected drop also stores a push message, posts a notification and raises an alarm
 * dialog. Flags shared by the receiver, the GATT callback, timer threads and the main-thread
 * handler carry state between these paths.
 */
package com.lorvetix.tracker;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanvovia.msgDlg;
import com.melvirex.pushMsgDetails;
import com.taltarex.contxt;
import com.zalneren.DbManger;
import com.util.LogUtil;
import com.util.Tools;
import com.util.pushMsg;
import com.util.timeConversion;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppBluetoothService extends Service {
    /**
     * Lets the disconnected branch of onConnectionStateChange act only once per drop. It is set
     * back to true by a successful connect, a user-requested disconnect, a successful TimerBreak
     * check or a shutdown countdown that ends connected.
     */
    private boolean bool = true;
    private static final int VIBRATE = 1; //震动
    private static final int SOUND = 2; //声音
    private static final int MUTE = 0; //静音
    public static final String TAG = "AppBluetoothService";//TAG
    /**
     * These codes are not Intent actions of their own: sendBroadcast(String) puts each one in the
     * BLUETOOTH_CONNECT_ACTION extra of a single ACTION_BROADCAST_BLUETOOTH local broadcast.
     */
    public static final String Scan_timeout = "Scan_timeout";//扫描超时
    public static final String ACTION_BLUETOOTH = "com.lorvetix.tracker.AppBluetoothService";//通知
    public static final String ACTION_BROADCAST_BLUETOOTH = "com.lorvetix.tracker.AppBluetoothService:broadcast";//广播
    public static final String BLUETOOTH_CONNECT_ACTION = "bluetooth_action";//关联
    public static final String BLUETOOTH_SHUTDOWN = "action.bluetooth.shutdown";//广播
    public static final String BLUETOOTH_TRUE = "action.bluetooth.TRUE";//状态
    public static final String BLUETOOTH_FALSE = "action.bluetooth.FALSE";//状态
    public static final String SERVICE_SHUTDOWN = "action.service.sutdown";//关闭高级功能服务
    public static final String VALIDATE_SUCCESS = "action.bluetooth.validate";//通知UI验证通过
    public static final String REPLY_ALIVE = "action.reply.alive";//在服务初生时回馈心跳存活信息
    public static final String CONNECT_SUCCESS = "action.bluetooth.connect";//提示用户连接成功
    public static final String CONNECT_MISSTAKE = "action.bluetooth.misstake"; //连接谬误
    public static final String toBluetooth = "toBluetooth"; //提示是bluetooth的有效广播
    public BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private BluetoothDevice device;
    private String m_szDevDid;
    private String m_szDevName;
    private String m_szUsrId;
    /**
     * Refilled from the system on every getContionState call, so it only reflects the most recent
     * check.
     */
    public List<BluetoothDevice> devielist;
    private BluetoothLeScanner mLeScanner;
    private BleScanCallback mBleScanCallback;
    private AppContext appContext;
    /**
     * Indexed by a nibble value from 0 to 15, giving lower-case hex digits.
     */
    private final static char[] HEX_CHAR = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',};//hex编码
    private LocalBroadcastManager localBroadcastManager;//本地广播
    /**
     * On Android O and later, the same number as a string is also the notification channel id,
     * both when the channel is created and when the notification is built.
     */
    public final static int FORGROUND_NOTIFICATION_ID = 272; //前台通知的ID
    /**
     * Static so that stopNotificationRing can stop it without a service instance; it holds only
     * the ringtone started last.
     */
    public static Ringtone rt;
    /**
     * Retry timer started after a failed connection attempt; it is stopped when a connection
     * succeeds.
     */
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Timer for TimerBreak's two reconnect checks; while it runs, a drop in
     * onConnectionStateChange is only logged.
     */
    private Timer timer1;
    private TimerTask timerTask1;
    /**
     * Drives the 60-second countdown after a drop; at the end the service stops unless the device
     * is connected again.
     */
    private Timer timer2;
    private TimerTask timerTask2;
    /**
     * Drives the 60-second scan timeout through m_handler.
     */
    private Timer timer3;
    private TimerTask timerTask3;
    /**
     * Set by verifyScanRecord on a match; the next scan-timer tick in handleMsg then stops timer3
     * instead of counting toward a timeout.
     */
    private boolean overtime = false;//扫描超时标志
    private boolean isUsrCutOff = false;//是否是用户主动断开连接
    private boolean isConnected=false;//设备是否连接
    /**
     * While false, disconnect() leaves isConnected true, so "action.exit_stopself" will not stop
     * the service.
     */
    private boolean isActive=true;//是否激活按钮
    private boolean isConnecting=false;//是否正在连接
    /**
     * Set true when TimerBreak sees a reconnect, and false when it gives up or when an unexpected
     * drop is handled.
     */
    private boolean isStatus=false;//重连返回标记
    /**
     * 服务开启绑定
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start intents
        // and local broadcasts.
        return null;
    }
    /**
     * 服务开启
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each value is overwritten only when its extra is present, so a later start without an
        // extra keeps the earlier id.
        if(intent.hasExtra("devImei")){
            m_szDevDid = intent.getStringExtra("devImei");
        }
        if(intent.hasExtra("devName")){
            m_szDevName = intent.getStringExtra("devName");
        }
        if(intent.hasExtra("usrId")){
            m_szUsrId = intent.getStringExtra("usrId");
        }
        // Every start restarts the scan timeout and creates a new scan callback.
        startScanning();
        // START_NOT_STICKY means the system does not restart the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }
    /**
     * 定义前台服务的默认样式。title为标题 contxt为内容
     */
    @SuppressWarnings("deprecation")
    private Notification getForgroundNotify(String title, String contxt, Bundle bundle, Class<?> cls) {
        Notification notification = null;
        // Tapping the notification opens cls with devImei and devName added to the given bundle; a
        // caller's bundle is extended in place rather than copied.
        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        Intent intent = new Intent(this, cls);
        if (null == bundle) bundle = new Bundle();
        bundle.putString("devImei", m_szDevDid);
        bundle.putString("devName", m_szDevName);
        intent.putExtras(bundle);
        // With request code 0 and FLAG_UPDATE_CURRENT, a pending intent for the same target takes
        // the latest extras instead of keeping older ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent).setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher)) //设置下拉列表中的图标(大图标)
                .setContentTitle(title) //设置下拉列表里的标题
                .setSmallIcon(R.mipmap.ic_launcher) //设置状态栏内的小图标
                .setContentText(contxt) //设置上下文内容
                .setOngoing(true)//设置处于运行状态
                .setWhen(System.currentTimeMillis());//设置通知时间

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // This id must match the channel created in onConnectionStateChange before
            // startForeground is called.
            builder.setChannelId(String.valueOf(FORGROUND_NOTIFICATION_ID));
        }

        notification = builder.build();

        // Assigning defaults after build replaces any other defaults with sound only.
        notification.defaults = Notification.DEFAULT_SOUND;//设置声音的通知使用手机的默认铃声

        return notification;
    }

    /**
     * Chooses an alert by ringer mode. Silent and vibrate modes both vibrate. Normal mode plays
     * the bundled raw sound and keeps it in rt so stopNotificationRing can stop it. Any other mode
     * produces nothing.
     */
    private static void playNotificationRing(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();

        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            playNotificationVibrate(context);
        } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            playNotificationVibrate(context);
        } else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            rt = RingtoneManager.getRingtone(context,
                    Uri.parse("android.resource://" + context.getPackageName()
                            + "/" + R.raw.fewpetals));
            rt.play();
        }

    }

    public static void stopNotificationRing() {
        if (rt != null && rt.isPlaying()) {
            rt.stop();
        }

    }

    /** 开始震动 */
    private static void playNotificationVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        // Pattern: start after 0 ms, vibrate 2000 ms, pause 1000 ms, vibrate 2000 ms, for about 5
        // seconds in all; the -1 below plays it once.
        long[] pattern = {0, 2000, 1000, 2000};

        //第一个参数为等待指定时间后开始震动，震动时间为第二个参数。后边的参数依次为等待震动和震动的时间
        //第二个参数为重复次数，-1为不重复，0为一直震动
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 安卓5.0以上的版本
            vibrator.vibrate(
                    pattern,
                    -1,
                    new AudioAttributes.Builder().setContentType(
                            AudioAttributes.CONTENT_TYPE_SONIFICATION)
                            .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        } else {
            vibrator.vibrate(pattern, -1);
        }
    }
    /**
     * 服务被创建
     */
    public void onCreate() {
        LogUtil.i(TAG, "bluetooth_Service: 服务启动成功");
        // The GATT callback reacts to failures and drops only while this flag is true; onDestroy
        // clears it.
        AppContext.bluetoothServiceType=true;
        bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        appContext = (AppContext)getApplicationContext();
        // localBroadcastManager must be set before any sendBroadcast(String) call, because that
        // method sends through it.
        initBroadcast();
        super.onCreate();
    }
    /**
     * 服务被销毁
     */
    public void onDestroy() {
        LogUtil.d("AppBluetoothService 已销毁");
        // The scan is stopped only while the adapter is enabled.
        if (mLeScanner!=null&&bluetoothAdapter.isEnabled()){
            mLeScanner.stopScan(mBleScanCallback);
        }
        disConnect();
        if (localBroadcastManager!=null){
            // Sent before the receiver is unregistered; the later toBluetooth broadcast still goes
            // out because localBroadcastManager stays set.
            sendBroadcast(SERVICE_SHUTDOWN);
            localBroadcastManager.unregisterReceiver(myReceiver);
        }
        super.onDestroy();
        sendBroadcast(toBluetooth);//服务被销毁时 发广播通知
        AppContext.bluetoothServiceType=false;
        // Cancelling all four timers keeps timer threads from calling connectBluetooth or posting
        // to the handler after destruction.
        stoptimeAll();
    }
    /**
     * 广播初始化
     */
    private void initBroadcast(){
        localBroadcastManager=LocalBroadcastManager.getInstance(getApplicationContext());
        IntentFilter intentFilter=new IntentFilter();
        // Only broadcasts sent through LocalBroadcastManager reach this receiver; system-wide
        // broadcasts with these actions do not.
        intentFilter.addAction("action.bluetooth.connect1");//启动蓝牙连接
        intentFilter.addAction("action.connect.timeout");//配对超时 未成功
        intentFilter.addAction("action.comfirm.alive");//确认存活状态
        intentFilter.addAction("action.stopself");//停止服务自身
        intentFilter.addAction("action.disconnect");//断开连接
        intentFilter.addAction("STATETYPE");//服务开启后 通知状态
        intentFilter.addAction("action.close");//隐藏按钮 不关闭
        intentFilter.addAction("action.exit_stopself");//退出应用 关闭服务
        localBroadcastManager.registerReceiver(myReceiver,intentFilter);
    }
    /**
     * 动态广播
     */
    private BroadcastReceiver myReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action string; the GATT callback, timers and handler also change
            // the same flags.
            if ("action.bluetooth.connect1".equals(intent.getAction())){     //蓝牙连接1
                connectBluetooth();
            } else if ("action.comfirm.alive".equals(intent.getAction())){//确认存活
                // A non-null gatt means a connection exists or is being attempted. In that case
                // the UI gets REPLY_ALIVE and isActive is turned back on; otherwise the service
                // stops itself.
                if (bluetoothGatt!=null){
                    isActive=true;
                    sendBroadcast(REPLY_ALIVE);
                }else {
                    stopSelf();
                    LogUtil.i("蓝牙异常 未正常关闭: 关闭服务");
                }
            } else if ("action.stopself".equals(intent.getAction())){
                LogUtil.i("服务已停止");
                sendBroadcast(SERVICE_SHUTDOWN);
                disConnect();
                // stopService leads to onDestroy, which calls disConnect again and sends
                // SERVICE_SHUTDOWN a second time.
                stopService(new Intent(getApplicationContext(),AppBluetoothService.class));//关闭服务
            }else if ("action.close".equals(intent.getAction())){//UI隐藏关闭按钮
                // Marking the button inactive only while connected means a later disconnect()
                // keeps isConnected true.
                if (isConnected){
                    isActive=false;//没有点击关闭按钮 isActive = false
                }
            }else if ("action.exit_stopself".equals(intent.getAction())){//UI退出关闭服务
                // A connected tracker keeps being watched after the UI exits; only an unconnected
                // service is stopped.
                if (!isConnected){//只有未连接成功时 才关闭服务关闭服务
                    disConnect();
                    stopService(new Intent(getApplicationContext(),AppBluetoothService.class));//关闭服务
                }
            }else if ("action.disconnect".equals(intent.getAction())){//断开连接
                LogUtil.i(TAG,"执行断开蓝牙连接"+getContionState());
                if (getContionState()&&bluetoothGatt!=null){//判断为连接且不为空
                    LogUtil.i(TAG,"用户主动断开蓝牙连接");
                    // Makes the coming state-0 callback skip the alarm, the notification and the
                    // shutdown countdown.
                    isUsrCutOff=true;//用户主动断开连接  用于onConnectionStateChange
                    bluetoothGatt.disconnect();
                }
            }else if ("STATETYPE".equals(intent.getAction())){//接受状态信息 true onConnectionStateChange成功 断开onConnectionStateChange断开
                // Reports the system's view from getContionState rather than the isConnected flag.
                if (getContionState()==true){
                    sendBroadcast(BLUETOOTH_TRUE);
                }else{
                    sendBroadcast(BLUETOOTH_FALSE);
                }
            }
        }
    };
    /**
     *启动蓝牙扫描
     */
    private void startScanning(){
        // The timeout starts before the scan. If getBluetoothLeScanner returns null, no scan runs,
        // but Scan_timeout is still sent after 60 ticks.
        startTimer3();
        mBleScanCallback=new BleScanCallback();
        mLeScanner=bluetoothAdapter.getBluetoothLeScanner();
        if (mLeScanner!=null){
            mLeScanner.startScan(mBleScanCallback);
        }
    }
    /**
     *外部蓝牙连接
     */
    private void connectBluetooth(){
        LogUtil.i(TAG,"connectBluetooth: 调用");
        // device is set only by verifyScanRecord, so connect requests before a matching
        // advertisement are ignored.
        if (device==null){
            return;
        }
        isConnecting=true;
        // autoConnect is false, so this is a direct attempt. Each call creates a new gatt and
        // stores it in bluetoothGatt.
        bluetoothGatt=device.connectGatt(this, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // newState 2 is BluetoothProfile.STATE_CONNECTED. Any non-success status during an
                // attempt while the service flag is set closes this gatt and starts the 5 s / 30 s
                // retry timer.
                if (status == BluetoothGatt.GATT_SUCCESS) {//连接失败或成功
                    if (newState == 2) {//连接状态
                        LogUtil.i(TAG,"连接成功设备类型是=: "+newState);
                        isConnecting=false;
                        // The link is up, so the retry timer and the shutdown countdown are
                        // cancelled, and bool is reset so the next drop is handled.
                        stopTimer();//连接成功关闭定时器
                        bool=true;
                        stopTimer2();
                        LogUtil.i(TAG,"连接成功后的状态: "+getContionState());
                        isConnected=true;
                        isUsrCutOff=false;//连接成功 关闭断开时对用户主动断开操作的标志
                        sendBroadcast(CONNECT_SUCCESS);
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            // On O and later the channel must exist before startForeground posts a
                            // notification that refers to it.
                            NotificationChannel channel = new NotificationChannel(String.valueOf(FORGROUND_NOTIFICATION_ID), TAG, NotificationManager.IMPORTANCE_LOW);
                            NotificationManager notifyMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            notifyMgr.createNotificationChannel(channel);
                        }
                        startForeground(FORGROUND_NOTIFICATION_ID, getForgroundNotify(m_szDevName, getString(R.string.notification_tracking), null, AppBluetooth.class));
                        // The result arrives in onServicesDiscovered.
                        gatt.discoverServices();
                    }
                }else{
                    LogUtil.i(TAG,"onConnectionStateChange: "+AppContext.bluetoothServiceType);
                        //连接失败或者断开
                        if (isConnecting&&AppContext.bluetoothServiceType){
                            //连接失败
                            gatt.close();
                            LogUtil.i(TAG,"调用 368");
                            // The null check keeps a single retry timer; otherwise startTimer
                            // would restart the 5-second delay on each failure.
                            if (timerTask==null&&timer==null) {//若以开启 则不执行连接
                                startTimer();
                            }
                        }
                }
                //通用 连接断开 （设备类型为0）是特征和服务资源已经注销
                if (newState == 0) {
                    if (isConnected) {//判断是否已经连接
                        // For example, if two state-0 callbacks arrive for one drop, the first
                        // sets bool false and handles the drop, and the second returns here.
                        if (!bool) { //去重操作
                            LogUtil.i(TAG, "蓝牙断开无效: ");
                            //断开无效
                            return;
                        } else {
                            bool = false;
                            LogUtil.i(TAG, "蓝牙断开回调: ");
                            //断开有效
                            if (AppContext.bluetoothServiceType) {//蓝牙服务开
                                if (bluetoothAdapter.isEnabled()) {//蓝牙是否开启
                                    LogUtil.i(TAG, "连接断开: ");
                                    // A user-requested drop resets bool for the next connection
                                    // and calls disconnect(). Because isUsrCutOff is true,
                                    // disconnect() skips the alarm and the countdown.
                                    if (isUsrCutOff) {//如果用户主动断开连接 不自动连接 重置断开操作标志
                                        bool = true;//调用一次只执行一次 ，当用户断线时，原有逻辑却继续执行
                                        disconnect();
                                        gatt.close();
                                    } else {
                                        // When no TimerBreak check is running, the gatt is closed
                                        // and disconnect() raises the alarm and starts the
                                        // 60-second countdown, which also tries to reconnect.
                                        if (timerTask1==null&&timer1==null) {//若以开启 则不执行连接.保持关闭过程连接1的单一.
                                            gatt.close();
                                            isStatus=false;
                                            disconnect();//用户未手动终端蓝牙连接关闭蓝牙关闭服务
                                        }else {
                                            LogUtil.i(TAG, "正在重新连接,本次请求取,稍后重试");
                                        }
                                    }
                                } else {
                                    //蓝牙已关闭
                                    isConnected = false;
                                    // The adapter is off. If appContext.BluetoothisExit() is true,
                                    // the UI is told with BLUETOOTH_SHUTDOWN; otherwise the
                                    // service stops itself.
                                    if (appContext.BluetoothisExit()) {
                                        sendBroadcast(BLUETOOTH_SHUTDOWN);//发送关闭广播
                                    } else {
                                        LogUtil.i(TAG, ": AppBluetooth已关闭");
                                        stopSelf();//关闭当前Service
                                    }
                                }
                            }
                        }
                    }
                }
            }
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // Looks for services whose lower-cased UUID contains "eea0" and turns on
                // notification for their characteristics containing "eea1". Lower-casing makes the
                // substring match case-insensitive.
                List<BluetoothGattService> gattServices = gatt.getServices();
                // 获取服务列表
                for (BluetoothGattService gattService : gattServices) {
                    String uuid = gattService.getUuid().toString().toLowerCase();
                    // 匹配原始服务
                    if (uuid.contains("eea0")) {
                        List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();
                        for (BluetoothGattCharacteristic gattCharacteristic : characteristics) {
                            String uuids = gattCharacteristic.getUuid().toString().toLowerCase();
                            if (uuids.contains("eea1")) {
                                LogUtil.i(TAG, gattCharacteristic.getUuid().toString());
                                bluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
                            }
                        }
                    }
                }
            }
            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            }
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
            }
        });
    }
    /**
     * 蓝牙断开连接的回调
     */
    private void disconnect(){
        // Leaves foreground mode, which removes the ongoing notification, and tells the UI with
        // CONNECT_MISSTAKE.
        stopForeground(true);
        sendBroadcast(CONNECT_MISSTAKE);
        if (isActive==true) {
            isConnected=false;
        }
        // The alarm path needs both a drop the user did not request and the system reporting the
        // device as not connected. The countdown is started only if it is not already running.
        if (isUsrCutOff==false&&getContionState()!=true){//当输出为连接失败的情况下发送数据.并且排除用户主动断开
            sendNotification();
            showAlert();
            if (timerTask2==null&&timer2==null) {//以开启 则不执行连接
                startTimer2();
            }
        }
    }
    /**
     * 蓝牙重连定时器start
     */
    private void startTimer(){
        // Stopping first keeps a single timer. The first retry is after 5 s, then one every 30 s,
        // until a successful connect calls stopTimer. Each run calls connectBluetooth from the
        // timer thread.
        stopTimer();
        timerTask=new TimerTask() {
            @Override
            public void run() {
                LogUtil.i(TAG,"onReceive: 470");
                connectBluetooth();
            }
        };
        timer=new Timer();
        timer.schedule(timerTask,5000,30000);
    }
    /**
     * 蓝牙重连定时器stop
     */
    private void stopTimer(){
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }
    /**
     * 蓝牙重连定时器stop1
     */
    private void stopTimer1() {
        if (null != timerTask1) {
            timerTask1.cancel();
            timerTask1 = null;
        }
        if (null != timer1) {
            timer1.cancel();
            timer1 = null;
        }
    }
    /**
     * 断开重新连接定时器
     */
    public void TimerBreak(){
        // Tries to connect at once, then checks twice, 5 s apart. With during at 2, the first run
        // gives arg1 1 at 5 s and the second gives arg1 0 at 10 s. If still not connected then,
        // disconnect() runs. The handler ignores these messages because arg2 stays 0.
        LogUtil.i(TAG,"onReceive: 504");
        connectBluetooth();
        stopTimer1();
        timer1=new Timer();
        timerTask1=new TimerTask() {
            private int during=2;
            @Override
            public void run() {
                Message message=m_handler.obtainMessage();
                message.arg1=--during;
                LogUtil.i(TAG,"蓝牙误报测试 第"+message.arg1+"重新连接");
                if (getContionState()==true){
                    LogUtil.i(TAG,"蓝牙误报测试 重新连接成功");
                    stopTimer1();
                    bool=true;
                    isStatus=true;
                }else if (message.arg1==0){
                    LogUtil.i(TAG,"蓝牙误报测试 重新连接失败");
                    stopTimer1();
                    isStatus=false;
                    disconnect();
                }
                message.sendToTarget();
            }
        };
        timer1.schedule(timerTask1,5000,5000);
    }
    /**
     *服务关闭定时器start
     */
    private void startTimer2(){
        // Calls connectBluetooth, then counts from 59 to 0, one tick per second. On the 60th tick
        // the countdown stops if connected; otherwise it sends "action.stopself" to the service's
        // own receiver, which shuts the service down.
        connectBluetooth();
        stopTimer2();
        timerTask2=new TimerTask() {
            private int during=60;
            @Override
            public void run() {
                final Message message=m_handler.obtainMessage();
                // The counts 59 to 0 never equal the scan tag 790, so handleMsg ignores these
                // messages.
                message.arg2=--during;
                LogUtil.i("run: 计时器倒计时："+message.arg2);
                if (message.arg2==0){
                    if (getContionState()==true){
                        bool=true;
                        stopTimer2();
                    }else {
                        LogUtil.i("run: 发送广播");
                        localBroadcastManager.sendBroadcast(new Intent("action.stopself"));
                        stopTimer2();
                    }
                }
                message.sendToTarget();
            }
        };
        timer2=new Timer();
        timer2.schedule(timerTask2,1000,1000);
    }
    /**
     *服务扫描定时器start
     */
    private void startTimer3(){
        // Each second, what carries the remaining seconds (59 down to 0) and arg2 = 790 tags the
        // message as a scan tick. A tick with what 0 arrives after 60 seconds.
        stopTimer3();
        timerTask3=new TimerTask() {
            private int during=60;
            @Override
            public void run() {
                final Message message=m_handler.obtainMessage();
                message.what=--during;
                message.arg2=790;
                message.sendToTarget();
            }
        };
        timer3=new Timer();
        timer3.schedule(timerTask3,1000,1000);
    }
    /**
     *服务扫描定时器stop
     */
    private void stopTimer3(){
        if (null != timerTask3) {
            timerTask3.cancel();
            timerTask3 = null;
        }
        if (null != timer3) {
            timer3.cancel();
            timer3 = null;
        }
    }
    /**
     *服务倒计时定时器stop2
     */
    private void stopTimer2() {
        LogUtil.i(TAG,"停止关闭服务计时器: ");
        if (null != timerTask2) {
            timerTask2.cancel();
            timerTask2 = null;
        }
        if (null != timer2) {
            timer2.cancel();
            timer2 = null;
        }
    }
    /**
     * 服务停止自身定时器stopall
     */
    private void stoptimeAll(){
        stopTimer2();
        stopTimer1();
        stopTimer();
        stopTimer3();
    }

    /**
     *消息handler
     */
    private final Handler m_handler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message message) {
            handleMsg(message);
        }
    };
    /**
     * Acts only on scan-timer ticks, which are tagged with arg2 790; every other message falls
     * through.
     */
    private void handleMsg(Message msg) {
        switch (msg.arg2){
            case 790:
                LogUtil.i(TAG,"正在扫描中: "+msg.what+"秒");
                if (overtime!=true){
                    // Example: if no match is found, the tick with what 0 stops the timer and the
                    // scan and sends Scan_timeout.
                    if (msg.what<=0){//扫描未成功 超时
                        LogUtil.i(TAG,"扫描超时: 停止扫描设备");
                        stopTimer3();
                        if (mLeScanner!=null){
                            mLeScanner.stopScan(mBleScanCallback);
                        }
                        sendBroadcast(Scan_timeout);
                    }
                }else {
                    LogUtil.i(TAG,"扫描成功: 关闭扫描计时");
                    stopTimer3();//扫描成功 关闭计时
                }
                break;
            default:
                break;
        }
    }
    /**
     * 弹出窗口
     */
    private void showAlert() {
        // FLAG_ACTIVITY_NEW_TASK is needed below because the activity is started from a service.
        // The ring follows the stored sound setting, which defaults to true when unset.
        if(!msgDlg.ISRINGING && !appContext.msgDlgisExit()) {
            Intent intent = new Intent(this, msgDlg.class);
            Bundle bundle = new Bundle();
            bundle.putInt("DlgType", 256);
            bundle.putString("DlgTitleTxt", getString(R.string.tips_title));
            bundle.putString("DlgContxtTxt", getString(R.string.heat_beat_loss));
            bundle.putString("DlgBtnOneTxt", getString(R.string.str_msg_dlg_btn_ok));
            bundle.putBoolean("DlgRingAlarm",((AppContext)getApplication()).getBoolVal4Key(contxt.SpKey.SPKEY_APP_SETTING_SOUND_VIBRATION, true));
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            if (bundle.getBoolean("DlgRingAlarm")) // the Sound setting
                playNotificationRing(this);
        }
    }
    /**
     * 发送蓝牙校验
     */
    private void verifyScanRecord(BluetoothDevice device,byte[] bytes){
        try {
            // Every scan record is written as hex to a log file before parsing. A null array makes
            // bytesToHexFun1 throw, which is caught and only printed.
            String scanRecord= bytesToHexFun1(bytes);
            String path= Tools.getLogPath(this)+"contxt.text";
            Tools.saveFile(path,scanRecord);
        }catch (Exception e){
            e.printStackTrace();
        }
        if (bytes==null||bytes.length==0){
            return;
        }
        // Parses length-prefixed advertising structures, where each one is a length byte, a type
        // byte and data. The first two are skipped. In the third, the length minus the type byte
        // gives the id length, starting two bytes after its length byte. Example: with lengths 2,
        // 3 and 17, the offsets are 0, 3 and 7, and 16 id bytes are read from 9, which requires 25
        // <= length.
        int index=0;
        int BLUETOOTH_AA_RK_LENGTH=bytes[index];//得到位于AA之前的长度
        int AA_RK_LENGTH=index+BLUETOOTH_AA_RK_LENGTH+1;//得到AA的位置
        if (BLUETOOTH_AA_RK_LENGTH<0||AA_RK_LENGTH>=bytes.length){
            return;
        }
        // Bytes are signed, so a length byte of 128 or more reads as negative and the record is
        // rejected.
        if (bytes[AA_RK_LENGTH]<0){
            return;
        }
        int RK_LENGTH=AA_RK_LENGTH+(bytes[AA_RK_LENGTH]+1);//获取RK的位置
        if (RK_LENGTH>=bytes.length){
            return;
        }
        int IMEI_Length=bytes[RK_LENGTH]-1;//IMEI的长度
        //IMEI的起始位置
        int imei_start=RK_LENGTH+2;
        if (IMEI_Length>0&&imei_start+IMEI_Length<=bytes.length) {
            byte[] imeiSrc = new byte[IMEI_Length];
            for (int j = 0, n = imei_start; n < (IMEI_Length + imei_start); j++, n++) {
                imeiSrc[j] = bytes[n];
            }
            // A byte-for-byte match stops the scan, keeps the device for connectBluetooth and
            // tells the UI. It also sets overtime, so the next scan tick stops timer3.
            byte[] imei = imeiToContent();
            if (Arrays.equals(imei, imeiSrc)) {//判断内容是否相同,相同——回调
                overtime = true;//扫描成功
                mLeScanner.stopScan(mBleScanCallback);//停止扫描设备
                this.device = device;
                sendBroadcast(VALIDATE_SUCCESS);
            }
        }
    }
    /**
     *传入数据进行hex编码
     */
    public static String bytesToHexFun1(byte[] bytes) {
        // Negative bytes are shifted by 256 into 0 to 255; a/16 gives the high nibble and a%16 the
        // low one. Example: -1 becomes 255, giving "ff", and 10 gives "0a". The output has twice
        // as many characters as the input has bytes.
        char[] buf = new char[bytes.length * 2];
        int a = 0;
        int index = 0;
        for(byte b : bytes) { // 每个字节转换为两位十六进制字符
            a = b;
            if (a < 0) {
                a += 256;
            }
            buf[index++] = HEX_CHAR[a / 16];
            buf[index++] = HEX_CHAR[a % 16];
        }
        return new String(buf);
    }
    /**
     *发送推送通知
     */
    private void sendNotification(){
        Bundle bundle=new Bundle();
        // The message id is the current time in milliseconds, and the time is converted from local
        // to UTC.
        pushMsg pushMsg=new pushMsg(""+System.currentTimeMillis(),m_szUsrId,"1"
                ,(new timeConversion()).parseLocaleTime2Uct(timeConversion.getCurTime())
                ,m_szDevName
                ,getString(R.string.heat_beat_loss)
                ,""
                ,""
                ,0);
        bundle.putInt("from",12);
        bundle.putBoolean("isBleService",true);//标识为连接异常
        bundle.putParcelable("pushMsg",pushMsg);
        // Each alert is stored, then sent to the history screens, then posted.
        updateDb(pushMsg);
        notifyHistoryList(bundle);
        Notification notification = getForgroundNotify(m_szDevName, getString(R.string.heat_beat_loss), bundle, pushMsgDetails.class);
        // Assigning flags replaces the ongoing flag set by getForgroundNotify, so the user can
        // dismiss this notification. The fixed id 1 makes a new alert replace the previous one.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        nm.notify(1, notification);
    }
    /**
     * 更新
     */
    private void updateDb(com.util.pushMsg pushMsg) {
        // A new DbManger is opened and closed for each message.
        DbManger dbManger=new DbManger(getApplicationContext());
        dbManger.addMsg(pushMsg);
        dbManger.close();
    }
    /**
     *获取蓝牙连接状态
     */
    public boolean getContionState(){
        // Asks the system which devices have a GATT connection and checks for the matched device.
        // The result is false before any match or when the list is null. The rest of the service
        // relies on this rather than on isConnected.
        devielist = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        if (devielist==null){
            return false;
        }else{
            return device!=null&&devielist.contains(device);
        }
    }
    /**
     * 消息推送
     * @param bundle
     */
    private void notifyHistoryList(Bundle bundle) {
        final String INTENT_APP_PUSH_TO_HISTORY = "com.lorvetix.tracker.push2history";
        Intent intent = new Intent(INTENT_APP_PUSH_TO_HISTORY);
        intent.putExtras(bundle);
        // This overload is Context.sendBroadcast, so both intents go out system-wide, unlike the
        // local sendBroadcast(String).
        sendBroadcast(intent);
        intent.setAction("com.lorvetix.tracker.push2tab");
        sendBroadcast(intent);

    }
    /**
     * UI信号发送
     * @param action
     */
    private void sendBroadcast(String action) {
        LogUtil.i(TAG,"Broadcast action = " + action);
        // Every status carries the device id and the current isConnected value alongside the
        // action code.
        Intent intent = new Intent(ACTION_BROADCAST_BLUETOOTH);
        intent.putExtra(BLUETOOTH_CONNECT_ACTION, action);
        intent.putExtra("devDid",m_szDevDid);
        intent.putExtra("state", isConnected);
        localBroadcastManager.sendBroadcast(intent);
    }
    /**
     *将IMEI转化为对应的校验内容.
     */
    private byte[] imeiToContent(){
        String imei=m_szDevDid;
        // The device id must have at least 8 characters, or substring throws.
        imei=imei.substring(imei.length()-8);
        String mark="eelink";
        //字符串DID最后8位 + MD5("eelink" + DID最后8位+"eelink" )字符串取6位
        String IMEI= "EL"+imei+ contxt.MD5(mark+imei+mark).substring(0,6);
        return IMEI.getBytes();
    }
    /**
     * 核实
     */
    private class BleScanCallback extends ScanCallback {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // Results without a scan record are skipped; every other result, matching or not, goes
            // through verifyScanRecord.
            if (result==null||result.getScanRecord()==null){
                return;
            }
            verifyScanRecord(result.getDevice(),result.getScanRecord().getBytes());
        }
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    }
    /**
     * 断开设备(刷新缓存)
     */
    public boolean disConnect(){
        if(bluetoothGatt != null){
            try {
                //得到bluetoothGatt下的refresh方法，刷新缓存
                Method refresh = bluetoothGatt.getClass().getMethod("refresh");
                if(refresh != null){
                    refresh.invoke(bluetoothGatt);
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "An exception occured while refreshing device");
            }
            bluetoothGatt.disconnect();//断开连接
            bluetoothGatt.close();//关闭
            // Clearing the field makes the receiver's alive check treat the service as
            // unconnected. The return value tells whether there was a gatt to close.
            bluetoothGatt=null;
            return true;
        }else {
            return false;
        }
    }
}
