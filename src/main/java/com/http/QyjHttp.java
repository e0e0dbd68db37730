/*
 * Sends form-encoded POST requests to PHP endpoints on the tracking server through one static
 * HttpClient, and keeps the latest reply for the caller. Each query method fills a map of form
 * fields and passes it with a URL to QyjPostByHttp1. On a usable reply the method copies the body
 * into hdRet and returns true, and the caller then reads the body with GetQueryString. Because hc
 * is static, all instances and calls share one client and its connection manager, and closeConn
 * shuts that shared manager down for all of them.
 */
package com.http;

import com.evraRex.SvrRequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class QyjHttp {

    private static final String CHARSET = HTTP.UTF_8;

    public static final String tag = "QYJ_HttpClient";
    /**
     * Created once when the class loads and shared by the posts of every instance.
     */
    public static HttpClient hc = new DefaultHttpClient();// Cilent对象
    public static final String hBaseUrl = SvrRequestParams.SVR_BASE_URL;
    /**
     * Holds the body of the latest query that stored one. A later failed query does not clear it,
     * so GetQueryString still returns the older body.
     */
    public String hdRet = null;

    /**
     * Returns the body only for HTTP 200 with an entity. Any other status, a missing entity or any
     * caught exception yields null, so callers see network errors and server errors the same way.
     */
    public static String QyjPostByHttp1(String hPostUrl, Map<String, String> hPostMap) {
        String result = null;
        // NameValuePair
        List<NameValuePair> lPara = new ArrayList<NameValuePair>();

        // The map is read before the try block, so a null map throws NullPointerException to the
        // caller instead of returning null. HashMap iteration order decides the order of the
        // fields in the body.
        for (String mKey : hPostMap.keySet())
            lPara.add(new BasicNameValuePair(mKey, hPostMap.get(mKey)));

        // These parameters are built fresh for each request and attached to this HttpPost only.
        // They set a UTF-8 form charset and Expect: 100-continue, so the body is sent after the
        // server's go-ahead. They also follow redirects, wait up to 10 s for a pooled connection,
        // and allow 60 s each for connecting and for socket reads.
        HttpParams hPara = new BasicHttpParams();
        HttpProtocolParams.setContentCharset(hPara, CHARSET);
        HttpProtocolParams.setUseExpectContinue(hPara, true);
        HttpClientParams.setRedirecting(hPara, true);
        ConnManagerParams.setTimeout(hPara, 10000);
        HttpConnectionParams.setConnectionTimeout(hPara, 60000);
        HttpConnectionParams.setSoTimeout(hPara, 60000);
        try {
            HttpPost hp = new HttpPost(hPostUrl);
            hp.setParams(hPara);
            // Encodes the pairs as an application/x-www-form-urlencoded body in UTF-8, e.g.
            // {uid=ab} becomes uid=ab.
            UrlEncodedFormEntity entityFrom = new UrlEncodedFormEntity(lPara, CHARSET);
            hp.setEntity(entityFrom);
            HttpResponse response = hc.execute(hp);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    // Reads the whole body with the charset the response declares, which also
                    // frees the connection.
                    result = EntityUtils.toString(entity);
                }
            } else if (response.getEntity() != null) {
                // For a non-200 reply the body is still drained, so the shared client's connection
                // is released before the next request.
                response.getEntity().consumeContent();
            }
        } catch (ClientProtocolException e) {
            QyjUtils.logPrintMessage(tag, "errorA:" + e.getMessage());
            return result;
        } catch (ConnectionPoolTimeoutException e) {
            QyjUtils.logPrintMessage(tag, "errorB:" + e.getMessage());
            return result;
        } catch (ConnectTimeoutException e) {
            QyjUtils.logPrintMessage(tag, "errorC:" + e.getMessage());
            return result;
        } catch (RuntimeException e) {
            QyjUtils.logPrintMessage(tag, "error1:" + e.getMessage());
            return result;
        } catch (IOException e) {
            QyjUtils.logPrintMessage(tag, "error2:" + e.getMessage());
            return result;
        } catch (Exception e) {
            QyjUtils.logPrintMessage(tag, "error3:" + e.getMessage());
            return result;
        }

        return result;
    }

    public static String QyjPostByHttp2(String hPostUrl, Map<String, String> hPostMap) {
        return null;
    }

    public static String QyjPostByHttp3(String hPostUrl, Map<String, String> hPostMap) {
        return null;
    }

    public static String QyjPostByHttp4(String hPostUrl, Map<String, String> hPostMap) {
        return null;
    }

    public static String QyjPostByHttp5() {
        return null;
    }

    public static String QyjPostByHttp6() {
        return null;
    }

    public static String QyjPostByHttpA() {
        return null;
    }

    public static String QyjPostByHttpB() {
        return null;
    }

    public boolean SetHttpPara() {
        return false;
    }

    public boolean SetHttpMode() {
        return false;
    }

    public boolean SetHttpRead() {
        return false;
    }

    public void closeConn() {
        // Shuts down the manager of the static client, which affects posts from any instance and
        // from the static method.
        hc.getConnectionManager().shutdown();
    }

    public boolean newConn() {
        return false;
    }

    public boolean isConnected() {
        return false;
    }

    public short connStatus() {
        return 0;
    }

    public boolean manConnPool() {
        return false;
    }

    public boolean setCookies() {
        return false;
    }

    public String getCookies() {
        return null;
    }

    /**
     * Posts uid to the all-devices endpoint and returns true only for a non-null, non-empty body,
     * which is kept in hdRet. The track, playback, user, alarm, zone and command queries below
     * follow the same pattern.
     */
    public boolean QyjQueryGps(String uname) {
        boolean bRet = false;
        Map<String, String> hpMap = new HashMap<String, String>();

        hpMap.put("uid", uname);

        try {
            String ls = QyjPostByHttp1(SvrRequestParams.URL_GET_ALL_DEV_PHP, hpMap);
            if (ls != null && !ls.equals("")) {
                hdRet = ls;
                bRet = true;
            }
        } catch (Exception e) {
            QyjUtils.logPrintMessage(tag, "QyjQueryGps:" + e.getMessage());
        }

        return bRet;
    }

    public boolean QyjQueryTrack(String udev) {
        boolean bRet = false;
        Map<String, String> hpMap = new HashMap<String, String>();

        hpMap.put("dl", udev);

        try {
            String ls = QyjPostByHttp1(SvrRequestParams.URL_QUERY_TRACK_PHP, hpMap);
            if (ls != null && !ls.equals("")) {
                hdRet = ls;
                bRet = true;
            }
        } catch (Exception e) {
            QyjUtils.logPrintMessage(tag, "QyjQueryTrack:" + e.getMessage());
        }

        return bRet;
    }

    /**
     * The URL is the base URL plus queryPBack.php, and the five arguments go unchanged into
     * same-named form fields.
     */
    public boolean QyjQueryPBack(String udev, String timego, String timeto, String mpt, String ofs) {
        boolean bRet = false;
        Map<String, String> hpMap = new HashMap<String, String>();

        hpMap.put("udev", udev);
        hpMap.put("timego", timego);
        hpMap.put("timeto", timeto);
        hpMap.put("mpt", mpt);
        hpMap.put("ofs", ofs);
        String hpUrl = hBaseUrl + "queryPBack.php";

        try {
            String ls = QyjPostByHttp1(hpUrl, hpMap);
            if (ls != null && !ls.equals("")) {
                hdRet = ls;
                bRet = true;
            }
        } catch (Exception e) {
            QyjUtils.logPrintMessage(tag, "QyjQueryPBack:" + e.getMessage());
        }

        return bRet;
    }

    /**
     * Returns the body kept by the latest query that stored one, or null before any has in this
     * instance.
     */
    public String GetQueryString() {
        return hdRet;
    }

    /**
     * Unlike the other queries, this one lets an empty body replace hdRet. It returns true only
     * when the body parses as a JSON object whose bLogin is true. An empty or non-JSON body, or a
     * missing bLogin, throws inside the try and yields false, with hdRet already updated.
     */
    public boolean QyjLogin(String uname, String pword) {
        boolean bRet = false;
        Map<String, String> hpMap = new HashMap<String, String>();

        hpMap.put("uname", uname);
        hpMap.put("pword", pword);

        String hpUrl = hBaseUrl + "qlogin.php";

        try {
            String ls = QyjPostByHttp1(hpUrl, hpMap);
            QyjUtils.logPrintMessage(tag, "ls=" + ls);

            if (ls != null) {
                hdRet = ls;
                JSONObject hrJson = new JSONObject(ls);
                QyjUtils.logPrintMessage(tag, "hrJson=" + hrJson);
                if (hrJson.getBoolean("bLogin"))
                    bRet = true;
            }
        } catch (Exception e) {
            QyjUtils.logPrintMessage(tag, "QyjLogin:" + e.getMessage());
        }
        return bRet;
    }

    public boolean QyjQueryUser(String uname) {
        boolean bRet = false;
        Map<String, String> hpMap = new HashMap<String, String>();

        hpMap.put("uid", uname);
        String hpUrl = hBaseUrl + "qaGetUser.php";

        try {
            String ls = QyjPostByHttp1(hpUrl, hpMap);
            if (ls != null && !ls.equals("")) {
                hdRet = ls;
                bRet = true;
            }
        } catch (Exception e) {
            QyjUtils.logPrintMessage(tag, "QyjQueryUser:" + e.getMessage());
        }

        return bRet;
    }

    public boolean QyjQueryAlarm(String uname) {
        boolean bRet = false;
        Map<String, String> hpMap = new HashMap<String, String>();

        hpMap.put("uid", uname);
        String hpUrl = hBaseUrl + "qaGetAlm.php";

        try {
            String ls = QyjPostByHttp1(hpUrl, hpMap);
            if (ls != null && !ls.equals("")) {
                hdRet = ls;
                bRet = true;
            }
        } catch (Exception e) {
            QyjUtils.logPrintMessage(tag, "QyjQueryAlarm:" + e.getMessage());
        }

        return bRet;
    }

    public boolean QyjQueryZone(String udev) {
        boolean bRet = false;
        Map<String, String> hpMap = new HashMap<String, String>();

        hpMap.put("did", udev);
        String hpUrl = hBaseUrl + "qaGetDevZone.php";

        try {
            String ls = QyjPostByHttp1(hpUrl, hpMap);
            if (ls != null && !ls.equals("")) {
                hdRet = ls;
                bRet = true;
            }
        } catch (Exception e) {
            QyjUtils.logPrintMessage(tag, "QyjQueryZone:" + e.getMessage());
        }

        return bRet;
    }

    /**
     * Posts to the fixed command URL from SvrRequestParams and maps the arguments to the field
     * names uid, did, dtp, par and ord. A true result means only that the server sent back a
     * non-empty body.
     */
    public boolean QyjDevCmd(String uname, String udev, String dtp, String para, String order) {
        boolean bRet = false;
        Map<String, String> hpMap = new HashMap<String, String>();

        hpMap.put("uid", uname);
        hpMap.put("did", udev);
        hpMap.put("dtp", dtp);
        hpMap.put("par", para);
        hpMap.put("ord", order);
        String hpUrl = SvrRequestParams.URL_SEND_CMD_PHP;

        QyjUtils.logPrintMessage(tag, "QyjDevCmd(" + uname + ", " + udev + ", " + dtp + ", " + para + ", " + order + ")");

        try {
            String ls = QyjPostByHttp1(hpUrl, hpMap);
            if (ls != null && !ls.equals("")) {
                hdRet = ls;
                bRet = true;
            }
        } catch (Exception e) {
            QyjUtils.logPrintMessage(tag, "QyjDevCmd:" + e.getMessage());
        }

        return bRet;
    }


}
