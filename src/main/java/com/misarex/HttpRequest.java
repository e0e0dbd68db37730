/*
 * Sends form, query-string and JSON requests through one OkHttpClient. Its cookie jar keeps a
 * single cookie list under the key "sky200" and returns it for every URL. Responses update that
 * list and the XSRF token, which getRequest and POST sendCmd calls send in the X-XSRF-TOKEN
 * header. A "TAG" entry in the params map is removed and becomes the request tag, which
 * CallbackAnalytical passes on as the success code. Calls are enqueued, so results arrive on
 * OkHttp worker threads.
 */
package com.misarex;

import android.text.format.DateUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class HttpRequest {

   /**
    * Holds the URL-decoded XSRF-TOKEN cookie value. It is written by the cookie jar on worker
    * threads and read while building requests, hence volatile. It stays empty until a response
    * after the first one carries that cookie.
    */
   private volatile String value = "";
   private String CsrfValue = "";

    public static final String TAG = "TAG";
    private OkHttpClient httpClient;

    public static final String GET = "GET";
    public static final String POST = "POST";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";
    static final String className = HttpRequest.class.getSimpleName();

    /**
     * time is in seconds and applies to the read, write and connect timeouts alike.
     */
    HttpRequest(int time) {
        httpClient = new OkHttpClient.Builder().
                readTimeout(time, TimeUnit.SECONDS).
                writeTimeout(time, TimeUnit.SECONDS).
                connectTimeout(time, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

                        Log.i("Log_Cookie_xy_Response", "saveFromResponse: " + url.toString());
                        Log.i("Log_Cookie_xy_Response", "saveFromResponse: " + cookies.size() + " cookies");


                        synchronized (cookieStore) {
                        // On the first response after construction or logout, the store is seeded
                        // with two fixed cookies followed by every response cookie unfiltered.
                        // value is not updated from this response.
                        if (cookieStore.size() == 0) {
                            List<Cookie> cookiesTmp = new ArrayList<Cookie>();
                            cookiesTmp.add(cookie("host", "exampleco"));
                            cookiesTmp.add(cookie("n_lang", "zh-cn"));
                            for (Cookie cookie : cookies) {
                                cookiesTmp.add(cookie);
                            }
                            cookieStore.put("sky200", cookiesTmp);

                        } else {
                            List<Cookie> cookiesTmp = new ArrayList<Cookie>();
                            List<Cookie> cookiesTmpOld = cookieStore.get("sky200");

                            // On later responses only XSRF-TOKEN, EL_session and X-CSRF-TOKEN are
                            // taken from the response. XSRF-TOKEN is rebuilt with a fixed domain
                            // and a one-day expiry.
                            for (Cookie cookie : cookies) {
                                if ("XSRF-TOKEN".equals(cookie.name())) {
                                    value = getURLDecoderString((cookie.value()));
                                    Log.i("okhttp_log", "更新 saveFromResponse: value updated");
                                    cookiesTmp.add(cookie(cookie.name(), cookie.value(), "admin1.service.example"));

                                } else if ("EL_session".equals(cookie.name())) {
                                    cookiesTmp.add(cookie);
                                } else if ("X-CSRF-TOKEN".equals(cookie.name())) {
                                    cookiesTmp.add(cookie);
                                }


                            }

                            // Old entries named XSRF-TOKEN, EL_session or X-CSRF-TOKEN are always
                            // dropped, as are entries valued "deleted". So those three come only
                            // from the newest response, and a response without them removes them
                            // from the store.
                            for (Cookie cookie : cookiesTmpOld) {

                                if (!"deleted".equals(cookie.value())
                                        && !"X-CSRF-TOKEN".equals(cookie.name())
                                        && !"EL_session".equals(cookie.name())
                                        &&!"XSRF-TOKEN".equals(cookie.name())
                                        ) {
                                    cookiesTmp.add(cookie);
                                }
                                if ("XSRF-TOKEN".equals(cookie.name())) {
                                    CsrfValue = cookie.value();

                                }

                            }
                            cookieStore.put("sky200", cookiesTmp);

                        }
                        }

                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies;
                        synchronized (cookieStore) {
                            cookies = cookieStore.get("sky200");
                        }
                        Log.i("Log_Cookie_xy_Request", "loadForRequest" + url.toString());
                        // The same stored list is returned for every URL, or an empty list when
                        // nothing is stored.
                        return cookies != null ? cookies : new ArrayList<Cookie>();


                    }


                })
                .build();
    }

    private Cookie cookie(String key,String value){
        return cookie(key, value, "service.example");
    }
    private Cookie cookie(String key, String value,String domain) {
        long currentTime = System.currentTimeMillis();
        // Expiry is one day from now: DAY_IN_MILLIS is 86,400,000 ms.
        long expiresAt = currentTime + (DateUtils.DAY_IN_MILLIS);
        Cookie.Builder builder = new Cookie.Builder();
        builder.domain(domain);
        builder.name(key);
        builder.value(value);
        builder.expiresAt(expiresAt);
        return builder.build();
    }
    private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();
    /**
     * Needs a "sky200" list to exist already, which means a response must have been saved first.
     * It builds a new list instead of adding to the stored one, so a list already returned by
     * loadForRequest does not change.
     */
    public void setCookieStore(String name, String value) {
        synchronized (cookieStore) {
        List<Cookie> cookies1 = cookieStore.get("sky200");
        List<Cookie> cookies2 = new ArrayList<Cookie>();
        for(Cookie cookie: cookies1){
            cookies2.add(cookie);
        }
        cookies2.add(cookie(name, value));
        cookieStore.put("sky200", cookies2);
        }

    }
    public void logout(){
        // After clearing, the next saved response seeds the fixed cookies again.
        synchronized (cookieStore) {
            if(cookieStore != null) cookieStore.clear();
        }
    }



    private Request getRequest(String url, Map<String, Object> params, String actionType) {
        Request.Builder rb = new Request.Builder();
        String tag = "";
        // Removes TAG from the caller's map, so the same map can't be reused to resend with its
        // tag.
        if (params != null) {
            tag = (String) params.get(TAG);
            params.remove(TAG);
            Set<String> keys = params.keySet();
            if (GET.equals(actionType) ||DELETE.equals(actionType) ) {
                // For GET and DELETE, pairs are appended as key=value& and the final character is
                // cut, giving url?a=1&b=2. Values are inserted as given, so callers must pass text
                // that is already encoded.
                String urlStr = url + "?";
                for (String key : keys) {
                    urlStr += key + "=" + params.get(key) + "&";
                }
                url = urlStr.substring(0, urlStr.length() - 1);
            } else {
                FormBody.Builder formBody = new FormBody.Builder();
                for (String key : keys) {
                    // Form values are cast to String. An action type other than GET, DELETE, POST
                    // or PUT sends a DELETE with this form body.
                    formBody.add(key, (String) params.get(key));
                    Log.i("okhttp_log",key+" = "+params.get(key));
                }
                if (POST.equals(actionType)) {
                    rb.post(formBody.build());
                } else if (PUT.equals(actionType)) {
                    rb.put(formBody.build());
                } else {
                    rb.delete(formBody.build());
                }

            }

        }

        Log.i("okhttp_log", "url = " + url);

        // DELETE always ends as a body-less delete, whether or not params were given.
        if (DELETE.equals(actionType)) {
            rb.delete();
        }
        // The header is added even while value is still empty.
        rb.url(url)
                .addHeader("X-XSRF-TOKEN", value)
                .tag(tag);
        Log.i("okhttp_log", "header set = " + !value.isEmpty());
        return rb.build();
    }
    private Request getRequest(String url) {
        Request.Builder rb = new Request.Builder();
        Log.i("okhttp_log", "url = " + url);
        // A plain GET with the fixed tag "tag1" and no XSRF header.
        rb.url(url).tag("tag1");
        Log.i("okhttp_log", "header set = " + !value.isEmpty());
        return rb.build();
    }

    public void sendCmd(String url, Map<String, Object> params,
                        CallbackAnalytical callback, String actionType) {
        // params must be non-null here, unlike in getRequest.
        String tag = (String) params.get(TAG);
        params.remove(TAG);
        StringBuffer str = new StringBuffer();
        str.append("{");
        Set<String> keys = params.keySet();
        for (String key : keys) {
            str.append("\"");
            str.append(key);
            str.append("\"");

            //数组转json
            if (!(params.get(key) instanceof String)) {
                str.append(":[" + JSONObject.quote(((String[]) params.get(key))[0]) + "],");
            } else {
                str.append(":");
                str.append(JSONObject.quote((String) params.get(key)));
                str.append(",");
            }
        }
        String s = str.toString();
        // Cuts the trailing comma. An empty map gives "{}".
        if (s.endsWith(",")) s = s.substring(0, s.length() - 1);
        s = s + "}";
        Log.i("okhttp_log", s);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), s);

        Request.Builder rb = new Request.Builder().url(url).tag(tag);
        // Only POST carries the XSRF header. Any action other than POST or DELETE is sent as PUT.
        if (POST.equals(actionType)) {
            rb.post(body).addHeader("X-XSRF-TOKEN", value);
        } else if (DELETE.equals(actionType)) {
            rb.delete(body);
        } else {
            rb.put(body);
        }

        httpClient.newCall(rb.build()).enqueue(callback);

    }


    public void send(String url, Map<String, Object> params, Callback callback, String actionType) {
        if (callback instanceof CallbackAnalytical)
            ((CallbackAnalytical) callback).onStart();
        httpClient.newCall(getRequest(url, params, actionType)).enqueue(callback);
    }

    public void send(String url, Callback callback) {
        if (callback instanceof CallbackAnalytical)
            ((CallbackAnalytical) callback).onStart();
        httpClient.newCall(getRequest(url)).enqueue(callback);
    }

    public void cancel() {
        // Cancels every queued and running call on this client, including those of other callers.
        httpClient.dispatcher().cancelAll();
    }

    public static String getURLDecoderString(String str) {
        String result = "";
        if (null == str) {
            return "";
        }
        try {
            // Decodes percent escapes as GBK and turns '+' into a space, so "a+b%2F" becomes "a
            // b/". If GBK is unsupported, the result is "".
            result = URLDecoder.decode(str, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

}
