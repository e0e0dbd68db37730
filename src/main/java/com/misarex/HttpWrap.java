/*
 * Builds and sends the app's HTTP requests to a device-tracking server. One shared instance holds
 * a base address, a session token and a table of endpoint URLs built from that base, and each
 * public method fills a shared parameter map and hands it to an HttpRequest. Every request method
 * first calls resetHttp, which clears the map and makes a fresh CallbackAnalytical bound to the
 * caller's MyCallback and the Type the reply should be parsed into; the method then adds its
 * parameters and sends. The private send overloads stamp the tag, token and platform marker, while
 * command-style calls put these by hand and go through sendCmd. setSvrBase and setSvrBaseSaler
 * fill two different URL layouts, so the layout must be chosen before the calls that rely on it.
 */
package com.misarex;

import android.util.Log;

import com.lorvetix.tracker.AppContext;
import com.google.gson.reflect.TypeToken;
import com.util.AllExDevice;
import com.util.Cmd;
import com.util.Dealer;
import com.util.Device;
import com.util.DeviceInfo;
import com.util.DeviceSaler;
import com.util.Filt;
import com.util.Group;
import com.util.MapCnf;
import com.util.Model;
import com.util.Monitor;
import com.util.MsgDetail;
import com.util.Order;
import com.util.OrderInfo;
import com.util.SoldFilt;
import com.util.SubuserMessage;
import com.util.Track;
import com.util.UserInfo;
import com.util.sharemap;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Callback;

/**
 * At most one instance exists through getInstance at any time; clearHttp drops it, and the next
 * getInstance builds a new one with an empty token and a new HttpRequest.
 */
public class HttpWrap {
    /**
     * Replaced on every resetHttp, so it always belongs to the most recently called request
     * method; the send paths pass it to HttpRequest as the reply handler.
     */
    private CallbackAnalytical callbackAnalytical;
    /**
     * Created in the constructor from the version argument and replaceable through setRequest; the
     * four-argument send skips the request entirely when this is null.
     */
    private HttpRequest request;
    /**
     * One map reused by every request method: resetHttp clears it first, so entries from one call
     * do not carry into the next. register and appconf replace it with the caller's own map.
     */
    private Map<String, Object> params;
    /**
     * Holds the bare base URL; the command methods append tcpcmd or udpcmd to it, and cmd sends to
     * it unchanged.
     */
    private String cmd;

    public final static String HTTP_ERRORCODE_SUCCESS = "0";

    /**
     * Session token, empty when there is none. send attaches it only when non-empty, while methods
     * that put it themselves send it even when it is empty.
     */
    private String token = "";
    /**
     * Read by setEmailParams and email as the lang parameter; msg turns it into en or cn.
     */
    private String lang = "zh-cn";

    public String getServerbase_address() {
        return serverbase_address;
    }

    /**
     * Last address applied through getInstance, compared there to decide whether to rebuild the
     * URL table. It records the argument, which can differ from the base actually used when
     * AppContext.svrBase is set.
     */
    private String serverbase_address = "";


    /**
     * Endpoint URLs, each the base plus a fixed path. subuser, subuser_edit, subuser_pwd, order,
     * orderDev, model, orderInfo, sales, orderUtime and filt are assigned only by setSvrBaseSaler,
     * and devcnf, carico, user_dealer and mapCnf only by setSvrBase, so a method using one of
     * these fields needs the matching setter to have run.
     */
    private String source,
            login,
            openLogin,
            devices,
            monitor,
            playback,
            updateName,
            movement,
            group,
            list,
            group_devices,
            deviceInfo,
            sim,
            userInfo,
            lastestObd,
            oneWeekObd,
            register,
            checkEmailExists,
            checkPhoneExists,
            password,
            lostPw,
            appconf,
            testcmd,
            msmvc,
            pvc,
            pvcshare,
            access,
            msg,
            pw,
            expire,
            news,
            urp,
            email,
            search,
            regck,
            share,
            register_share,
            subuser,
            subuser_edit,
            subuser_pwd,
            devcnf,
            webSocket,
            TrackSensor,
            carico,
            user_dealer,
            order,
            orderDev,
            model,
            orderInfo,
            sales,
            mapCnf,
            orderUtime,
            filt;
    public static final String HK_SERVER = "https://a-hk2.tracker.example/";
    public static final String HZ_SERVER = "https://a-hz2.tracker.example/";
    public static final String HZ_ADMIN_SERVER = "https://a-hz2-admin.tracker.example/";
    public static final String HK_ADMIN_SERVER = "https://a-hk2-admin.tracker.example/";
    public static final String HZ_SERVER_WEBSOCKET = "https://www.tracker.example";
    public static final String HK_SERVER_WEBSOCKET = "https://hk.tracker.example";
    public static final String HZ_MAPCNF = "http://www.tracker.example/";
    public static final String HZ_SERVER_WEBSOCKET_URL = "wss://www.tracker.example/wss";
    public static final String HK_SERVER_WEBSOCKET_URL = "wss://hk.tracker.example/wss";
    public static final String TEST = "http://203.0.113.10/";


    public static final String CMD_HEAD = "0&9&";

    /**
     * Shared instance: created lazily under the class lock in getInstance and set back to null by
     * clearHttp.
     */
    private static HttpWrap singleton;

    /**
     * Returns the shared instance, creating it on first use with a check both outside and inside
     * the class lock. The v and lang arguments only take effect at that first creation; later
     * calls ignore them. On later calls a different address rebuilds the URL table, except when
     * AppContext.power is 3 or 6, where the old table is kept. Example: created with address A,
     * then called with B while power is 1, setSvrBase(B) runs and serverbase_address becomes B.
     */
    public static HttpWrap getInstance(int v, String serverbase_address, String lang) {
        if (singleton == null) {
            synchronized (HttpWrap.class) {
                if (singleton == null) {
                    singleton = new HttpWrap(v, serverbase_address, lang);
                    // The address is stored here and again whenever the branch below re-points the
                    // URLs. So the comparison below is always against the last address applied.
                    singleton.serverbase_address = serverbase_address;
                }


            }

        } else if (!singleton.getServerbase_address().equals(serverbase_address) && AppContext.power != 3 &&
                AppContext.power != 6) {
            // Rebuilds with the regular layout only, so fields that only setSvrBaseSaler assigns
            // keep their earlier values.
            singleton.setSvrBase(serverbase_address);
            singleton.serverbase_address = serverbase_address;
        }
        return singleton;
    }

    /**
     * Drops the instance without calling cancel or logout on its HttpRequest; the next getInstance
     * creates a fresh one.
     */
    public static void clearHttp() {
        singleton = null;
    }

    /**
     * The request is created before any URL is needed, and setSvrBase fills the table with the
     * regular layout, so setSvrBaseSaler has to be called afterwards to switch to the other
     * layout.
     */
    private HttpWrap(int v, String serverBase_address, String language) {
        request = new HttpRequest(v);
        setSvrBase(serverBase_address);
        lang = language;
    }

    public String getToken() {
        return token;
    }

    /**
     * Methods copy the token into the map while building a request, so a new token affects only
     * requests built after this call.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public void setRequest(HttpRequest request) {
        this.request = request;
    }

    public void setCookieStore(String url, String cookie) {
        request.setCookieStore(url, cookie);
    }

    /**
     * Also called by source before it builds its own request.
     */
    public void logout() {
        request.logout();
    }

    public void cancel() {
        request.cancel();
    }

    /**
     * Builds the regular endpoint table. A non-null AppContext.svrBase overrides the argument, so
     * the table can point somewhere other than the address getInstance stores. Paths are appended
     * with no separator, so the base must end in a slash: a base B ending in / gives login as B
     * followed by auth/login.
     */
    public void setSvrBase(String base_url) {
        if (AppContext.svrBase != null) base_url = AppContext.svrBase;
        source = base_url + "source";
        login = base_url + "auth/login";
        openLogin = base_url + "binding";
        devices = base_url + "devices";
        monitor = base_url + "devices/status";
        playback = base_url + "devices/track";
        TrackSensor = base_url + "devices/track/sensor";
        updateName = base_url + "devices/dname";
        movement = base_url + "devices/movement";
        group = base_url + "group";
        list = base_url + "group/list";
        group_devices = base_url + "group/devices";
        // deviceInfo shares the group/devices path with group_devices; deviceInfo() appends a
        // slash and the device id to it.
        deviceInfo = base_url + "group/devices";
        sim = base_url + "devices/sim";
        userInfo = base_url + "users";
        // cmd keeps the bare base; command methods add tcpcmd or udpcmd themselves.
        cmd = base_url;
        lastestObd = base_url + "obd/now";
        oneWeekObd = base_url + "obd/oneweek";
        register = base_url + "auth/register";
        checkEmailExists = base_url + "users/states";
        checkPhoneExists = base_url + "user/p";
        password = base_url + "pw";
        lostPw = base_url + "pw/retrieve";
        appconf = base_url + "appconf";
        testcmd = base_url + "testcmd";
        msmvc = base_url + "msmvc";
        pvc = base_url + "pvc";
        pvcshare = base_url + "pvc/share";
        access = base_url + "access";
        msg = base_url + "msg";
        pw = base_url + "p/pw";
        expire = base_url + "all_expire_info";
        news = base_url + "news";
        urp = base_url + "urp";
        email = base_url + "email";
        search = base_url + "groups/devs/filt";
        regck = base_url + "regck";
        share = base_url + "devices/share";
        register_share = base_url + "auth/register/share";
        devcnf = base_url + "devices/cnf";
        webSocket = base_url + "bind1";
        carico = base_url + "devices/carico";
        user_dealer = base_url + "service";
        mapCnf = base_url + "mapCnf";
    }

    /**
     * Alternative endpoint table with the same svrBase override. It differs from setSvrBase in
     * monitor (devices/state), movement, group, list, group_devices, userInfo (user), password
     * (user/pw) and webSocket (bind), and it also fills the sub-user and order endpoints. It does
     * not touch devcnf, carico, user_dealer or mapCnf, which keep whatever setSvrBase last gave
     * them.
     */
    public void setSvrBaseSaler(String base_url) {
        if (AppContext.svrBase != null) base_url = AppContext.svrBase;
        source = base_url + "source";
        login = base_url + "auth/login";
        openLogin = base_url + "binding";
        devices = base_url + "devices";
        monitor = base_url + "devices/state";
        playback = base_url + "devices/track";
        TrackSensor = base_url + "devices/track/sensor";
        updateName = base_url + "devices/dname";
        movement = base_url + "devices/groups";
        group = base_url + "groups/list";
        list = base_url + "groups/list";
        group_devices = base_url + "groups/devs";
        deviceInfo = base_url + "group/devices";
        sim = base_url + "devices/sim";
        userInfo = base_url + "user";
        cmd = base_url;
        lastestObd = base_url + "obd/now";
        oneWeekObd = base_url + "obd/oneweek";
        register = base_url + "auth/register";
        checkEmailExists = base_url + "users/states";
        checkPhoneExists = base_url + "user/p";
        // password() looks for user in this URL to choose the newPw/oldPw field names instead of
        // npw/opw.
        password = base_url + "user/pw";
        lostPw = base_url + "pw/retrieve";
        appconf = base_url + "appconf";
        testcmd = base_url + "testcmd";
        msmvc = base_url + "msmvc";
        pvc = base_url + "pvc";
        pvcshare = base_url + "pvc/share";
        access = base_url + "access";
        msg = base_url + "msg";
        pw = base_url + "p/pw";
        expire = base_url + "all_expire_info";
        news = base_url + "news";
        urp = base_url + "urp";
        email = base_url + "email";
        search = base_url + "groups/devs/filt";
        regck = base_url + "regck";
        share = base_url + "devices/share";
        register_share = base_url + "auth/register/share";
        subuser = base_url + "subuser/list";
        subuser_edit = base_url + "subuser";
        webSocket = base_url + "bind";
        // subuser_pwd uses the plain pw path, which in this layout is separate from password.
        subuser_pwd = base_url + "pw";
        order = base_url + "order/list";
        orderDev = base_url + "order";
        model = base_url + "devices/model";
        orderInfo = base_url + "order/info";
        sales = base_url + "sales";
        orderUtime = base_url + "order/utime";
        filt = base_url + "order/filt";
    }

    /**
     * Must run before a request method puts its parameters. It clears the shared map, creating it
     * on first use, and replaces callbackAnalytical so that the reply of the coming call reaches
     * myCallback and is parsed as type. A null type is handed to resetParams unchanged.
     */
    private void resetHttp(MyCallback myCallback, Type type) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.clear();
        callbackAnalytical = new CallbackAnalytical();
        callbackAnalytical.resetParams(myCallback, type);
    }

    /**
     * 日志用参数副本（不含 token）
     */
    private Map<String, Object> paramsForLog() {
        // Works on a copy so that removing token does not strip it from the map about to be sent.
        // Only the token key is removed; pw and other values stay in the logged copy.
        Map<String, Object> copy = new HashMap<>(params);
        copy.remove("token");
        return copy;
    }

    /**
     * Common path for most methods. It does nothing when request is null, makes a map when params
     * is null, then writes TAG, token (only if non-empty) and f into the map before passing it
     * with the current callbackAnalytical to the request. It writes into the map it is given,
     * which is usually the shared params.
     */
    private void send(String url, Map<String, Object> params, String method, String tag) {
        if (request != null) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("TAG", tag);

            if (token != null && !"".equals(token)) {
                params.put("token", token);
            }
            params.put("f", "android");
            request.send(url, params, callbackAnalytical, method);
        }

    }

    /**
     * Sends only the URL and the callback: no TAG, token or f is added, and request is not checked
     * for null.
     */
    private void send(String url) {
        request.send(url, callbackAnalytical);
    }

    /**
     * The three-argument form defaults to POST; the URL-and-tag form below defaults to GET with no
     * parameters of its own.
     */
    private void send(String url, Map<String, Object> params, String tag) {
        send(url, params, "POST", tag);
    }

    private void send(String url, String tag) {
        send(url, null, "GET", tag);
    }

    private void sendGet(String url, Map<String, Object> params, String tag) {
        send(url, params, "GET", tag);
    }

    /**
     * Calls logout on the request before resetting, then sends cid and type by GET; the reply is
     * left untyped because the Type is null.
     */
    public void source(MyCallback myCallback, String cid) {
        logout();
        resetHttp(myCallback, null);
        params.put("cid", cid);
        params.put("type", "android");
        send(source, params, "GET", "source");
    }

    /**
     * Parameterless GET to a fixed URL rather than the configured base, tagged test and parsed as
     * HttpResult<String>.
     */
    public void login(MyCallback myCallback) {
        resetHttp(myCallback, new TypeToken<HttpResult<String>>() {
        }.getType());
        send("https://a-hz2.tracker.example/app", "test");
    }

    /**
     * With a non-empty open_id the request goes through sendCmd with TAG set by hand, so no token
     * or f is added; otherwise uid and pw are posted through send. A null open_id also takes the
     * open branch, since "".equals(null) is false.
     */
    public void login(String name, String password, String open_id, MyCallback myCallback) {

        resetHttp(myCallback, null);
        params.put("platform", "android");
        params.put("sid", AppContext.sid);
        if (!"".equals(open_id)) {
            params.put("open", open_id);
            params.put("TAG", "login");
            request.sendCmd(login, params, callbackAnalytical, "POST");
        } else {
            params.put("uid", name);
            params.put("pw", password);
            send(login, params, "login");
        }
    }

    /**
     * Same parameters, endpoint and branching as login; only the method name differs.
     */
    public void HK_login(String name, String password, String open_id, MyCallback myCallback) {

        resetHttp(myCallback, null);
        params.put("platform", "android");
        params.put("sid", AppContext.sid);
        if (!"".equals(open_id)) {
            params.put("open", open_id);
            params.put("TAG", "login");
            request.sendCmd(login, params, callbackAnalytical, "POST");
        } else {
            params.put("uid", name);
            params.put("pw", password);
            send(login, params, "login");
        }
    }


    /**
     * Posts an account-binding request to openLogin. opentype is fixed to Q, and unlike login no
     * sid is sent.
     */
    public void open_login(String uid, String openid, String pw, String pic, String name, MyCallback myCallback) {
        resetHttp(myCallback, null);
        params.put("uid", uid);
        params.put("openid", openid);
        params.put("pw", pw);
        params.put("pic", pic);
        params.put("name", name);
        params.put("opentype", "Q");
        params.put("platform", "android");
        send(openLogin, params, "open_login");
    }

    /**
     * Reply parsed as HttpResult<Monitor> and tagged monitor.
     */
    public void monitor(String did, MyCallback myCallback) {
        resetHttp(myCallback, new TypeToken<HttpResult<Monitor>>() {
        }.getType());
        params.put("did", did);
        send(monitor, params, "GET", "monitor");
    }

    /**
     * Leaves the reply untyped and takes the tag from the caller; the two-argument overload below
     * parses as Monitor and tags cmdSet.
     */
    public void Adminmonitor(String did, MyCallback myCallback, String tag) {
        resetHttp(myCallback, null);
        params.put("did", did);
        send(monitor, params, "GET", tag);
    }

    public void Adminmonitor(String did, MyCallback myCallback) {
        resetHttp(myCallback, new TypeToken<HttpResult<Monitor>>() {
        }.getType());
        params.put("did", did);
        send(monitor, params, "GET", "cmdSet");
    }


    //playback  Track 查询状态数据
    public void playback(String did, String st, String et, MyCallback myCallback, String tag) {
        // st and et are passed through as given; the reply is untyped and the caller chooses the
        // tag.
        resetHttp(myCallback, null);
        params.put("did", did);
        params.put("st", st);
        params.put("et", et);
        send(playback, params, "GET", tag);
    }

    /**
     * 查询所有分组
     *
     * @param myCallback
     */
    public void list(MyCallback myCallback) {
        // GET with only the fields send adds; the reply is parsed as a list of Group.
        resetHttp(myCallback, new TypeToken<HttpResult<List<Group>>>() {
        }.getType());
        send(list, "list");
    }

    /**
     * 查询分组设备
     *
     * @param gname
     * @param myCallback
     */
    public void devices(String gname, MyCallback myCallback) {
        // Passing 0, 0 selects the unpaged branch of the four-argument overload.
        devices(gname, myCallback, 0, 0);
    }

    public void add_devices(String gname, MyCallback myCallback) {
        add_devices(gname, myCallback, 0, 0);
    }

    /**
     * @param gname
     * @param myCallback
     * @param pagetotal  sent as page
     * @param page       sent as pagenum; 0 requests the unpaged list
     */
    public void devices(String gname, MyCallback myCallback, int pagetotal, int page) {
        // page picks both the parameters and the reply type: non-zero sends page and pagenum and
        // parses DeviceSaler, zero sends neither and parses a plain List<Device>. pagetotal goes
        // out as page and page as pagenum, so devices(g, cb, 20, 2) sends page=20 and pagenum=2,
        // both as strings.
        if (page != 0) {
            resetHttp(myCallback, new TypeToken<HttpResult<DeviceSaler>>() {
            }.getType());
            params.put("page", "" + pagetotal);
            params.put("pagenum", "" + page);
        } else {
            resetHttp(myCallback, new TypeToken<HttpResult<List<Device>>>() {
            }.getType());
        }
        // gname is URL-encoded here before HttpRequest sees it, so a space becomes a plus sign: My
        // Cars is sent as My+Cars.
        params.put("gname", URLEncoder.encode(gname));
        send(group_devices, params, "GET", "devices");
    }

    /**
     * Same request as devices; the only difference is the add_devices tag the callback receives.
     */
    public void add_devices(String gname, MyCallback myCallback, int pagetotal, int page) {
        if (page != 0) {
            resetHttp(myCallback, new TypeToken<HttpResult<DeviceSaler>>() {
            }.getType());
            params.put("page", "" + pagetotal);
            params.put("pagenum", "" + page);
        } else {
            resetHttp(myCallback, new TypeToken<HttpResult<List<Device>>>() {
            }.getType());
        }
        params.put("gname", URLEncoder.encode(gname));
        send(group_devices, params, "GET", "add_devices");
    }

    /**
     * 查询设备信息
     *
     * @param did
     * @param myCallback
     */
    public void deviceInfo(String did, MyCallback myCallback) {
        resetHttp(myCallback, new TypeToken<HttpResult<DeviceInfo>>() {
        }.getType());
        // The device id becomes a path segment after group/devices and is not encoded; send adds
        // TAG, token and f as GET parameters.
        send(deviceInfo + "/" + did, "deviceInfo");
    }

    /**
     * Same request as deviceInfo apart from the log line and the add_deviceInfo tag.
     */
    public void add_deviceInfo(String did, MyCallback myCallback) {
        Log.i("login？？", "add_deviceInfo: ");
        resetHttp(myCallback, new TypeToken<HttpResult<DeviceInfo>>() {
        }.getType());
        send(deviceInfo + "/" + did, "add_deviceInfo");
    }

    /**
     * 修改设备备注
     *
     * @param did
     * @param tel
     * @param myCallback
     */
    public void sim(String did, String tel, MyCallback myCallback) {
        // Sent as PUT; rmk is the literal rmk in every call from here.
        resetHttp(myCallback, null);
        params.put("did", did);
        params.put("tel", tel);
        params.put("rmk", "rmk");
        send(sim, params, "PUT", "sim");
    }

    /**
     * 搜索设备
     *
     * @param key        搜索条件
     * @param value      搜索内容
     * @param myCallback
     */
    public void search(String key, String value, MyCallback myCallback) {
        // Only a did search is parsed as DeviceInfo; any other key gives an untyped reply. key
        // itself becomes the parameter name, and value is URL-encoded.
        if ("did".equals(key)) {
            resetHttp(myCallback, new TypeToken<HttpResult<DeviceInfo>>() {
            }.getType());
        } else {
            resetHttp(myCallback, null);
        }
        params.put(key, URLEncoder.encode(value));
        send(devices, params, "GET", "search");
    }

    /**
     * 添加设备
     *
     * @param imei
     * @param key
     * @param gname
     * @param myCallback
     */
    public void addDevice(String imei, String key, String gname, MyCallback myCallback) {
        // Posts to the devices URL; gname is added only when it is non-null and non-empty.
        resetHttp(myCallback, null);
        params.put("imei", imei);
        params.put("key", key);
        if (gname != null && !gname.equals(""))
            params.put("gname", gname);
        send(devices, params, "POST", "addDevice");
    }


    /**
     * 设备重命名
     *
     * @param did
     * @param name
     * @param myCallback
     */
    public void updateName(String did, String name, MyCallback myCallback) {
        resetHttp(myCallback, new TypeToken<HttpResult<String>>() {
        }.getType());
        params.put("did", did);
        params.put("name", name);
        send(updateName, params, "PUT", "updateName");
    }

    /**
     * 设备移到分组
     *
     * @param did
     * @param gname
     * @param myCallback
     */
    public void movement(String did, String gname, MyCallback myCallback) {
        // token is put here and again by send when non-empty, so an empty token is still sent as
        // an empty value. The request is a POST; dealer_movement sends the same map as PUT.
        resetHttp(myCallback, null);
        params.put("did", did);
        params.put("gname", gname);
        params.put("token", token);
        send(movement, params, "movement");
    }

    /**
     * 设备移到分组
     *
     * @param did
     * @param gname
     * @param myCallback
     */
    public void dealer_movement(String did, String gname, MyCallback myCallback) {
        resetHttp(myCallback, null);
        params.put("did", did);
        params.put("gname", gname);
        params.put("token", token);
        send(movement, params, "PUT", "movement");
    }

    /**
     * 分组管理
     *
     * @param gname      新名称
     * @param ogname     旧名称
     * @param myCallback
     * @param method     POST(添加分组) PUT（修改名称） DELETE(删除分组)
     */
    public void group(String gname, String ogname, MyCallback myCallback, String method) {
        // One URL serves add, rename and delete, chosen by method; ogname is included only when
        // non-null, which the three-argument overload never passes.
        resetHttp(myCallback, null);
        params.put("gname", gname);
        if (ogname != null)
            params.put("ogname", ogname);
        send(group, params, method, "group");
    }

    public void group(String gname, MyCallback myCallback, String method) {
        group(gname, null, myCallback, method);
    }

    /**
     * 获取用户信息
     *
     * @param myCallback
     */
    public void userInfo(MyCallback myCallback) {
        // userInfo resolves to users or user depending on which layout set the URLs.
        resetHttp(myCallback, new TypeToken<HttpResult<UserInfo>>() {
        }.getType());
        send(userInfo, "userInfo");
    }

    /**
     * 修改用户信息
     *
     * @param phone
     * @param nick
     * @param utype
     * @param myCallback
     */
    public void updateUserInfo(String phone, String nick, String utype, MyCallback myCallback) {
        // The reply is parsed as plain String. utype 3 sends phone, uname and an empty address;
        // any other value, including null, sends tel and nick.
        resetHttp(myCallback, String.class);
        if ("3".equals(utype)) {
            params.put("phone", phone);
            params.put("uname", nick);
            params.put("address", "");
        } else {
            params.put("tel", phone);
            params.put("nick", nick);
        }
        send(userInfo, params, "PUT", "userInfo");
    }

    /**
     * 发送 tcp命令
     *
     * @param did
     * @param type
     * @param par
     * @param cmd_num
     * @param dname
     * @param online
     * @param myCallback
     * @param method
     */
    public void cmdNew(String did, String type, String par, String cmd_num, String dname, String online, MyCallback myCallback, String method, boolean udp) {
        // custom_data is the device id for GET and the current time in milliseconds for any other
        // method, and the same value also goes out as time. dname is left raw for POST and
        // URL-encoded for every other method.
        resetHttp(myCallback, new TypeToken<HttpResult<String>>() {
        }.getType());
        String custom_data = "";
        if ("GET".equals(method))
            custom_data = did;
        else
            custom_data = "" + System.currentTimeMillis();
        params.put("did", did);
        params.put("dname", "POST".equals(method) ? dname : URLEncoder.encode(dname));
        params.put("online", online);
        params.put("decode", "1");
        params.put("time", custom_data);
        // An empty par is left out; a null par is put as a null value, since "".equals(null) is
        // false.
        if (!"".equals(par))
            params.put("par", par);
        params.put("cmd_num", cmd_num);
        params.put("type", type);
        params.put("custom_data", custom_data);
        params.put("platform", "android");
        // w2res=wss is sent for every cmd_num except the string 38.
        if (!"38".equals(cmd_num))
            params.put("w2res", "wss");
        // Token and TAG are set here because the dispatch below calls the request directly rather
        // than through send, so f is not added to command requests.
        params.put("token", token);
        params.put("TAG", "cmdNew");
        Log.i("http_log", "请求参数 =：" + paramsForLog());
        // udp switches the path from tcpcmd to udpcmd on the same base.
        String u = cmd + "tcpcmd";
        if (udp) {
            u = cmd + "udpcmd";
        }
        // GET and DELETE go through request.send; POST, PUT and any other method go through
        // sendCmd.
        if ("GET".equals(method) || "DELETE".equals(method))
            request.send(u, params, callbackAnalytical, method);
        else
            request.sendCmd(u, params, callbackAnalytical, method);
    }

    /**
     * Same request as the overload above, plus an mType parameter.
     */
    public void cmdNew(String did, String type, String mType, String par, String cmd_num, String dname, String online, MyCallback myCallback, String method, boolean udp) {
        resetHttp(myCallback, new TypeToken<HttpResult<String>>() {
        }.getType());
        String custom_data = "";
        if ("GET".equals(method))
            custom_data = did;
        else
            custom_data = "" + System.currentTimeMillis();
        params.put("did", did);
        params.put("dname", "POST".equals(method) ? dname : URLEncoder.encode(dname));
        params.put("online", online);
        params.put("decode", "1");
        params.put("time", custom_data);
        if (!"".equals(par))
            params.put("par", par);
        params.put("cmd_num", cmd_num);
        params.put("type", type);
        params.put("mType", mType);
        params.put("custom_data", custom_data);
        params.put("platform", "android");
        if (!"38".equals(cmd_num))
            params.put("w2res", "wss");
        params.put("token", token);
        params.put("TAG", "cmdNew");
        Log.i("http_log", "请求参数 =：" + paramsForLog());
        String u = cmd + "tcpcmd";
        if (udp) {
            u = cmd + "udpcmd";
        }
        if ("GET".equals(method) || "DELETE".equals(method))
            request.send(u, params, callbackAnalytical, method);
        else
            request.sendCmd(u, params, callbackAnalytical, method);
    }

    /**
     * Uses the caller's custom_data when it is non-empty; unlike the other cmdNew overloads it
     * sends w2res whatever cmd_num is.
     */
    public void cmdNew(String did, String type, String par, String cmd_num, String dname, String online, MyCallback myCallback, String method, boolean udp, String custom_data) {
        resetHttp(myCallback, new TypeToken<HttpResult<String>>() {
        }.getType());
        // The else pairs with the inner if, so the fallback runs only for a null or empty
        // custom_data. Example: null with PUT gives the current time in milliseconds, null with
        // GET gives did, and abc with PUT keeps abc.
        if (custom_data == null || custom_data.equals(""))
            if ("GET".equals(method))
                custom_data = did;
            else
                custom_data = "" + System.currentTimeMillis();
        params.put("did", did);
        params.put("dname", "POST".equals(method) ? dname : URLEncoder.encode(dname));
        params.put("online", online);
        params.put("decode", "1");
        params.put("time", custom_data);
        if (!"".equals(par))
            params.put("par", par);
        params.put("cmd_num", cmd_num);
        params.put("type", type);
        params.put("custom_data", custom_data);
        params.put("platform", "android");
        params.put("w2res", "wss");
        params.put("token", token);
        params.put("TAG", "cmdNew");
        Log.i("http_log", "请求参数 =：" + paramsForLog());
        String u = cmd + "tcpcmd";
        if (udp) {
            u = cmd + "udpcmd";
        }
        if ("GET".equals(method) || "DELETE".equals(method))
            request.send(u, params, callbackAnalytical, method);
        else
            request.sendCmd(u, params, callbackAnalytical, method);
    }


    /**
     * Batched form: cmd_arr carries the commands, cmd_num and version are both 1, and custom_data
     * is the caller's time as a string. Neither time nor par is sent.
     */
    public void cmdNewAll(String did, String type, String cmd_arr, String dname, String online, MyCallback myCallback, String method, boolean udp, long time) {
        resetHttp(myCallback, new TypeToken<HttpResult<String>>() {
        }.getType());

        params.put("did", did);
        params.put("dname", "POST".equals(method) ? dname : URLEncoder.encode(dname));
        params.put("online", online);
        params.put("cmd_arr", cmd_arr);
        params.put("version", "1");
        params.put("custom_data", time + "");
        params.put("w2res", "wss");
        params.put("type", type);
        params.put("cmd_num", "1");
        params.put("platform", "android");
        params.put("token", token);
        params.put("TAG", "cmdNew");
        Log.i("http_log", "请求参数 =：" + paramsForLog());
        String u = cmd + "tcpcmd";
        if (udp) {
            u = cmd + "udpcmd";
        }
        if ("GET".equals(method) || "DELETE".equals(method))
            request.send(u, params, callbackAnalytical, method);
        else
            request.sendCmd(u, params, callbackAnalytical, method);
    }

    public void cmdNewAll(String did, String type, String cmd_arr, String dname, String online, MyCallback myCallback, String method, boolean udp, String tag) {
        resetHttp(myCallback, new TypeToken<HttpResult<String>>() {
        }.getType());

        params.put("did", did);
        params.put("dname", "POST".equals(method) ? dname : URLEncoder.encode(dname));
        params.put("online", online);
        params.put("cmd_arr", cmd_arr);
        params.put("version", "1");
        // Here custom_data is the current time as a Long object rather than a string, and the TAG
        // comes from the caller instead of being cmdNew.
        params.put("custom_data", System.currentTimeMillis());
        params.put("w2res", "wss");
        params.put("type", type);
        params.put("cmd_num", "1");
        params.put("platform", "android");
        params.put("token", token);
        params.put("TAG", tag);
        Log.i("http_log", "请求参数 =：" + paramsForLog());
        String u = cmd + "tcpcmd";
        if (udp) {
            u = cmd + "udpcmd";
        }
        if ("GET".equals(method) || "DELETE".equals(method))
            request.send(u, params, callbackAnalytical, method);
        else
            request.sendCmd(u, params, callbackAnalytical, method);
    }


    /**
     * 设置设备
     * par cmd 0&9&GPS&4 不用传这个参数
     * cmd_method SMS GPRS
     * op_method SET GET
     *
     * @param did
     * @param type
     * @param par
     * @param cmd_method
     * @param op_method
     * @param myCallback
     * @param back
     */
    public void cmd(String did, String type, String par, String cmd_method, String op_method, MyCallback myCallback, boolean back) {
        // back chooses the parse type: true gives HttpResult<String>, false gives HttpResult<Cmd>.
        // The URL is the bare base, with no path added.
        if (back)
            resetHttp(myCallback, new TypeToken<HttpResult<String>>() {
            }.getType());
        else
            resetHttp(myCallback, new TypeToken<HttpResult<Cmd>>() {
            }.getType());
        params.put("did", did);
        params.put("type", type);
        if (!"".equals(par))
            params.put("par", par);
        //http 发送命令过去
        params.put("cmd_method", cmd_method);
        params.put("op_method", op_method);
        send(cmd, params, "GET", "cmd");
    }

    /**
     * 发送cmd接口
     *
     * @param did
     * @param type
     * @param cmd_num
     * @param online
     * @param par
     * @param myCallback
     */
    public void testcmd(String did, String type, String cmd_num, String online, String par, MyCallback myCallback, String method, String tag, boolean isCbr) {
        // isCbr sets decode to 0 when true and 1 when false; the log line runs after the send call
        // returns.
        testcmd(did, type, cmd_num, online, par, myCallback, method, isCbr ? "0" : "1", tag, isCbr);
        Log.i("testcmd:", "testcmd:" + par);
    }

    /**
     * isCbr is unboxed, so it must be non-null. When true the reply is parsed as a list of
     * strings, otherwise it is untyped. online and par are left out when empty.
     */
    public void testcmd(String did, String type, String cmd_num, String online, String par, MyCallback myCallback, String method, String decode, String tag, Boolean isCbr) {
        resetHttp(myCallback, isCbr ? new TypeToken<HttpResult<List<String>>>() {
        }.getType() : null);
        params.put("did", did);
        params.put("type", type);
        params.put("cmd_num", cmd_num);
        params.put("w2res", "wss");
        params.put("platform", "android");
        params.put("decode", decode);
        if (!"".equals(online))
            params.put("online", online);
        if (!"".equals(par))
            params.put("par", par);
        // GET goes through send, which adds TAG, token if non-empty, and f; any other method puts
        // token and TAG here and uses sendCmd, without f.
        if ("GET".equals(method))
            send(testcmd, params, "GET", tag);
        else {
            params.put("token", token);
            params.put("TAG", tag);
            request.sendCmd(testcmd, params, callbackAnalytical, method);
        }
    }

    /**
     * obd 最新状态 http
     *
     * @param did
     * @param type
     * @param myCallback
     */
    public void lastestObd(String did, String type, MyCallback myCallback) {
        // type goes out as dtp, with decode fixed to 0.
        resetHttp(myCallback, null);
        params.put("did", did);
        params.put("dtp", type);
        params.put("decode", "0");
        send(lastestObd, params, "GET", "lastestObd");
    }

    public void oneWeekObd(String st, String et, String did, MyCallback myCallback) {
        resetHttp(myCallback, null);
        params.put("st", st);
        params.put("et", et);
        params.put("did", did);
        send(oneWeekObd, params, "GET", "oneWeekObd");
    }

    /**
     * Writes into whatever map params currently is, so it has to run after the caller has set up
     * params for its request.
     */
    private void setEmailParams() {
        params.put("lang", lang);
        params.put("host", "exampleco");
    }

    /**
     * * 用户注册
     *
     * @param uid
     * @param pw         非必填
     * @param name       非必填
     * @param phone      非必填
     * @param imei       非必填
     * @param key        非必填
     * @param myCallback
     * @param flag       share 注册
     */
    public void register(String uid, String pw, String name, String phone, String imei, String key, MyCallback myCallback, String flag) {
        // Packs the fields into a fresh map and delegates; null fields are put as null values.
        Map<String, Object> m = new HashMap<>();
        m.put("uid", uid);
        m.put("pw", pw);
        m.put("uname", name);
        m.put("tel", phone);
        m.put("imei", imei);
        m.put("key", key);
        register(m, myCallback, flag);
    }

    /**
     * 用户注册
     *
     * @param params     非必填
     * @param myCallback
     * @param flag       1 表示共享注册
     */
    public void register(Map<String, Object> params, MyCallback myCallback, String flag) {
        // resetHttp clears the old shared map, then the caller's map becomes params, so opentype,
        // platform, lang, host and later TAG, token and f are written into the caller's own map,
        // which must be mutable. flag must be non-null: 1 selects register_share, anything else
        // register.
        resetHttp(myCallback, null);
        params.put("opentype", "Q");
        params.put("platform", "android");
        this.params = params;
        setEmailParams();
        send(flag.equals("1") ? register_share : register, params, "POST", "register");
    }

    /**
     * 重复注册检测
     *
     * @param p          uid 用户名 ， pv 手机号
     * @param type       0 uid  1 pv
     * @param myCallback
     */
    public void checkUserExists(String p, int type, MyCallback myCallback) {
        // type 0 checks a user id by GET with the id URL-encoded; every other value posts the
        // phone number with a fixed z.
        resetHttp(myCallback, null);
        if (type == 0) {
            params.put("uid", URLEncoder.encode(p));
            send(checkEmailExists, params, "GET", "checkEmailExists");
        } else {
            params.put("z", "86");
            params.put("p", p);
            send(checkPhoneExists, params, "POST", "checkPhoneExists");
        }
    }

    /**
     * 修改密码
     *
     * @param npw        新密码 user/pw 字段 newPw， p/pw 字段 npw
     * @param opw        旧密码 user/pw 字段 oldPw， p/pw 字段 opw
     * @param myCallback
     */
    public void password(String npw, String opw, MyCallback myCallback) {
        resetHttp(myCallback, null);
        // Field names follow the layout: after setSvrBaseSaler the URL ends in user/pw and
        // newPw/oldPw are sent; after setSvrBase it ends in pw and npw/opw are sent. A base
        // address that itself contains user would also select newPw/oldPw.
        if (password.contains("user")) {
            params.put("newPw", npw);
            params.put("oldPw", opw);
        } else {
            params.put("npw", npw);
            params.put("opw", opw);
        }
        send(password, params, "PUT", "password");
    }

    /**
     * 找回密码方式
     *
     * @param uid        交互对象
     * @param myCallback
     */
    public void lostPw(String uid, MyCallback myCallback) {
        // Sent as PUT with test=1 plus the lang and host that setEmailParams adds.
        resetHttp(myCallback, null);
        params.put("uid", uid);
        params.put("test", "1");
        setEmailParams();
        send(lostPw, params, "PUT", "lostPw");
    }

    /**
     * http 版本检查
     *
     * @param type       更新类型
     * @param par        版本号
     * @param myCallback
     * @param params
     */
    public void appconf(String type, String par, MyCallback myCallback, Map<String, Object> params) {
        // Defaults lang to cn and method to GET.
        appconf(type, par, myCallback, params, "cn", "GET");
    }

    /**
     * The caller's map replaces params and receives type, par and lang, so it must be non-null and
     * mutable. par doubles as the TAG, so the callback receives the version value as its tag.
     */
    public void appconf(String type, String par, MyCallback myCallback, Map<String, Object> params, String lang, String method) {
        resetHttp(myCallback, null);
        this.params = params;
        this.params.put("type", type);
        this.params.put("par", par);
        this.params.put("lang", lang);
        send(appconf, this.params, method, par);
    }

    /**
     * google地图逆编译地址解析
     *
     * @param lat        经度
     * @param lng        纬度
     * @param format     地址解析格式，目前只支持json
     * @param myCallback
     */
    public void googleReverseGeocode(String lat, String lng, String format, MyCallback myCallback) {
        // Builds a Google geocoding URL by string concatenation; lat and lng are not encoded and
        // the language comes from the device's default locale. request.send is called directly
        // with null params, so no TAG, token or f is attached.
        resetHttp(myCallback, null);
        String url = "http://maps.google.com/maps/api/geocode/"
                + format
                + "?latlng="
                + lat
                + ","
                + lng
                + "&language="
                + Locale.getDefault().getLanguage()
                + "&sensor=false";
        request.send(url, null, callbackAnalytical, "GET");
    }

    /**
     * 图形验证码取图
     *
     * @param callback
     */
    public void imgLoader(Callback callback) {
        // Skips resetHttp and CallbackAnalytical: the raw OkHttp Callback receives the response,
        // and the current params and callbackAnalytical are left as they were.
        request.send(msmvc, null, callback, "GET");
    }


    /**
     * 检测图形验证码
     *
     * @param k          验证码
     * @param imei
     * @param data       图片数据
     * @param myCallback
     */
    public void checkMsmvc(String k, String imei, String data, MyCallback myCallback) {
        // Posts k as v, plus imei and data as code.
        resetHttp(myCallback, null);
        params.put("v", k);
        params.put("imei", imei);
        params.put("code", data);
        send(msmvc, params, "checkMsmvc");
    }

    /**
     * 手机验证码
     *
     * @param v          手机号
     * @param d          图片数据
     * @param imei
     * @param k          验证码
     * @param myCallback
     */
    public void pvc(String v, String d, String imei, String k, MyCallback myCallback) {
        // GET to pvc with fixed z and h values; d goes out as p and k as code.
        resetHttp(myCallback, null);
        params.put("v", v);
        params.put("p", d);
        params.put("imei", imei);
        params.put("code", k);
        params.put("z", "86");
        params.put("h", "exampleco");
        send(pvc, params, "GET", "pvc");
    }

    /**
     * 检测手机验证码
     *
     * @param pv         手机号
     * @param p          验证码
     * @param v          图形验证码
     * @param myCallback
     */
    public void pvc(String pv, String p, String v, MyCallback myCallback) {
        // Posts to the same pvc URL as the GET overload; the callback tells the two apart by the
        // pvc_velidate tag.
        resetHttp(myCallback, null);
        params.put("pv", pv);
        params.put("p", p);
        params.put("v", v);
        send(pvc, params, "pvc_velidate");
    }


    /**
     * * 手机用户注册
     *
     * @param p          手机号
     * @param pw         注册密码
     * @param imei
     * @param k          验证码
     * @param v          图片验证码key
     * @param pv         手机验证码key
     * @param myCallback
     * @param flag       1 表示共享注册
     */
    public void pvc(String p, String pw, String imei, String k, String v, String pv, MyCallback myCallback, String flag) {
        // Sent as PUT. flag 1 selects pvcshare and anything else pvc; flag must be non-null.
        resetHttp(myCallback, null);

        params.put("p", p);
        params.put("pw", pw);
        params.put("imei", imei);
        params.put("code", k);
        params.put("v", v);
        params.put("pv", pv);
        params.put("z", "86");
        send(flag.equals("1") ? pvcshare : pvc, params, "PUT", "pvc_register");
    }

    /**
     * 获取同目录下是否有其它的方式访问该系统
     *
     * @param p          交互对象
     * @param myCallback
     */
    public void access(String p, MyCallback myCallback) {
        // Only u varies; host, lang, bakurl and p are fixed, and lang here does not follow the
        // instance's lang field.
        resetHttp(myCallback, null);
        params.put("u", p);
        params.put("host", "tracker");
        params.put("lang", "zh-cn");
        params.put("bakurl", "http://www.tracker.example");
        params.put("p", "3");
        send(access, params, "GET", "access");
    }

    /**
     * get msgVer
     *
     * @param callback
     * @param Cver
     * @param host
     */
    public void msg(MyCallback callback, String Cver, String host) {
        // lang en is passed through and every other value, including the default zh-cn, becomes
        // cn.
        resetHttp(callback, new TypeToken<HttpResult<List<MsgDetail>>>() {
        }.getType());
        params.put("ver", Cver);
        params.put("host", host);
        params.put("lang", "en".equals(lang) ? lang : "cn");
        params.put("ulevel", "all");
        params.put("platform", "android");
        send(msg, params, "GET", "msg_http");
    }

    /**
     * get 取回已设密码 p/pw
     *
     * @param p
     * @param v
     * @param myCallback
     */
    public void pw_get(String p, String v, MyCallback myCallback) {
        // GET with p sent as pid.
        resetHttp(myCallback, null);
        params.put("pid", p);
        params.put("v", v);
        send(pw, params, "GET", "pw_get");
    }

    /**
     * post 手机或邮件设置密码 p/pw
     *
     * @param p
     * @param pv
     * @param v
     * @param myCallback
     */
    public void pw_post(String p, String pv, String v, MyCallback myCallback) {
        // Posted with p as pid and a fixed z.
        resetHttp(myCallback, null);
        params.put("pid", p);
        params.put("pv", pv);
        params.put("v", v);
        params.put("z", "86");
        send(pw, params, "pw_post");
    }

    /**
     * put 改变已设密码 p/pw
     *
     * @param p
     * @param pv string
     * @param v
     * @param pw string
     * @param myCallback
     */
    public void pw_put(String p, String pv, String v, String pw, MyCallback myCallback) {
        // The parameter pw hides the field, so the URL is read through this.pw and the new
        // password goes out under the key p.
        resetHttp(myCallback, null);
        params.put("pid", p);
        params.put("pv", pv);
        params.put("v", v);
        params.put("p", pw);
        params.put("z", "86");
        send(this.pw, params, "PUT", "pw_put");
    }

    /**
     * get all_expire_info
     *
     * @param myCallback
     */
    public void expire(MyCallback myCallback) {
        // Parameterless GET; the reply is parsed as AllExDevice.
        resetHttp(myCallback, new TypeToken<HttpResult<AllExDevice>>() {
        }.getType());
        send(expire, "expire");
    }

    /**
     * get news
     *
     * @param myCallback
     */
    public void news(MyCallback myCallback) {
        // msgtype and param are fixed; token is put here and again by send when non-empty.
        resetHttp(myCallback, null);
        params.put("msgtype", "expire");
        params.put("param", "unread");
        params.put("token", token);
        sendGet(news, params, "news_http");
    }

    /**
     * get urp
     *
     * @param lat        经度
     * @param lon        纬度
     * @param id         lbs 序列号
     * @param m          lbs 更新用
     * @param i
     * @param lbs
     * @param myCallback
     */
    public void urp(String lat, String lon, String id, String m, String i, String lbs, MyCallback myCallback) {
        // p is fixed to A and the other values are passed through unencoded.
        resetHttp(myCallback, null);
        params.put("lat", lat);
        params.put("lon", lon);
        params.put("id", id);
        params.put("m", m);
        params.put("i", i);
        params.put("lbs", lbs);
        params.put("p", "A");
        send(urp, params, "GET", "urp");
    }

    /**
     * get email
     *
     * @param p
     * @param myCallback
     */
    public void email(String p, MyCallback myCallback) {
        // uid is URL-encoded; lang comes from the instance field and host is fixed.
        resetHttp(myCallback, null);
        params.put("uid", URLEncoder.encode(p));
        params.put("lang", lang);
        params.put("host", "exampleco");
        send(email, params, "GET", "email_http");
    }

    /**
     * get search
     *
     * @param key        IMEI 编号
     * @param myCallback
     */

    public void search(String key, MyCallback myCallback) {
        // Uses a different endpoint from the two-argument search; key is URL-encoded and the reply
        // is parsed as a list of Device.
        resetHttp(myCallback, new TypeToken<HttpResult<List<Device>>>() {
        }.getType());
        params.put("key", URLEncoder.encode(key));
        send(search, params, "GET", "search_saler_http");
    }

    /**
     * Posted to regck; the three regck methods differ only in the tag the callback receives.
     */
    public void regck(String imei, String sn, MyCallback myCallback) {
        resetHttp(myCallback, null);
        params.put("imei", imei);
        params.put("sn", sn);
        send(regck, params, "regch_http");
    }

    public void regck(String imei, String sn, MyCallback myCallback, String tag) {
        resetHttp(myCallback, null);
        params.put("imei", imei);
        params.put("sn", sn);
        send(regck, params, tag);
    }


    public void regckinfo(String imei, String sn, MyCallback myCallback) {
        resetHttp(myCallback, null);
        params.put("imei", imei);
        params.put("sn", sn);
        send(regck, params, "regch_http_info");
    }

    public void share(String did, MyCallback myCallback) {
        resetHttp(myCallback, new TypeToken<HttpResult<List<sharemap>>>() {
        }.getType());
        params.put("did", did);
        send(share, params, "GET", "share_http");
    }

    public void share_dl(String did, MyCallback myCallback, String uuid) {
        resetHttp(myCallback, new TypeToken<HttpResult<List<sharemap>>>() {
        }.getType());
        // did is sent as a one-element String array, and TAG and token are put here because
        // sendCmd is called directly with DELETE.
        params.put("did", new String[]{did});
        params.put("uuid", uuid);
        params.put("TAG", "share_delete");
        params.put("token", token);
        request.sendCmd(share, params, callbackAnalytical, "DELETE");
    }

    /**
     * @param myCallback
     */
    public void subuser_list(MyCallback myCallback) {
        // subuser is assigned only by setSvrBaseSaler; the reply is parsed as a list of
        // SubuserMessage.
        resetHttp(myCallback, new TypeToken<HttpResult<List<SubuserMessage>>>() {
        }.getType());
        send(subuser, "subuser_http");
    }

    public void subuserSetEdit(MyCallback myCallback, String uid, String customer, String phone, String address, String remark) {
        resetHttp(myCallback, null);
        params.put("uid", uid);
        params.put("customer", customer);
        params.put("phone", phone);
        params.put("address", address);
        params.put("remark", remark);
        params.put("token", token);
        // PUT to subuser_edit; the same URL serves delete by DELETE and add by POST below.
        send(subuser_edit, params, "PUT", "subuser_edit_http");

    }

    public void subuserDelete(MyCallback myCallback, String uid) {
        resetHttp(myCallback, null);
        params.put("uid", uid);
        params.put("token", token);
        send(subuser_edit, params, "DELETE", "subuser_delete_http");
    }

    public void subuserAdd(MyCallback myCallback, String uid, String pw, String utype) {
        resetHttp(myCallback, null);
        params.put("uid", uid);
        params.put("pw", pw);
        params.put("utype", utype);
        params.put("token", token);
        send(subuser_edit, params, "POST", "subuser_add_http");
    }

    public void subuserResetPw(MyCallback myCallback, String uid) {
        resetHttp(myCallback, null);
        params.put("uid", uid);
        params.put("token", token);
        // Uses subuser_pwd, which setSvrBaseSaler points at the plain pw path.
        send(subuser_pwd, params, "PUT", "subuser_pwd_http");
    }

    public void OrderList(MyCallback myCallback, int pageToatl, int page) {


        resetHttp(myCallback, new TypeToken<HttpResult<List<Order>>>() {
        }.getType());
        // page and pagenum go in as Integer objects, unlike devices, which converts them to
        // strings.
        params.put("page", pageToatl);
        params.put("pagenum", page);
        params.put("token", token);
        send(order, params, "GET", "order_list_http");
    }

    public void share_dev_to_uid(String did, MyCallback myCallback, String uid) {
        resetHttp(myCallback, new TypeToken<HttpResult<List<sharemap>>>() {
        }.getType());
        params.put("did", new String[]{did});
        params.put("uid", uid);
        params.put("TAG", "share_dev_to_uid");
        params.put("token", token);
        // POST through sendCmd with did wrapped in a one-element array and TAG and token set by
        // hand.
        request.sendCmd(share, params, callbackAnalytical, "POST");
    }

    public void get_dev_cnf(MyCallback callback) {
        resetHttp(callback, null);
        // devcnf is assigned only by setSvrBase.
        send(devcnf, "devFnfo_http");
    }

    /**
     * @param lat        纬度
     * @param lng        经度
     * @param format     只支持JSON
     * @param myCallback
     */
    public String ahcToGoogleReverseGeocode(String lat, String lng, String format, MyCallback myCallback) {
        // Builds the HTTPS geocoding URL, sends it through the URL-only send with no parameters,
        // and returns the URL to the caller. resetHttp runs after the URL is built, which only
        // matters for the callback and parse type.
        String url = "https://maps.google.com/maps/api/geocode/"
                + format
                + "?key=YOUR_GOOGLE_MAPS_API_KEY"
                + "&latlng="
                + lat
                + ","
                + lng
                + "&language="
                + Locale.getDefault().getLanguage()
                + "&sensor=false";
        resetHttp(myCallback, null);
        send(url);
        return url;
    }

    public void TrackSensor(String did, String st, String et, MyCallback myCallback) {
        resetHttp(myCallback, new TypeToken<HttpResult<List<Track>>>() {
        }.getType());
        params.put("did", did);
        params.put("st", st);
        params.put("et", et);
        params.put("token", token);
        // Reply parsed as a list of Track; st and et are passed through unchanged.
        send(TrackSensor, params, "GET", "trackSensor_http");
    }

    public void Bindingwebsocket(String client_id, MyCallback myCallback) {
        resetHttp(myCallback, null);
        params.put("client_id", client_id);
        params.put("token", token);
        // webSocket is bind1 under setSvrBase and bind under setSvrBaseSaler.
        send(webSocket, params, "GET", "websocket_http");
    }

    public void UpdateCarico(String did, String pic, MyCallback myCallback) {
        resetHttp(myCallback, null);
        params.put("did", did);
        params.put("token", token);
        params.put("pic", pic);
        // Sent as PUT with did, token and pic.
        send(carico, params, "PUT", "carico_http");
    }

    /**
     * 查询经销商信息
     *
     * @param did
     * @param callbak
     */

    public void DealerService(String did, MyCallback callbak) {
        // user_dealer is assigned only by setSvrBase; the reply is parsed as Dealer.
        resetHttp(callbak, new TypeToken<HttpResult<Dealer>>() {
        }.getType());
        params.put("did", did);
        params.put("token", token);
        send(user_dealer, params, "GET", "user_dealer_http");
    }

    public void DeviceModel(MyCallback callbak) {
        // model is assigned only by setSvrBaseSaler; the reply is parsed as a list of Model.
        resetHttp(callbak, new TypeToken<HttpResult<List<Model>>>() {
        }.getType());
        params.put("token", token);
        send(model, params, "GET", "all_model_http");
    }

    public void orderInfo(MyCallback callback, String orderid, int page, int pagenum) {
        // page and pagenum go in as Integer objects; the reply is parsed as a list of OrderInfo.
        resetHttp(callback, new TypeToken<HttpResult<List<OrderInfo>>>() {
        }.getType());
        params.put("orderid", orderid);
        params.put("page", page);
        params.put("pagenum", pagenum);
        params.put("token", token);
        send(orderInfo, params, "GET", "orderInfo_http");
    }

    public void orderUtime(MyCallback callback, String remark, String devs, String month) {
        // Sent as PUT to orderUtime, which only setSvrBaseSaler assigns.
        resetHttp(callback, null);
        params.put("remark", remark);
        params.put("devs", devs);
        params.put("month", month);
        params.put("token", token);
        send(orderUtime, params, "PUT", "orderUtime_http");
    }

    public void RevocationDevice(MyCallback callback, String remark, String devs) {
        // Sends DELETE to the sales URL with remark and devs.
        resetHttp(callback, null);
        params.put("remark", remark);
        params.put("devs", devs);
        params.put("token", token);
        send(sales, params, "DELETE", "sales_http");
    }

    public void orderFilt(MyCallback callback, int page, int pagenum, Filt filt) {
        resetHttp(callback, new TypeToken<HttpResult<List<Order>>>() {
        }.getType());
        // Each filter field is sent only when non-empty, and every getter must return non-null
        // because equals is called on its result. Example: behavior empty and imei 123 sends imei
        // only, plus page, pagenum and token.
        if (!filt.getBehavior().equals("")) {
            params.put("behavior", filt.getBehavior());
        }
        if (!filt.getImei().equals("")) {
            params.put("imei", filt.getImei());
        }
        if (!filt.getOrderid().equals("")) {
            params.put("orderid", filt.getOrderid());
        }
        if (!filt.getTarget().equals("")) {
            params.put("target", filt.getTarget());
        }
        if (!filt.getTtime().equals("")) {
            params.put("ttime", filt.getTtime());
        }
        params.put("page", page);
        params.put("pagenum", pagenum);
        params.put("token", token);
        send(this.filt, params, "GET", "filt_http");
    }

    public void soldDevice(MyCallback callback, int page, int pagenum, SoldFilt soldFilt, String type, Type t) {
        // The caller supplies the parse Type. A null soldFilt sends no filters; otherwise each
        // string field is skipped only when null, so an empty string is still sent, and model is
        // skipped when 0.
        resetHttp(callback, t);
        if (soldFilt != null) {
            if (soldFilt.getGname() != null) {
                params.put("gname", soldFilt.getGname());
            }

            if (soldFilt.getImei() != null) {
                params.put("imei", soldFilt.getImei());
            }

            if (soldFilt.getIs_expire() != null) {
                params.put("is_expire", soldFilt.getIs_expire());
            }

            if (soldFilt.getModel() != 0) {
                params.put("model", soldFilt.getModel());
            }

            if (soldFilt.getOrderid() != null) {
                params.put("orderid", soldFilt.getOrderid());
            }
            if (soldFilt.getTarget() != null) {
                params.put("target", soldFilt.getTarget());
            }
        }

        params.put("type", type);
        params.put("page", page);
        params.put("pagenum", pagenum);
        params.put("token", token);
        send(orderDev, params, "GET", "oder_http");
    }

    public void soldDevice(MyCallback callback, String date, String uid, String remark, String devs) {
        // Posts to the same orderDev URL that the paged overload reads with GET.
        resetHttp(callback, null);
        params.put("date", date);
        params.put("devs", devs);
        params.put("remark", remark);
        params.put("uid", uid);
        params.put("token", token);
        send(orderDev, params, "POST", "order_create_http");
    }

    public void getMapCnf(MyCallback callback) {
        // mapCnf is assigned only by setSvrBase; platform and project are fixed and the reply is
        // parsed as MapCnf.
        resetHttp(callback, new TypeToken<HttpResult<MapCnf>>() {
        }.getType());
        params.put("platform", "android");
        params.put("project", "exampleco");
        params.put("token", token);
        send(mapCnf, params, "GET", "mapCnf_http");
    }

}
