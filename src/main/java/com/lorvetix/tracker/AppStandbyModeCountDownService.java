/*
 * Runs a background countdown for one device's standby mode and talks to other screens through
 * local broadcasts. Started with device extras, it either waits up to five minutes for
 * AppContext.timebool or goes straight to a 30 s delay. It then queries the device's XLIFE
 * settings over HTTP, derives the minutes left before shutdown and ticks once a minute, answering
 * down requests with the remaining count. When five or fewer minutes remain it opens a dialog:
 * confirm posts a paired XLIFE and GPS command and restarts the wait, while cancel, any failure or
 * a device mismatch stops the service. Three java.util.Timer tasks post messages to a main-looper
 * Handler, sharing the m_iMessage field, and m_scene tells the one HTTP callback which reply it is
 * handling.
 */
package com.lorvetix.tracker;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.misarex.HttpWrap;
import com.misarex.MyCallback;
import com.util.cmd_arr;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStandbyModeCountDownService extends Service {

    /**
     * Action strings for local broadcasts: the receiver takes those added in initBroadcast, while
     * upward, The_service_is_running and Service_closing are only sent from here.
     */
    public static final String upward               = "upward",
            down                 = "down",
            cancel               = "cancel",
            confirm              = "confirm",
            communication        = "communication",
            Whether_the_service_is_running = "Whether_the_service_is_running",
            The_service_is_running         = "The_service_is_running",
            stop_service                   = "stop_service",
            Instruction_sent_successfully  = "Instruction_sent_successfully",
            Instruction_sent_failed        = "Instruction_sent_failed",

            Service_closing                = "Service_closing";
    /**
     * Known XLIFE settings, matched against the queried values: index 0 stops the service, index 1
     * selects curSub 4, and index 2 or no match selects curSub 5.
     */
    private final String[] m_cmd1 = {"XLIFE,0,1440,2#",
            "XLIFE,60,1440,2#",
            "XLIFE,180,1440,2#",
    };
    private String m_szDevName = "";
    /**
     * Command codes: index 0 goes with the XLIFE strings and the query, index 1 with the GPS
     * strings.
     */
    private String[] cmd_code = {"33", "26",};
    private String   m_szDevProtocol        = "3";
    private String m_szDevDid = "";
    /**
     * The what value that startTimer and startTimer2 tasks read at each tick; every stop method
     * resets it to 0.
     */
    private int          m_iMessage         = 0;
    private int            During              = 0;
    private int            type                = 0;
    private int            During1             = 0;
    private int            type1               = 0;
    /**
     * m_Timer/m_tTask belong to startTimer and are cancelled by stopTimer1, m_Timer1 by stopTimer2
     * and m_Timer2 by stopTimer3, so the numbers are offset by one.
     */
    private Timer          m_Timer             = null;
    private TimerTask      m_tTask             = null;
    private Timer          m_Timer1            = null;
    private TimerTask      m_tTask1            = null;
    private Timer          m_Timer2            = null;
    private TimerTask      m_tTask2            = null;
    private AppContext     m_app               = null;
    private Boolean                m_cmdVersion  = false;
    private String activityName        = null;
    private Boolean                httpVosion          = false;
    private String[] method              = {
            "POST",
            "GET"};
    private long time;
    /**
     * Set just before each request so httpCallback knows whether the reply answers the confirm
     * commands (set) or the XLIFE query (xlife_get); other values get no handling on success.
     */
    private Scene m_scene = Scene.none;
    private String                isonline    = "0";
    HttpWrap httpWrap;
    /**
     * Minutes left, as last posted by the minute timer; sent in the upward reply and reset to 0 by
     * StopService.
     */
    public int count_down;
    private int initial;
    private String   did;
    /**
     * 4 selects the 60-minute pair para[0]/para[1] on confirm, any other value the 180-minute pair
     * para[2]/para[3]; set from the start intent or from the query reply.
     */
    private int curSub;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Index 4 is the body of the XLIFE query; indices 0 to 3 are the command parameters chosen by
     * curSub.
     */
    private String[] para = {"XLIFE,60,1440,2#",
            "GPS,2,0,60,60,1,1#",
            "XLIFE,180,1440,2#", "GPS,2,0,180,0,1,1#",
            "{\"val1\":\"\"}"};
    private int submit_type;

    public enum Scene {
        none,
        xlife_get,
        gps_get,
        xlife_set,
        gps_set,
        set,
        get
    }

    //接受去其他类中的广播
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread, the same thread as handleMsg, so
            // these branches and the timer messages don't interleave.
            String action = intent.getAction();
            switch (action) {
                case communication:
                    Log.i("倒计时", "服务在后台运行时发送通信信息: ");
                    // All timers stop before the extras are read again; an activityName extra then
                    // restarts one through initVat.
                    stopTimer();
                    httpVosion = true;
                    setServiceIntent(intent);
                    break;
                case Whether_the_service_is_running:
                    Log.i("倒计时", "服务正在运行");
                    localBroadcastManager.sendBroadcast(new Intent(The_service_is_running)); //通知对话框服务在运行
                    break;
                case confirm:
                    Log.i("倒计时", "用户确认重新发送指令: ");
                    // One timestamp is shared by both commands, stored in AppContext.time and
                    // passed on by sendCmd.
                    time = System.currentTimeMillis();
                    AppContext.time = time;
                    List<cmd_arr> cmd_arr = new ArrayList<>();
                    if(curSub==4) {
                        cmd_arr.add(new cmd_arr(cmd_code[0], para[0],  time, true));
                        cmd_arr.add(new cmd_arr(cmd_code[1], para[1],time, true));
                    }else {
                        cmd_arr.add(new cmd_arr(cmd_code[0], para[2],time, true));
                        cmd_arr.add(new cmd_arr(cmd_code[1], para[3],time, true));
                    }
                    // Marks the request so that a successful reply opens the answer dialog and
                    // restarts the five-minute wait.
                    m_scene = Scene.set;
                    sendCmd(cmd_arr, method[0],time);
                    break;
                case stop_service:
                    Log.i("倒计时", "收到停止服务广播: 停止服务");
                    StopService();
                    break;
                case cancel:
                    Log.i("倒计时", "用户取消发送指令: 停止服务");
                    StopService();
                    break;
                case Instruction_sent_failed:
                    Log.i("倒计时", "指令发送失败: 停止服务");
                    StopService();
                    break;
                case down:
                    // Replies only for the device this service tracks; a different did stops the
                    // service, and without a devDid extra nothing happens.
                    if(intent.hasExtra("devDid")){
                        did = intent.getStringExtra("devDid");
                        if (did.equals(m_szDevDid)) {
                            Intent intent1 = new Intent();
                            Bundle b = new Bundle();
                            b.putString("devDid",m_szDevDid);
                            b.putInt("count_down",count_down);
                            intent1.putExtras(b);
                            localBroadcastManager.sendBroadcast(intent1.setAction(upward));
                        }else {
                            Log.i("倒计时", "Did不匹配停止服务: ");
                            StopService();
                        }
                    }

                    break;
            }
        }
    };
    //接受的xlife请求网络返回
    private MyCallback httpCallback = new MyCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(String requestCode, Object obj) {
            // After confirm, success shows the answer dialog and restarts the 150-tick wait, about
            // five minutes at 2 s per tick.
            if(m_scene == Scene.set) {
                Log.i("倒计时", "第二条指令发送成功: ");
                startDlg("answer");
                startTimer(150, 10, 2000L, 2000L);
            }else if (m_scene == Scene.xlife_get){
                Log.i("倒计时", "xlife查询指令获取成功");
                String xlifeCmd = "";
                try {
                    // Reads four integers from the data object; a missing key or bad JSON goes to
                    // the catch and stops the service.
                    JSONObject jsonObject = new JSONObject(obj.toString()).getJSONObject("data");
                    int t_initial   = jsonObject.getInt("t_initial");
                    int t_periodic  = jsonObject.getInt("t_periodic");
                    int t_waking    = jsonObject.getInt("t_waking");
                    int t_run       = jsonObject.getInt("t_run");

                    // Minutes left before shutdown are the configured initial time minus the time
                    // already run, e.g. t_initial 60 and t_run 15 give 45.
                    initial = t_initial - t_run;

                    // When no time remains, only the value used for matching is zeroed, so a
                    // used-up 60-minute setting with 1440 and 2 matches index 0 and stops the
                    // service; initial keeps its value.
                    if(initial<=0){
                        t_initial = 0;
                    }

                    // The matched index is kept as a one-character string; with no match it stays
                    // empty and falls to the curSub 5 branch.
                    for (int i = 0; i < m_cmd1.length; i++) {
                        if (m_cmd1[i].equals("XLIFE," + t_initial + "," + t_periodic + "," + t_waking + "#")){
                            xlifeCmd = xlifeCmd + i;
                            break;
                        }
                    }
                    if (xlifeCmd.equals("0")){
                        Log.i("倒计时", "当前模式为休眠模式服务关闭 " );
                        StopService();
                        return;
                    }else if (xlifeCmd.equals("1")){
                        curSub = 4;
                    }else {
                        curSub = 5;
                    }
                    if(curSub==4) {
                        Log.i("倒计时", "精准定位模式获取设备剩余时间成功启动定时器剩余"+initial+"分钟后设备关机");
                    }else {
                        Log.i("倒计时", "基站定位获取设备剩余时间成功启动定时器剩余"+initial+"分钟后设备关机");
                    }
                    // Counts initial down in whole minutes: the first tick comes after 1 s, then
                    // one every 60 s, each posting what 60 with arg2 lowered by one.
                    startTimer1(initial, 60,1000L, 60000);
                }catch (JSONException e){
                    Log.i("倒计时", "xlife查询结果解析失败: 关闭服务");
                    StopService();
                }
            }
        }

        @Override
        public void onFailure(String requestCode, Object obj) {
            // Any failed request, whether query or command, ends the service.
            Log.i("倒计时", "指令出现异常: 关闭服务");
            StopService();
        }
    };
    //倒计时的handler
    private final Handler m_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    }

            ;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        m_app = (AppContext) getApplication();
        httpWrap = HttpWrap.getInstance(35, AppContext.GetServiceAddress(), m_app.getLangVal());
        // The receiver is registered before onStartCommand reads extras, so it catches broadcasts
        // sent in reply to the announcement.
        initBroadcast();
        super.onCreate();
    }

    //执行startService()后执行onCreate在执行onStartCommand
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The inherited result lets the system restart the service with a null intent, which
        // setServiceIntent ignores.
        setServiceIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    //设备注册广播
    private void initBroadcast() {
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Whether_the_service_is_running);
        intentFilter.addAction(stop_service);
        intentFilter.addAction(Instruction_sent_successfully);
        intentFilter.addAction(Instruction_sent_failed);
        intentFilter.addAction(confirm);
        intentFilter.addAction(cancel);
        intentFilter.addAction(down);
        intentFilter.addAction(communication);
        localBroadcastManager.registerReceiver(myReceiver, intentFilter);
        localBroadcastManager.sendBroadcast(new Intent(The_service_is_running));
    }

    //启动定时器
    private void startTimer(int During, int m_iMessage, long delay, long period) {
        // Tick k, counting from 1, fires at delay+(k-1)*period and carries arg1 = During-k; with
        // 150, 2000, 2000, arg1 reaches 0 on tick 150, 300 s in.
        stopTimer();
        this.m_iMessage = m_iMessage;
        this.During = During;
        m_tTask = new TimerTask() {
            // 线程运行
            int time = During;
            public void run() {
                Message msg = m_handler.obtainMessage();
                msg.arg1 = --time;
                // The what value is read from the shared field on every tick, so the last start or
                // stop call, other than startTimer1, sets it for any task still running.
                msg.what = AppStandbyModeCountDownService.this.m_iMessage;
                m_handler.sendMessage(msg);
            }
        };
        m_Timer = new Timer();
        m_Timer.schedule(m_tTask, delay, period);
    }

    private void startTimer1(int type, int m_iMessage, long delay, long period) {
        // stopTimer2 clears m_iMessage, so the value in effect is saved and put back; only the
        // minute timer is cancelled, and its task posts the what passed in, not the field.
        int running = this.m_iMessage;
        stopTimer2();
        this.m_iMessage = running;
        this.type = type;
        m_tTask1 = new TimerTask() {
            // 线程运行
            int time = type;
            public void run() {
                Message msg = m_handler.obtainMessage();
                // Uses arg2, which handleMsg case 60 reads, while the other two timers use arg1.
                msg.arg2 = --time;
                msg.what = m_iMessage;
                m_handler.sendMessage(msg);
            }
        };
        m_Timer1 = new Timer();
        m_Timer1.schedule(m_tTask1, delay, period);
    }

    private void startTimer2(int type1, int m_iMessage, long delay, long period) {
        // Cancels every timer, including the startTimer countdown that calls this from case 10,
        // before starting the 1 s query delay.
        stopTimer();
        this.m_iMessage = m_iMessage;
        this.type1 = type1;
        m_tTask2 = new TimerTask() {
            // 线程运行
            int time = type1;
            public void run() {
                Message msg = m_handler.obtainMessage();
                msg.arg1 = --time;
                msg.what = AppStandbyModeCountDownService.this.m_iMessage;
                m_handler.sendMessage(msg);
            }
        };
        m_Timer2 = new Timer();
        m_Timer2.schedule(m_tTask2, delay, period);
    }

    private void stopTimer1() {
        if (this.m_tTask != null) {
            this.m_tTask.cancel();
            this.m_tTask = null;
        }
        if (this.m_Timer != null) {
            this.m_Timer.cancel();
            this.m_Timer = null;
        }
        // Every stop method zeroes the shared what, so startTimer and startTimer2 set it again
        // only after stopping.
        m_iMessage = 0;
    }

    private void stopTimer2() {
        if (this.m_tTask1 != null) {
            this.m_tTask1.cancel();
            this.m_tTask1 = null;
        }
        if (this.m_Timer1 != null) {
            this.m_Timer1.cancel();
            this.m_Timer1 = null;
        }
        m_iMessage = 0;
    }

    private void stopTimer3() {
        if (this.m_tTask2 != null) {
            this.m_tTask2.cancel();
            this.m_tTask2 = null;
        }
        if (this.m_Timer2 != null) {
            this.m_Timer2.cancel();
            this.m_Timer2 = null;
        }
        m_iMessage = 0;
        type1      = 0;
    }

    //停止定时器
    private void stopTimer() {
        // Each stop method skips timers that are already null, so repeated calls, as in
        // StopService followed by onDestroy, do nothing more.
        Log.i("倒计时", "stopTimer: 停止计时器");
        stopTimer1();
        stopTimer2();
        stopTimer3();
    }

    private void handleMsg(Message msg) {
        switch (msg.what) {
            // Five-minute wait: arg1 falls from 149, one step every 2 s.
            case 10:
                Log.i("倒计时5分钟", ""+msg.arg1);
                // If AppContext.timebool is set while more than 20 ticks remain (by about 258 s),
                // the wait gives way to the 30 s query delay; if it is set later, the wait runs to
                // 0 and the service stops.
                if(AppContext.timebool){
                    Log.i("指令发送成功倒计时30秒", "是否大于二十"+msg.arg1);
                    if(msg.arg1>20){
                        startTimer2(30, 30, 1000, 1000);
                    }
                }
                if (msg.arg1 == 0) {
                    Log.i("倒计时10", "请求失败，关闭服务"+msg.arg1);
                    StopService();
                }
                break;
            // Minute countdown from startTimer1: with initial 60, arg2 reaches 5 on tick 55, about
            // 54 minutes in, and the resend dialog opens; an initial of 6 or less opens it on the
            // first tick.
            case 60:
                count_down = msg.arg2;
                Log.i("倒计时60", ""+msg.arg2);
                if(msg.arg2 <= 5) {
                    stopTimer();
                    Log.i("倒计时60", "倒计时结束 提示用户是否重新发送指令");
                    startDlg("inquiry");
                }
                break;
            // arg1 falls from 29 each second; at 5, 25 s after start, the timers stop and the
            // XLIFE query goes out by GET, and timebool is cleared so a later wait needs it set
            // again.
            case 30:
                Log.i("查询倒计时30秒", "请求成功或设备上线"+msg.arg1);
                if (msg.arg1 == 5) {
                    Log.i("查询倒计时30秒","执行查询指令"+msg.arg1);
                    stopTimer();
                    m_scene = Scene.xlife_get;
                    httpWrap.cmdNew(m_szDevDid,
                            m_szDevProtocol,
                            para[4], cmd_code[0], m_szDevName, isonline, httpCallback,method[1],true);
                    AppContext.timebool = false;
                }
                break;
        }
    }

    //启动后获取广播传过来的值
    public void setServiceIntent(Intent intent) {
        Log.i("倒计时", "setServiceIntent: 更新参数");
        // Each field is overwritten only if its extra is present, so a partial update keeps
        // earlier values.
        if (intent == null || intent.getExtras() == null) {
            Log.i("倒计时", "参数为空");
            return;
        }
        //界面信息 正在app中显示的参数和 生成指令的参数
        if (intent.hasExtra("devDid")) m_szDevDid = intent.getStringExtra("devDid");
        if (intent.hasExtra("devName")) m_szDevName = intent.getStringExtra("devName");
        if (intent.hasExtra("cmdVersion")) m_cmdVersion = intent.getBooleanExtra("cmdVersion", false);
        if (intent.hasExtra("curSub")) this.curSub = intent.getIntExtra("curSub",0);
        // An activityName extra also starts a timer through initVat.
        if (intent.hasExtra("activityName")) initVat(activityName = intent.getStringExtra("activityName"));
    }

    //开启服务打开提醒用户是否重新发送指令框
    public void startDlg(String what) {
        Log.i("倒计时", "请求打开Dlg弹出框: " + (what.equals("answer") ? "提交成功" :
                "提示用户是否继续发送指令"));
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
        Intent intent = new Intent(this, AppUserShowDlg.class);
        Bundle bundle = new Bundle();
        // The dialog gets its caller and which text to show: answer after a successful send,
        // inquiry for the resend question.
        bundle.putString("activityName", "AppStandbyModeCountDownService");
        bundle.putString("editOneDlgTitle", what);
        bundle.putString("devName", m_szDevName);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    //转换成参数的String类型
    private String toArrayStr(String[] paras) {
        // Builds an object with escaped quotes whose keys val1, val2… follow array positions; null
        // entries are skipped but keep their number, e.g. {"a", null, "c"} gives
        // {\"val1\":\"a\",\"val3\":\"c\"} once the trailing comma is cut. A null array gives "".
        String arrStr = null;
        if (paras != null) {
            arrStr = "{";
            for (int i = 1; i <= paras.length; i++) {
                if (paras[i - 1] != null) {
                    arrStr += "\\\"val" + i + "\\\":";
                    arrStr += "\\\"" + paras[i - 1] + "\\\",";
                }
            }
            arrStr = arrStr.substring(0, arrStr.length() - 1) + "}";
        }
        return arrStr == null ? "" : arrStr;
    }

    //转换成参数的String类型适用于sendCmd
    private String toArrayStrAll(List<cmd_arr> list, String method){
        // Sized for the two commands built in the confirm branch.
        String[] cmdArr = new String[2];
        int i = 0;
        for (cmd_arr cmd : list){
            String par;
            // GET and DELETE strip the backslashes to give plain JSON, DELETE then URL-encodes it,
            // and POST keeps the escaped form.
            if ("GET".equals(method)||"DELETE".equals(method)){
                par = toArrayStr(cmd.getPar()).replaceAll("\\\\", "");
            }else{
                par = toArrayStr(cmd.getPar());
            }
            if ("DELETE".equals(method)){
                par= URLEncoder.encode(par);
            }
            // Stores the formatted parameter on the command, then takes its serialized form.
            cmd.setPar(par);
            cmdArr[i] = cmd.getCmdArr();
            i++;
        }
        return toArrayStrAll(cmdArr);
    }
    /**
     * Keeps the first entry, a comma and the last entry, so two commands a and b become [a,b].
     */
    private String toArrayStrAll(String[] cmdArr) {
        String arrStrAll = null;
        if (cmdArr != null) {
            arrStrAll = "[";
            for (int i = 0; i < cmdArr.length; i++) {
                if (i == 0) {
                    arrStrAll += cmdArr[i] + ",";
                } else if (i == cmdArr.length - 1) {
                    arrStrAll += cmdArr[i];
                }
            }
            arrStrAll += "]";
        }
        return arrStrAll == null ? "" : arrStrAll;
    }

    private void sendCmd(List<cmd_arr> list, String method,long t){
        // Sends both commands in one request with protocol 3 and online flag 0; the reply reaches
        // httpCallback, which checks m_scene.
        httpWrap.cmdNewAll(m_szDevDid,
                m_szDevProtocol,
                toArrayStrAll(list,method), m_szDevName, isonline, httpCallback,method, m_cmdVersion,t);
    }

    @Override
    public void onDestroy() {
        // Announced while the receiver is still registered; the timers then stop, so no new ticks
        // are posted.
        localBroadcastManager.sendBroadcast(new Intent(Service_closing));
        Log.i("倒计时", "onDestroy: 服务销毁 ");
        stopTimer();
        Destroy();
        super.onDestroy();
    }

    public void Destroy() {
        Log.i("倒计时", "Destroy: 广播已注销");
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(myReceiver);//解绑
        }
    }
    //写关闭服务的方法
    private void StopService(){
        // Clears the reported count, stops the timers and asks the system to stop this service,
        // which leads to onDestroy.
        count_down = 0;
        stopTimer();
        stopService(new Intent(getApplicationContext(), AppStandbyModeCountDownService.class));
    }
    private void initVat(String what){
        // AppMain goes straight to the 30 s query delay, AppMoreInfoTabOptStandbyMode first runs
        // the five-minute wait, and any other name starts nothing.
        switch (what){
            case "AppMain":
                startTimer2(30, 30,1000,1000);
                break;
            case "AppMoreInfoTabOptStandbyMode":
                startTimer(150, 10, 2000, 2000);
                break;
        }
    }
}
