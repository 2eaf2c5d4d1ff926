/*
 * Wraps the app's HTTP exchanges with its server in Apache Commons HttpClient, plus endpoint
 * helpers built on top. There are three transports. http_get sends query-string GETs whose URL
 * comes from _MakeURL, common_Post sends url-encoded forms from NameValuePair lists, and _post
 * sends multipart bodies built from maps and files; http_post and public_post then parse the reply
 * into a Result. Each transport makes up to three attempts, strips control characters from the
 * body, and logs out a logged-in user whose reply parses as an errorCode result with code 0. The
 * session cookie lives in the static appCookie and in the context property "cookie", and both are
 * rewritten after any POST answered with 200 that brings cookies. The sign value many calls send
 * is the data token that login stores.
 */
package net.velsaro.app.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.obdetra.health.AppContext;
import com.obdetra.health.model.UserModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tortavia.app.AppException;
import net.tortavia.app.Constant;
import net.velsaro.app.bean.Friendster;
import net.velsaro.app.bean.JSONString;
import net.velsaro.app.bean.Message2;
import net.velsaro.app.bean.Result;
import net.velsaro.app.bean.Tweet;
import net.velsaro.app.bean.User;
import net.velsaro.app.bean.Weather;
import net.velsaro.app.common.StringUtils;
import net.velsaro.app.common.Util;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此类实现app所有与服务器之间的交互类
 */
public class ApiClient {
    /**
     * Charset used three ways: for URL-encoding in encodeParam, for every text part of a multipart
     * post, and as the client's content charset in getHttpClient.
     */
    public final static String UTF_8 = "UTF-8";
    public final static String DESC = "descend";
    public final static String ASC = "ascend";

	/**
	 * Counts total attempts, not extra retries. Each protocol or I/O failure raises a counter and
	 * sleeps one second, so failures on attempts one and two are retried and the third failure is
	 * thrown.
	 */
	private final static int RETRY_TIME = 3;
    /**
     * Connection and read timeouts are in milliseconds, so 20 seconds each; TIMEOUT_SOCKET is also
     * set on every method in getHttpGet and getHttpPost.
     */
    private final static int TIMEOUT_CONNECTION = 20000;
    private final static int TIMEOUT_SOCKET = 20000;
	
	/**
	 * Process-wide session cookie shared by every request that asks getCookie. It is filled lazily
	 * from the persisted "cookie" property and replaced whenever a POST answered with 200 brings
	 * back cookies.
	 */
	private static String appCookie;
    /**
     * Cached User-Agent text, built on the first getUserAgent call and reused for the rest of the
     * process.
     */
    private static String appUserAgent;
    public static final String TAG = "ApiClient";

    /**
     * Clears only the in-memory copy, to the empty literal. The persisted "cookie" property is
     * untouched, so the next getCookie call reloads the old value from there.
     */
    public static void cleanCookie() {
        appCookie = "";
    }

    /**
     * Returns the in-memory cookie, loading it from the context's "cookie" property when it is
     * null or the empty literal set by cleanCookie. The result can still be null if no POST has
     * ever saved a cookie.
     */
    public static String getCookie(AppContext appContext) {
        if(appCookie == null || appCookie == "") {
            appCookie = appContext.getProperty("cookie");
        }
        return appCookie;
    }

    /**
     * Builds the agent once from a fixed prefix followed by slash-separated fields:
     * versionName_versionCode, the literal Android, the OS release, the device model and the app
     * id. For example prefix/2.1_21/Android/4.4.2/ModelX/id. Later calls skip the build and return
     * the cached text.
     */
    public static String getUserAgent(AppContext appContext) {
        if(appUserAgent == null || appUserAgent == "") {
            StringBuilder ua = new StringBuilder("velsaro.com");
            ua.append('/'+appContext.getPackageInfo().versionName+'_'+appContext.getPackageInfo().versionCode);//App版本
            ua.append("/Android");//手机系统平台
            ua.append("/"+Build.VERSION.RELEASE);//手机系统版本
            ua.append("/"+Build.MODEL); //手机型号
            ua.append("/"+appContext.getAppId());//客户端唯一标识
            appUserAgent = ua.toString();
        }
        Util.d("abc", appUserAgent);
        return appUserAgent;
    }

    /**
     * A new client is created for every attempt. Cookies received by one call therefore live only
     * in that client's state until common_Post or _post copies them into appCookie.
     */
    private static HttpClient getHttpClient() {
        HttpClient httpClient = new HttpClient();
        // 设置 HttpClient 接收 Cookie,用与浏览器一样的策略
        httpClient.getParams().setCookiePolicy(
                CookiePolicy.BROWSER_COMPATIBILITY);
        // 设置 默认的超时重试处理策略
        httpClient.getParams().setParameter(
                HttpMethodParams.RETRY_HANDLER,
                new DefaultHttpMethodRetryHandler());
        // 设置 连接超时时间
        httpClient.getHttpConnectionManager().getParams()
                .setConnectionTimeout(TIMEOUT_CONNECTION);
        // 设置 读数据超时时间
        httpClient.getHttpConnectionManager().getParams()
                .setSoTimeout(TIMEOUT_SOCKET);
        // 设置 字符集
        httpClient.getParams().setContentCharset(UTF_8);
        return httpClient;
    }

    /**
     * Every GET carries the same fixed Host header whatever host the URL names, plus keep-alive
     * and the given cookie and agent, which getNetBitmap passes as null.
     */
    private static GetMethod getHttpGet(String url, String cookie, String userAgent) {
        GetMethod httpGet = new GetMethod(url);
        // 设置 请求超时时间
        httpGet.getParams().setSoTimeout(TIMEOUT_SOCKET);
        httpGet.setRequestHeader("Host", "app.obdetra.com");
        httpGet.setRequestHeader("Connection","Keep-Alive");
        httpGet.setRequestHeader("Cookie", cookie);
        httpGet.setRequestHeader("User-Agent", userAgent);
        return httpGet;
    }

    /**
     * Same headers as getHttpGet plus a form Content-Type declaring gbk, which common_Post keeps
     * for its url-encoded body and _post removes.
     */
    private static PostMethod getHttpPost(String url, String cookie, String userAgent) {
        PostMethod httpPost = new PostMethod(url);
        // 设置 请求超时时间
        httpPost.getParams().setSoTimeout(TIMEOUT_SOCKET);
        httpPost.setRequestHeader("Host", "app.obdetra.com");
        httpPost.setRequestHeader("Connection","Keep-Alive");
        httpPost.setRequestHeader("Cookie", cookie);
        httpPost.setRequestHeader("User-Agent", userAgent);
        httpPost.setRequestHeader("Content-Type","application/x-www-form-urlencoded;charset=gbk");
        return httpPost;
    }

    /**
     * URL-encodes String.valueOf(value) as UTF-8, so a null value becomes the text null. Java
     * requires every platform to support UTF-8, so the raw-text fallback is not reached in
     * practice.
     */
    private static String encodeParam(Object value) {
        try {
            return java.net.URLEncoder.encode(String.valueOf(value), UTF_8);
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Appends each entry as &name=value after a question mark, then collapses the leading ?& so
     * the first pair follows ? directly. For example, base.jsp with {action=reg} gives
     * base.jsp?action=reg, and base.jsp?a=1 with {b=2} gives base.jsp?a=1&b=2. Values are inserted
     * verbatim, so text must be encoded first, as RegisterUser does with encodeParam. Pair order
     * follows HashMap iteration and is unspecified.
     */
    private static String _MakeURL(String p_url, Map<String, Object> params) {
        StringBuilder url = new StringBuilder(p_url);
        if (url.indexOf("?") < 0)
            url.append('?');

        for (String name : params.keySet()) {
            url.append('&');
            url.append(name);
            url.append('=');
            url.append(String.valueOf(params.get(name)));
        }

        return url.toString().replace("?&", "?");
    }

    /**
     * Same construction as the two-argument overload; getInputStream and getJSONArrayget call this
     * form with their caller's map.
     */
    private static String _MakeURL(AppContext appContext, String p_url, Map<String, Object> params) {
        StringBuilder url = new StringBuilder(p_url);
        if (url.indexOf("?") < 0)
            url.append('?');

        for (String name : params.keySet()) {
            url.append('&');
            url.append(name);
            url.append('=');
            url.append(String.valueOf(params.get(name)));
        }

        return url.toString().replace("?&", "?");
    }


    /**
     * get请求URL
     * @param url
     * @throws AppException
     */
    private static InputStream http_get(AppContext appContext, String url) throws AppException {
        // 查询参数可能包含密码或签名，不写入日志
        int queryStart = url.indexOf('?');
        // For example, a URL ending in login.jsp?action=reg&password=x is logged only up to
        // login.jsp.
        Util.println("get_url==> "+(queryStart < 0 ? url : url.substring(0, queryStart)));
        // Requests to the weather service's host go out with a null cookie; every other URL sends
        // the value from getCookie.
        String cookie = url.startsWith("http://api.weather.example/") ? null : getCookie(appContext);

        HttpClient httpClient = null;
        GetMethod httpGet = null;
        String responseBody = "";
        int time = 0;
        do{
            try {
                httpClient = getHttpClient();
                httpGet = getHttpGet(url, cookie, "yishihu");
                int statusCode = httpClient.executeMethod(httpGet);
                // A non-200 status is raised as an AppException carrying the status code, and the
                // body is not read.
                if(statusCode != HttpStatus.SC_OK){
                    throw AppException.http(statusCode);
                }
                // The whole body is copied into a string inside the try, so the connection can be
                // released in finally before the caller reads anything.
                responseBody = StringUtils.inputStream2String(httpGet.getResponseBodyAsStream());

                Util.println("XMLDATA=====>"+responseBody);

                // Success leaves the loop at once; only the catch blocks advance the attempt
                // counter.
                break;
            } catch (HttpException e) {
                // Retry trace with RETRY_TIME 3. The first failure sets time to 1 and retries
                // after one second, the second sets 2 and retries again, and the third sets 3 and
                // the protocol error is rethrown as AppException.http.
                time++;
                if(time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    continue;
                }
                // 发生致命的异常，可能是协议不对或者返回的内容有问题
                e.printStackTrace();
                throw AppException.http(e);
            } catch (IOException e) {
                // Same counting as the protocol branch, but I/O failures such as read timeouts
                // surface as AppException.network after the third attempt.
                time++;
                if(time < RETRY_TIME) {
                    try {
                        // 休眠1秒重试
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    continue;
                }
                // 发生网络异常
                e.printStackTrace();
                throw AppException.network(e);
            } finally {
                // 释放连接
                if(httpClient!=null){
                    // Runs on success and failure alike, so each attempt hands its connection back
                    // before the next attempt or the return.
                    httpGet.releaseConnection();
                    httpClient = null;
                }
            }
        }while(time < RETRY_TIME);

        // Removes every control character, including newlines, tabs and carriage returns, from the
        // whole body. This runs before both the auth check and the caller's own parse.
        responseBody = responseBody.replaceAll("\\p{Cntrl}", "");

        // A cheap substring test gates the parse: only bodies that mention both result and
        // errorCode are parsed as a Result, and only while a user is logged in.
        if(responseBody.contains("result")&&responseBody.contains("errorCode")){
            if(appContext.isLogin()){// 如果uid不为空，说明已经登陆
                try {
                    Result res = Result.parse(new ByteArrayInputStream(responseBody.getBytes()));
                    // Code 0 is treated as an authentication failure: the user is logged out and
                    // message 1 goes to the context's not-logged-in handler. The body is still
                    // returned to the caller afterwards.
                    if(res.getCode()==0){
                        //认证失败
                        appContext.Logout();
                        appContext.getUnLoginHandler().sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    // A body that fails to parse as a Result is only logged, so the auth check
                    // never stops the response from being returned.
                    e.printStackTrace();
                }
            }
        }
        // Re-encodes with the platform default charset into an in-memory stream, so the caller
        // reads without any open connection.
        return new ByteArrayInputStream(responseBody.getBytes());
    }

    /**
     * post请求URL
     * @param url
     * @throws AppException
     */
    public static InputStream common_Post(AppContext appContext, String url, ArrayList<NameValuePair> params, Map<String, File> files) throws AppException {
        // Appends four fixed client-identification fields to the caller's own list. Reusing one
        // list for two calls therefore sends each of these fields twice.
        params.add(new NameValuePair("sys_type", "obdetra"));
        params.add(new NameValuePair("des_sys_type", "cc8a5beec2039d96"));
        params.add(new NameValuePair("mobile_market", "android_ysh"));

        params.add(new NameValuePair("mobile_version", Constant.getVersion(appContext)));

        // Cookie and agent are read once before the loop, so every attempt sends the same values
        // even if appCookie changes meanwhile.
        String cookie = getCookie(appContext);
        String userAgent = getUserAgent(appContext);

        Util.println("post_url==> "+url);

        HttpClient httpClient = null;
        PostMethod httpPost = null;

        String responseBody = "";
        int time = 0;
        do{
            try {
                httpClient = getHttpClient();
                httpPost = getHttpPost(url, cookie, userAgent);
                // The list becomes the url-encoded form body declared by getHttpPost's
                // Content-Type header.
                httpPost.setRequestBody(params.toArray(
                        new NameValuePair[params.size()]));
                httpPost.releaseConnection();
                int statusCode = httpClient.executeMethod(httpPost);
                // Cookies are captured only on a 200 answer. Each cookie's text form plus a
                // semicolon is concatenated, so cookies a=1 and b=2 give a=1;b=2;. That string
                // replaces both the persisted property and appCookie.
                if(statusCode == HttpStatus.SC_OK){
                    Cookie[] cookies = httpClient.getState().getCookies();
                    String tmpcookies = "";
                    for (Cookie ck : cookies) {
                        tmpcookies += ck.toString()+";";
                    }
                    //保存cookie
                    if(appContext != null && tmpcookies != ""){
                        appContext.setProperty("cookie", tmpcookies);
                        appCookie = tmpcookies;
                    }
                }
                // The body is read whatever the status, so error pages also pass through the
                // control-character strip and the auth check below.
                responseBody = httpPost.getResponseBodyAsString();
                Util.println("XMLDATA=====>"+responseBody);
                break;
            } catch (HttpException e) {
                time++;
                if(time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    continue;
                }
                // 发生致命的异常，可能是协议不对或者返回的内容有问题
                e.printStackTrace();
                throw AppException.http(e);
            } catch (IOException e) {
                time++;
                if(time < RETRY_TIME) {
                    try {
                        // 休眠1秒重试
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    continue;
                }
                // 发生网络异常
                e.printStackTrace();
                throw AppException.network(e);
            } finally {
                // 释放连接
                httpPost.releaseConnection();
            }
        }while(time < RETRY_TIME);

        // Same cleanup and logout check as http_get, applied to the form post's reply.
        responseBody = responseBody.replaceAll("\\p{Cntrl}", "");

        if(responseBody.contains("result")&&responseBody.contains("errorCode")){
            if(appContext.isLogin()){// 如果uid不为空，说明已经登陆
                try {
                    Result res = Result.parse(new ByteArrayInputStream(responseBody.getBytes()));
                    if(res.getCode()==0){
                        //认证失败
                        appContext.Logout();
                        appContext.getUnLoginHandler().sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new ByteArrayInputStream(responseBody.getBytes());
    }

    /**
     * 公用post方法
     *
     * @param url
     * @param params
     * @param files
     * @return
     * @throws AppException
     */
    public static InputStream _post(AppContext appContext, String url, Map<String, Object> params, Map<String,File> files) throws AppException {
        // Writes the four client fields into the caller's map, overwriting same-named entries,
        // before the parts array is sized, so they count as parts.
        params.put("sys_type","obdetra");
        params.put("des_sys_type","cc8a5beec2039d96");
        params.put("mobile_market","android_ysh");

        params.put("mobile_version", Constant.getVersion(appContext));

        String cookie = getCookie(appContext);
        String userAgent = getUserAgent(appContext);

        Util.println("post_url==> " + url);

        // Sized as one part per map entry plus one per file. For example, five entries after the
        // fixed fields and two files give seven parts.
        Part[] parts = new Part[(params == null ? 0 : params.size()) + (files == null ? 0 : files.size())];
        int i = 0;
        if(params != null){
            for (String name : params.keySet()) {
                // Each value is sent as UTF-8 text through String.valueOf, so numbers arrive as
                // decimal text and null as the text null.
                parts[i++] = new StringPart(name, String.valueOf(params.get(name)), UTF_8);
                // 参数值可能包含签名，只记录参数名
                Util.println("post_key==> " + name);
            }
        }
        if(files != null){
            for (String file : files.keySet()) {
                try {
                    // Each file part is named by its map key, such as img0. A missing file aborts
                    // the call as a network error before any request is made.
                    parts[i++] = new FilePart(file, files.get(file));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    throw AppException.network(e);
                }
            }
        }

        HttpClient httpClient = null;
        PostMethod httpPost = null;

        String responseBody = "";
        int time = 0;
        do{
            try {
                httpClient = getHttpClient();
                httpPost = getHttpPost(url, cookie, userAgent);
                httpPost.removeRequestHeader("Content-Type"); // the multipart entity sends its own type with the boundary
                // The same parts array is attached again on every retry attempt.
                httpPost.setRequestEntity(new MultipartRequestEntity(parts, httpPost.getParams()));
                int statusCode = httpClient.executeMethod(httpPost);
                // Cookie capture on 200 follows the same rules as in common_Post, including
                // keeping the old cookie when none arrive.
                if(statusCode == HttpStatus.SC_OK){
                    Cookie[] cookies = httpClient.getState().getCookies();
                    String tmpcookies = "";
                    for (Cookie ck : cookies) {
                        tmpcookies += ck.toString()+";";
                    }
                    //保存cookie
                    if(appContext != null && tmpcookies != ""){
                        appContext.setProperty("cookie", tmpcookies);
                        appCookie = tmpcookies;
                    }
                }
                responseBody = httpPost.getResponseBodyAsString();
                Util.println("XMLDATA=====>"+responseBody);
                break;	
            } catch (HttpException e) {
                time++;
                if(time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    continue;
                }
                // 发生致命的异常，可能是协议不对或者返回的内容有问题
                e.printStackTrace();
                throw AppException.http(e);
            } catch (IOException e) {
                time++;
                if(time < RETRY_TIME) {
                    try {
                        // 休眠1秒重试
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    continue;
                }
                // 发生网络异常
                e.printStackTrace();
                throw AppException.network(e);
            } finally {
                // 释放连接
                httpPost.releaseConnection();
            }
        }while(time < RETRY_TIME);

        // Same control-character strip and logout check as the other two transports before the
        // body is wrapped in a new stream.
        responseBody = responseBody.replaceAll("\\p{Cntrl}", "");

        if(responseBody.contains("result")&&responseBody.contains("errorCode")){
            if(appContext.isLogin()){// 如果uid不为空，说明已经登陆
                try {
                    Result res = Result.parse(new ByteArrayInputStream(responseBody.getBytes()));
                    if(res.getCode()==0){
                        //认证失败
                        appContext.Logout();
                        appContext.getUnLoginHandler().sendEmptyMessage(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new ByteArrayInputStream(responseBody.getBytes());
    }

    /**
     * 获取网络图片
     * @param url
     * @return
     */
    public static Bitmap getNetBitmap(String url) throws AppException {
        Bitmap bitmap = null;
        HttpClient httpClient = null;
        GetMethod httpGet = null;
        InputStream inputStream = null;
        int time = 0;
        do{
            try {
                httpClient = getHttpClient();
                // Image fetches send neither the session cookie nor the agent.
                httpGet = getHttpGet(url, null, null);
                int statusCode = httpClient.executeMethod(httpGet);
                // A non-200 status returns null at once, with no retry.
                if(statusCode != HttpStatus.SC_OK){
                    return bitmap;
                }
                inputStream = httpGet.getResponseBodyAsStream();
                // BitmapFactory returns null for data it cannot decode, so a 200 answer with a
                // non-image body also yields null.
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                break;
            } catch (HttpException e) {
                time++;
                if(time < RETRY_TIME) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    continue;
                }
                // 发生致命的异常，可能是协议不对或者返回的内容有问题
                e.printStackTrace();
                throw AppException.http(e);
            } catch (IOException e) {
                time++;
                if(time < RETRY_TIME) {
                    try {
                        // 休眠1秒重试
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    continue;
                }
                // 发生网络异常
                e.printStackTrace();
                throw AppException.network(e);
            } finally {
                if(httpGet != null){
                    httpGet.releaseConnection();
                }
            }
        }while(time < RETRY_TIME);
        // Reached after the decode, so null here means the body was not a decodable image.
        return bitmap;
    }

    public static InputStream getInputStream(AppContext appContext,String url,
                                             HashMap params) throws AppException {
        // The query string is built from the map without encoding; the log line below prints only
        // the base URL.
        String url_a = _MakeURL(appContext,url, params);

        Log.i(TAG, "URL->" + url);

        try {
            // Any failure that is not already an AppException is wrapped as a network error, so
            // callers handle a single exception type; most helpers below use the same pattern.
            return http_get(appContext,url_a);
        } catch (Exception e) {
            if (e instanceof AppException)
                throw (AppException) e;
            throw AppException.network(e);
        }
    }

/*
*获取登录人的信息
*param  userModel  用户名
*param  password   密码
*/
public static User login(final AppContext appContext,final String userModel,final String password,
                               String lng, String lat) {

    // Sent as a url-encoded form through common_Post, which also appends the client fields to this
    // list.
    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new NameValuePair("action", "login"));
    params.add(new NameValuePair("username",userModel));
    params.add(new NameValuePair("password",password));
    // Sends this install's JPush registration id along with the credentials.
    params.add(new NameValuePair("jpush_registrationid",JPushInterface.getRegistrationID(appContext)));
    params.add(new NameValuePair("mobile_type","1"));
    User mb = null;
    try {
        // User.fromLoginJSON parses the reply stream. A 200 answer has already stored any returned
        // cookies as the session.
        mb=User.fromLoginJSON(
                common_Post(appContext, "https://app.obdetra.com/app_api/v2.4.1/json_201411/login.jsp", params, null), appContext);

        // Only a validated login derives the data token from the user id and the password and
        // stores it in the config preferences under data_token. Later calls read it back as their
        // sign parameter.
        if(mb!=null && mb.getValidate().OK()){
            //把data_token追加到sp中
            Util.setDataToken(appContext, "config", "data_token", Util.getLoginSeccPwd(mb.getUid(), password));
        }

    } catch (Exception xe) {
        // Every failure, network or parse, is swallowed here, so a null return means the login did
        // not complete.
        xe.printStackTrace();
    }
    return mb;
}

    /**
     * JSONArray get请求
     * @param appContext
     * @param url
     * @param params
     * @return
     * @throws AppException
     */
    public static JSONString getJSONArrayget(AppContext appContext,String url,
                                             HashMap params) throws AppException {
        // Query built by _MakeURL, fetched with http_get and parsed by JSONString.parse; parse
        // errors surface as network errors.
        String url_a = _MakeURL(appContext,url, params);

        try {
            return JSONString.parse(http_get(appContext, url_a));
        } catch (Exception e) {
            if(e instanceof AppException)
                throw (AppException)e;
            throw AppException.network(e);
        }
    }

    /**
     * JSONArray post请求
     * @param appContext
     * @param url
     * @param params
     * @param files
     * @return
     * @throws AppException
     */
    public static JSONString postJSONArrayget(AppContext appContext, String url,
                                              HashMap params, Map<String,File> files) throws AppException {
        try {
            // Goes through _post, which adds the client fields to the caller's map before building
            // the multipart body.
            return JSONString.parse(_post(appContext,url,params,files));
        } catch (Exception e) {
            if(e instanceof AppException)
                throw (AppException)e;
            throw AppException.network(e);
        }
    }

/*
	*用户注册
	*/
public static Bundle RegisterUser(final AppContext appContext, final String userid,
                                  final String password, final Double lat, final Double lon) throws AppException {
        // Username and password are URL-encoded first because _MakeURL inserts values verbatim.
        // The coordinates go in as Double text, lon under mobile_lng and lat under mobile_lat, and
        // a null coordinate becomes the text null.
        String url=_MakeURL(
                "https://app.obdetra.com/app_api/v2.4.1/json_201411/login.jsp",
                new HashMap<String, Object>() {
                    {
                        put("action", "reg");
                        put("username", encodeParam(userid));
                        put("password", encodeParam(password));
                        put("jpush_registrationid", "43234");
                        put("mobile_type", "1");
                        put("mobile_lng", lon);
                        put("mobile_lat", lat);
                    }
                });
        // The defaults are set first. A parsed reply overwrites msg and sets statusCode 200, while
        // any failure throws instead of returning the bundle.
        Bundle bundle=new Bundle();
        bundle.putInt("statusCode",404);
        bundle.putString("msg","请求错误!");
        try {
            JSONObject obj=new JSONObject(StringUtils.inputStream2String(http_get(appContext,url)));
            // The reply must hold a boolean type and a string msg. userid is read only when type
            // is true, so a failed registration leaves no userid key.
            boolean b=obj.getBoolean("type");
            bundle.putBoolean("type",b);
            if(b){
                bundle.putString("userid",obj.getString("userid"));
            }
            bundle.putString("msg",obj.getString("msg"));
            bundle.putInt("statusCode",200);
        } catch (Exception e) {
            if(e instanceof AppException)
                throw (AppException) e;
            throw AppException.network(e);
        }
        return bundle;
    }

public static Bundle mobileRegisterUser(final AppContext appContext, final String mobile,
                                        final String password,final String verify) throws AppException {
    // Mobile, password and verification code are encoded for the query string, like RegisterUser's
    // credentials.
    String url=_MakeURL(
            "https://app.obdetra.com/app_api/v2.4.1/json_201411/login.jsp",
            new HashMap<String, Object>() {
                {
                    put("action", "mobilereg");
                    put("mobile", encodeParam(mobile));
                    put("password", encodeParam(password));
                    put("verify", encodeParam(verify));
                }
            });

    Bundle bundle=new Bundle();
    bundle.putInt("statusCode",404);
    bundle.putString("msg","请求错误!");
    String stream;
    try {
        stream = StringUtils.inputStream2String(http_get(appContext,url));

        // Reply handling matches RegisterUser: type and msg are required, and userid is read only
        // when type is true.
        JSONObject obj=new JSONObject(stream);
        boolean b=obj.getBoolean("type");
        bundle.putBoolean("type",b);
        if(b){
            bundle.putString("userid",obj.getString("userid"));
        }
        bundle.putString("msg",obj.getString("msg"));
        bundle.putInt("statusCode",200);
    } catch (Exception e) {
        if(e instanceof AppException)
            throw (AppException) e;
        throw AppException.network(e);
    }
    return bundle;
}

    /**
     * 提交亲情紧急呼声图片
     * @param appContext
     * @param params
     * @param files
     * @throws AppException
     */
    public static Result chunyu_httpsendmsg(AppContext appContext,
                                            Map<String,Object> params,
                                            Map<String,File> files) throws AppException {

        String url = "https://app.obdetra.com/act/json/uppicpagepost.jsp";
        try {
            // Multipart upload through http_post. The non-empty field name makes the Result be
            // read from problem_id via fromJSONExObject.
            return http_post(appContext,url,params,files,"problem_id");
        } catch (Exception e) {
            if(e instanceof AppException)
                throw (AppException) e;
            throw AppException.network(e);
        }
    }

    /**
     * 关爱家园-提交亲情紧急呼声-调用数据接口
     * @param appContext
     * @param params
     * @param files
     * @return
     * @throws AppException
     */
    public static Result chunyu_doublesendmsg(AppContext appContext,
                                              ArrayList<NameValuePair> params,
                                              Map<String,File> files) throws AppException {
        String url = "https://app.obdetra.com/act/json/chunyu.jsp";

        try {
            if (files != null && files.size() > 0) { // the form post drops files: send them as a multipart post
                Map<String,Object> map = new HashMap<String,Object>();
                // Flattening the pairs into a map keeps only the last value for a repeated name.
                for (NameValuePair param : params) map.put(param.getName(), param.getValue());
                return http_post(appContext, url, map, files, null);
            }
            // Without files, the pairs go out as a url-encoded form and the reply is parsed by
            // Result.fromJSON.
            return public_post(appContext, url,params,files,null);
        } catch (Exception e) {
            if(e instanceof AppException)
                throw (AppException) e;
            throw AppException.network(e);
        }
    }

    /**
     * 获取私人医生关爱小贴士
     * @param appContext
     * @param userid
     * @param pages
     * @return
     * @throws AppException
     */
    public static String getPrivateCustomService(AppContext appContext, final int userid,
                                                 final int pages) throws AppException{
        // Ints are appended as decimal text. For example, userid 42 and pages 2 give
        // action=getlovetipslist, userid=42, pages=2 and pic=all, in unspecified order.
        String url=_MakeURL(
                "https://app.obdetra.com/app_api/v2.4.1/json_201411/jigou.jsp",
                new HashMap<String, Object>() {
                    {
                        put("action", "getlovetipslist");
                        put("userid", userid);
                        put("pages", pages);
                        put("pic", "all");
                    }
                }
        );
        try {
            // Returns the raw body after http_get's control-character strip; the text is not
            // parsed here.
            return StringUtils.inputStream2String(http_get(appContext,url));
        } catch (Exception e) {
            if(e instanceof AppException)
                throw (AppException) e;
            throw AppException.network(e);
        }
    }


    /**
     * 获取消息列表
     * @param jsonStr
     * @return
     * @throws AppException
     */
    public static List<Message2> getMsgListfromJSON(String jsonStr) throws AppException {
        // Returns an empty list when type is false. Otherwise every jsonarray entry must carry
        // each key read below, including an extras object with extension1 and extension2, or the
        // whole call fails.
        List<Message2> list = new ArrayList<Message2>();
        try {
            JSONObject openFire = new JSONObject(jsonStr);

            if (openFire.getBoolean("type")) {
                JSONArray array = openFire.getJSONArray("jsonarray");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Message2 message = new Message2();
                    message.setId(obj.getInt("id"));

                    message.setRead(obj.getInt("is_look"));
                    message.setTitle(obj.getString("title"));
                    message.setMsg_Statu(obj.getInt("status"));
                    message.setDatetime(obj.getString("pushtime"));
                    message.setBody(obj.getString("content"));
                    message.setMessageName(obj.getString("mem_name"));
                    message.setMessageHead(obj.getString("headpic"));
                    message.setType(obj.getInt("type"));
                    /**
                     *  记录申请家庭建立时间
                     */
                    message.setFamilyBuildTime(obj.getString("familycreatetime"));
                    /**
                     * 记录申请家庭成员数量
                     */
                    message.setFamilyMemberNumber(obj.getInt("member_count"));
                    message.setMessagePhone(obj.getString("mem_mobile"));

					/*扩展1*/
                    {
                        // Unlike the index variant's check, extras is read here with no fallback,
                        // so an entry without it aborts the list.
                        JSONObject extras = obj.getJSONObject("extras");
                        message.setExtension1(extras.getString("extension1"));
                        message.setExtension2(extras.getString("extension2"));
                    }

                    list.add(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing or mistyped key anywhere becomes AppException.xml, and entries already
            // parsed are discarded.
            throw AppException.xml(e);
        }
        return list;
    }

    /**
     * 获取消息列表
     * @param jsonStr
     * @return
     * @throws AppException
     */
    public static List<Message2> getIndexMsgListfromJSON(String jsonStr) throws AppException {
        // Lighter variant: it reads only id, is_look, title, pushtime, content, type and the
        // extras pair, so entries lacking member or family fields still parse.
        List<Message2> list = new ArrayList<Message2>();
        try {
            JSONObject openFire = new JSONObject(jsonStr);

            if (openFire.getBoolean("type")) {
                JSONArray array = openFire.getJSONArray("jsonarray");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    Message2 message = new Message2();
                    message.setId(obj.getInt("id"));
                    message.setRead(obj.getInt("is_look"));
                    message.setTitle(obj.getString("title"));
                    message.setDatetime(obj.getString("pushtime"));
                    message.setBody(obj.getString("content"));

                    message.setType(obj.getInt("type"));

					/*扩展1*/
                    JSONObject extras = obj.getJSONObject("extras");
                    if(extras != null) {
                        message.setExtension1(extras.getString("extension1"));
                        message.setExtension2(extras.getString("extension2"));
                    }


                    list.add(message);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            throw AppException.xml(e);
        }
        return list;
    }

    /**
     * 获取系统消息
     * @param appContext
     * @param userid
     * @param pages
     * @param isRefresh
     * @return
     * @throws AppException
     */
    public static Bundle getSystemMsgList(final AppContext appContext,final long userid,
                                          final int pages,boolean isRefresh) throws AppException{
        Bundle bundle=new Bundle();
        // The query carries the sign token that login stored.
        String url=_MakeURL(
                "https://app.obdetra.com/app_api/v2.4.1/json_201411/userdata.jsp",
                new HashMap<String, Object>() {
                    {
                        put("action", "getMessageList");
                        put("userid",userid);
                        put("push_type", 0);
                        put("pages", pages);
                        put("sign", Util.getDataToken(appContext, "config", "data_token"));
                    }
                }
        );
        try {
            // The cache key joins action, user and page. For example, userid 42 and page 1 give
            // getMessageList42_1.
            String _key = "getMessageList" + userid+"_"+pages;
            JSONObject res = null;
            String rLetterJson = "";
            int pageSize = 0;
            // A refresh always hits the network and caches the raw reply only when type is true. A
            // non-refresh read uses the cache and makes no request, leaving res null on a cache
            // miss.
            if(isRefresh){
                rLetterJson = StringUtils.inputStream2String(http_get(appContext,url));
                res = new JSONObject(rLetterJson);
                if(res.getBoolean("type")){
                    appContext.setProperty(_key, rLetterJson);
                }
            }else{
                if (appContext.containsProperty(_key)) {// 缓存是否存在
                    rLetterJson = appContext.getProperty(_key);
                    res = new JSONObject(rLetterJson);
                    Util.i("", "cache:" + rLetterJson);
                }
            }

            List<Message2> list = new ArrayList<Message2>();
            // On a cache miss the list stays empty and pagesize stays 0. Otherwise pagesize comes
            // from optInt, which yields 0 when the key is absent.
            if(res != null){
                JSONObject rObj = new JSONObject(rLetterJson);
                list = getMsgListfromJSON(rLetterJson);
                pageSize = rObj.optInt("pagesize");
            }
            // The message list is wrapped as the single element of an outer ArrayList before it
            // goes into the bundle's Parcelable list slot.
            ArrayList arrayList=new ArrayList();
            arrayList.add(list);
            bundle.putParcelableArrayList("list", arrayList);
            bundle.putInt("pagesize", pageSize);
            // A true flag stored under the cache key itself marks the bundle as answering that
            // key.
            bundle.putBoolean(_key, true);
            return bundle;
        } catch (JSONException e) {
            throw AppException.xml(e);
        } catch (Exception e) {
            if(e instanceof AppException)
                throw (AppException) e;
            throw AppException.network(e);
        }
    }
    /**
     * 获取我的消息
     * @param context
     * @param userid
     * @return
     * @throws AppException
     */
    public static Bundle getMyMsgList(final AppContext context,final long userid, final int pageIndex,
                                      boolean isRefresh) throws AppException{
        Bundle bundle=new Bundle();
        // Same flow as getSystemMsgList, but with the fixed msg_type 2 and no sign parameter.
        String url=_MakeURL(
                "https://app.obdetra.com/app_api/v2.4.1/json_201411/userdata.jsp",
                new HashMap<String, Object>() {
                    {
                        put("action", "getxiaoxi");
                        put("userid", userid);
                        put("msg_type",2);
                        put("pages", pageIndex);
                    }
                }
        );
        try {
            // The cache key includes the fixed msg_type. For example, userid 42 and page 1 give
            // getxiaoxi42_2_1.
            String _key = "getxiaoxi" + userid+"_2_"+pageIndex;
            JSONObject res=null;
            String rLetterJson = "";
            int pageSize = 0;
            if(isRefresh){
                rLetterJson = StringUtils.inputStream2String(http_get(context,url));
                res=new JSONObject(rLetterJson);
                if(res.getBoolean("type")){
                    context.setProperty(_key, rLetterJson);
                    Util.i("", "new:" + rLetterJson);
                }
            }else{
                if (context.containsProperty(_key)) {// 缓存是否存在
                    rLetterJson = context.getProperty(_key);
                    res=new JSONObject(rLetterJson);
                    Util.i("", "cache:" + rLetterJson);
                }
            }
            List<Message2> list = new ArrayList<Message2>();
            if(res != null){
                JSONObject rObj = new JSONObject(rLetterJson);
                list = getMsgListfromJSON(rLetterJson);
                pageSize = rObj.optInt("pagesize");
            }
            ArrayList arrayList=new ArrayList();
            arrayList.add(list);
            bundle.putParcelableArrayList("list", arrayList);
            bundle.putInt("pagesize", pageSize);
            bundle.putBoolean(_key, true);
            return bundle;
        } catch (JSONException e) {
            throw AppException.xml(e);
        } catch (Exception e) {
            if(e instanceof AppException)
                throw (AppException) e;
            throw AppException.network(e);
        }
    }

    /**
     * 删除系统消息
     * @param appContext
     * @param userid
     * @param mid
     * @return
     * @throws AppException
     */
    public static Result delSystemMsg(AppContext appContext,final long userid,
                                                  final int mid) throws AppException{
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("action", "delmessage");
        map.put("userid",userid);
        map.put("mid",mid);
        // Includes the sign token from login alongside the message id.
        map.put("sign", Util.getDataToken(appContext, "config", "data_token"));
        try {
            // Sent as multipart through _post with no files, then Result.fromJSON parses the body
            // text.
            return Result.fromJSON(StringUtils.inputStream2String(_post(appContext,"https://app.obdetra.com/app_api/v2.4.1/json_201411/userdata.jsp", map,null)));
        } catch (Exception e) {
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }

    /**
     * 删除家庭成员
     * @param appContext
     * @param userid
     * @param fs_mem_id
     * @return
     * @throws AppException
     */
    public static Result delFamily(AppContext appContext,final int userid,
                                   final String fs_mem_id) throws AppException{

        Map<String,Object> map=new HashMap<String,Object>();
        map.put("action", "delmember");
        map.put("userid",userid);
        map.put("fs_mem_id",fs_mem_id);
        try {
            // Unlike delSystemMsg, this removal is posted without a sign value.
            return Result.fromJSON(StringUtils.inputStream2String(_post(appContext,"https://app.obdetra.com/app_api/v2.4.1/json_201411/friendster.jsp", map,null)));
        } catch (Exception e) {
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }
    /**
     * 修改城市信息
     * @param appContext
     * @param userid
     * @param province
     * @param city
     * @param area
     * @return
     * @throws AppException
     */
    public static Result changeFamilyAdd(final AppContext appContext,final int userid,final int province,
                                         final int city,final int area)
            throws AppException {
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("action", "updateusercity");
        map.put("userid",userid);
        map.put("province",province);
        map.put("city",city);
        map.put("area",area);
        try {
        // Posted as multipart through http_post with no files and no result field, so
        // Result.fromJSON parses the reply.
        return http_post(appContext,"https://app.obdetra.com/app_api/v2.4.1/json_201411/userdata.jsp", map,null,null);
    } catch (Exception e) {
        if(e instanceof AppException){
            throw (AppException) e;
        }
        throw AppException.network(e);
    }
    }

    /**
     * POST请求
     *
     * @param path
     *            路径
     * @param params
     *            参数
     * @param files
     *            文件
     * @param chunyu_http
     *            非空时按此字段解析结果
     * @return
     */
    public static Result http_post(AppContext appContext,String path,Map<String,Object> params,Map<String,File> files,String chunyu_http) throws AppException, IOException{
        // A non-empty field name selects Result.fromJSONExObject, which receives the body and that
        // name; null or empty selects Result.fromJSON. Both branches send exactly one multipart
        // request through _post.
        if(chunyu_http != null && chunyu_http.length()>0){
            return Result.fromJSONExObject(StringUtils.inputStream2String(_post(appContext,path,params,files)),chunyu_http);
        }else{
            return Result.fromJSON(StringUtils.inputStream2String(_post(appContext,path,params,files)));
        }
    }


    /**
     * 公用请求
     *
     * @param path
     *            路径
     * @param params
     *            参数
     * @param files
     *            文件
     * @param chunyu_http
     *            非空时按此字段解析结果
     * @return
     */
    public static Result public_post(AppContext appContext,String path,ArrayList<NameValuePair> params,Map<String,File> files,String chunyu_http) throws AppException, IOException{
        // Form-post counterpart of http_post: the same choice of parser, but the transport is
        // common_Post, which appends the client fields to params.
        if(chunyu_http != null && chunyu_http.length()>0){
            return Result.fromJSONExObject(StringUtils.inputStream2String(common_Post(appContext,path,params,files)),chunyu_http);
        }else{
            return  Result.fromJSON(StringUtils.inputStream2String(common_Post(appContext,path,params,files)));
        }
    }



    /**
     * The action argument is used as the full request URL. The sign token is written into the
     * caller's map before posting.
     */
    public static Result postsosdistory(AppContext appContext,String action,Map<String,Object> params) throws AppException {
        try {
            params.put("sign",Util.getDataToken(appContext,"config","data_token"));

            return http_post(appContext,action,params,null,null);
        } catch (Exception e) {
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }

    /***
     * 修改头像
     * @param uid
     * @param file
     * @throws AppException
     */
    public static Result changeIcon(AppContext appContext,final long uid,File file) throws AppException{
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("action", "setuserhead");
        map.put("userid",uid);
        map.put("pic","all");
        map.put("sign",Util.getDataToken(appContext,"config","data_token"));

        Map<String,File> files=new HashMap<String,File>();
        files.put("img0", file);
        map.put("filenum", 1);
        try {
            // The avatar goes as part img0 with filenum 1, and mem_headpic is the field handed to
            // fromJSONExObject.
            return http_post(appContext,"https://app.obdetra.com/app_api/v2.4.1/json_201411/uppagepost.jsp",map, files,"mem_headpic");
        } catch (Exception e) {
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }

    /**
     * 天气服务：某城市（地址文字须已 URL 编码）或某经纬度（"经度,纬度"）今天起的天气
     */
    public static Weather getBaiDuWeather(AppContext appContext, String address) throws AppException {
        // The location is concatenated unencoded, so it must arrive as encoded city text or as a
        // longitude,latitude pair. http_get sends no cookie to this host.
        String url = "http://api.weather.example/telematics/v3/weather?location=" + address + "&output=json";
        try {
            // Only JSON errors are translated here; transport failures already arrive as
            // AppException from http_get.
            return Weather.fromBaiduJSON(StringUtils.inputStream2String(http_get(appContext, url)));
        } catch (org.json.JSONException e) {
            throw AppException.xml(e);
        }
    }


    /**
     * 某地区（地区编码）今天的天气，由天气服务按其城市名取得；编码对不上城市或没有当天的天气时为 null
     */
    public static Weather getWeather(AppContext appContext, Integer cityCode) throws AppException {
        // A null name from Weather.containsCityCode means the code matches no city, and the lookup
        // ends without a request.
        String city = Weather.containsCityCode(cityCode);
        if (city == null) {
            return null;
        }
        Weather weather;
        try {
            // The name is UTF-8 encoded here because getBaiDuWeather inserts it into the URL
            // verbatim.
            weather = getBaiDuWeather(appContext, java.net.URLEncoder.encode(city, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw AppException.network(e);
        }
        // isNoDayData guards the get(0) below on the day list.
        if (weather.isNoDayData()) {
            return null;
        }
        // The first entry of the day list supplies today's values.
        net.tortavia.app.ui.bean.WeatherBean today = weather.getBaiduWeather().getWeather_data().get(0);
        weather.city = weather.getBaiduWeather().getCurrentCity();
        // Removes the degree signs, then splits on the tilde. For example, 30 ~ 22℃ gives temp1
        // 30℃ and temp2 22℃, while a single 25℃ gives 25℃ for both, since the first and last
        // pieces coincide.
        String[] temps = today.getTemperature().replace("℃", "").split("~");
        weather.temp1 = temps[0].trim() + "℃";
        weather.temp2 = temps[temps.length - 1].trim() + "℃";
        weather.weather1 = today.getWeather();
        weather.wind1 = today.getWind();
        weather.fl1 = "";
        // The icon is picked from the weather text, so weather1 must be assigned before this line.
        weather.img1 = weather.GetWeatherPic(weather.weather1);
        return weather;
    }

    /**
     * 修改我的家庭圈头像
     * @param appContext
     * @param uid
     * @param fs_id
     * @param file
     * @return
     * @throws AppException
     */
    public static Result changeMyfamilyIcon(AppContext appContext,long uid,final int fs_id,File file) throws AppException{
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("action", "setFamilyCircleHeadpic");
        map.put("userid",uid);
        map.put("fs_id",fs_id);
        map.put("sign",Util.getDataToken(appContext,"config","data_token"));

        Map<String,File> files=new HashMap<String,File>();
        files.put("img0", file);
        map.put("filenum", 1);
        try {
            // Unlike changeIcon, no result field is passed, so the reply is parsed with
            // Result.fromJSON.
            return http_post(appContext,"https://app.obdetra.com/app_api/v2.4.1/json/uppicpagepost.jsp",map, files,null);
        } catch (Exception e) {
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }

    /**
     * 绑定手机
     * @param appContext
     * @param uid
     * @param mobile
     * @param verify
     * @return
     * @throws AppException
     */
    public static Result bindingMobile(AppContext appContext, long uid, final String mobile, final String verify) throws AppException {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("action", "setmobile"));
        // NameValuePair takes strings, so numeric ids are turned into text by concatenation.
        params.add(new NameValuePair("userid", uid+""));
        params.add(new NameValuePair("mobile",mobile));
        params.add(new NameValuePair("verify",verify));

        params.add(new NameValuePair("sign",Util.getDataToken(appContext,"config","data_token")));

        try {

            // Form post through public_post; common_Post appends the client fields to this list
            // first.
            return public_post(appContext,"https://app.obdetra.com/app_api/v2.4.1/json_201411/user.jsp",params,null,null);
        } catch (Exception e) {
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }

    /**
     * 加关注
     * @param context
     * @param uid
     * @param attenUid
     * @throws AppException
     */
    public static Result addAtten(AppContext context,long uid,long attenUid) throws AppException {
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("action", "setfriend");
        map.put("userid",uid);
        map.put("fu_id",attenUid);

        try {
            // Multipart post without a sign value, with the reply parsed by Result.fromJSON.
            return http_post(context,"https://app.obdetra.com/app_api/v2.4.1/json_201411/userdata.jsp",map,null,null);
        } catch (Exception e) {
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }
    /**
     * 邀请家庭成员
     * @param context
     * @param uid
     * @param fu_id	应邀ID
     * @param fs_id	家庭ID
     * @return
     * @throws AppException
     */
    public static Result inviteFriend(AppContext context,long uid,long fu_id,int fs_id) throws AppException {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("action", "memberinvite"));
        params.add(new NameValuePair("userid", uid+""));
        params.add(new NameValuePair("invite_id",fu_id+""));
        params.add(new NameValuePair("fs_id",fs_id+""));

        // The sign token from login accompanies the invitation.
        params.add(new NameValuePair("sign",Util.getDataToken(context,"config","data_token")));

        try {
            return public_post(context,"https://app.obdetra.com/app_api/v2.4.1/json_201411/friendster.jsp",params,null,null);
        } catch (Exception e) {
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }

    /**
     *  取消关注
     * @param context
     * @param uid
     * @param unfollowUid
     * @return
     * @throws AppException
     */
    public static Result unfollowFriend(AppContext context,long uid,long unfollowUid) throws AppException {
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("action", "memberSetFriendOut");
        map.put("userid",uid);
        map.put("fu_id",unfollowUid);

        try {
            return http_post(context,"https://app.obdetra.com/app_api/v2.4.1/json_201411/userdata.jsp",map,null,null);
        } catch (Exception e) {
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }

    /**
     * 读取喵机构消息
     * @param appContext
     * @param userid
     * @param id
     * @throws AppException
     */
    public static Result readMiaoMessage(AppContext appContext,final long userid,final int id) throws AppException{
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("action", "updataMessage");
        map.put("userid",userid);
        map.put("id",id);
        try {
            // Calls _post directly and parses with Result.fromJSON, which matches http_post with
            // no result field.
            return Result.fromJSON(StringUtils.inputStream2String(_post(appContext,"https://app.obdetra.com/app_api/v2.4.1/json_201411/jigou.jsp", map,null)));
        } catch (Exception e) {
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }

    /**
     * 删除喵机构消息
     * @param appContext
     * @param userid
     * @param mid
     * @return
     * @throws AppException
     */
    public static Result delMiaoMessage(AppContext appContext,final long userid,final int mid) throws AppException{
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("action", "delSterMessage");
        map.put("userid",userid);
        map.put("mid",mid);
        try {
            return Result.fromJSON(StringUtils.inputStream2String(_post(appContext,"https://app.obdetra.com/app_api/v2.4.1/json_201411/jigou.jsp", map,null)));
        } catch (Exception e) {
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }
    /**
     * 申请加入友聚圈
     * @param appContext
     * @param uid
     * @param gn_id
     * @return
     * @throws AppException
     */
    public static Result joinSter(AppContext appContext, int uid, int gn_id) throws AppException {
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("action", "applystermember");
        map.put("userid",uid);
        map.put("fs_id",gn_id);
        try {
            return http_post(appContext, "https://app.obdetra.com/app_api/v2.4.1/json_201411/jigou.jsp", map,null,null);
        } catch (Exception e) {
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }
    /**
     * 同意加入圈子
     * @param appContext
     * @param uid
     * @param mem_id
     * @param gn_id
     * @return
     * @throws AppException
     */
    public static Result agreeJoinSter(AppContext appContext,long uid,int mem_id,int gn_id) throws AppException {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("action", "memberAcceptJoinFamilyCircle"));
        params.add(new NameValuePair("userid", uid+""));
        // The member id is sent under the name mid.
        params.add(new NameValuePair("mid",mem_id+""));
        params.add(new NameValuePair("sign",Util.getDataToken(appContext,"config","data_token")));

        try {
            return public_post(appContext,"https://app.obdetra.com/app_api/v2.4.1/json_201411/family.jsp",params,null,null);
        } catch (Exception e) {
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }
    /**
     * 不同意加入圈子
     * @param appContext
     * @param uid
     * @param mem_id
     * @param gn_id
     * @return
     * @throws AppException
     */
    public static Result disagreeJoinSter(AppContext appContext,long uid,int mem_id,int gn_id) throws AppException {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // Same request shape as agreeJoinSter, with the refusing action name.
        params.add(new NameValuePair("action", "memberNOAcceptJoinFamilyCircle"));
        params.add(new NameValuePair("userid", uid+""));
        params.add(new NameValuePair("mid",mem_id+""));
        params.add(new NameValuePair("sign",Util.getDataToken(appContext,"config","data_token")));

        try {
            return public_post(appContext,"https://app.obdetra.com/app_api/v2.4.1/json_201411/family.jsp",params,null,null);
        } catch (Exception e) {
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }

    /**
     * 成员获取任务
     * @param appContext
     * @param uid
     * @param id
     * @return
     * @throws AppException
     */
    public static Result tasklingqu(AppContext appContext,long uid,String id) throws AppException {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new NameValuePair("action", "setTaskAdd"));
        params.add(new NameValuePair("sign",Util.getDataToken(appContext,"config","data_token")));
        params.add(new NameValuePair("userid", uid+""));
        // The task id string is sent unchanged as taskId.
        params.add(new NameValuePair("taskId",id));

        try{
            return public_post(appContext,"https://app.obdetra.com/act/json/task.jsp",params,null,null);
        }catch (Exception e){
            if(e instanceof AppException){
                throw (AppException) e;
            }

            throw AppException.network(e);
        }
    }

    /**
     * 修改喵圈名称
     * @param appContext
     * @param uid
     * @param gn_id
     * @param gn_name
     * @return
     * @throws AppException
     */
    public static Result changeSterName(AppContext appContext,int uid,int gn_id,String gn_name) throws AppException {
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("action", "editstername");
        map.put("userid",uid);
        // The new name travels as a UTF-8 text part, so no manual encoding is needed, unlike the
        // GET helpers.
        map.put("fs_name",gn_name);
        map.put("fs_id",gn_id);
        try {
            return http_post(appContext, "https://app.obdetra.com/app_api/v2.4.1/json_201411/jigou.jsp", map,null,null);
        } catch (Exception e) {
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }
    /**
     * 修改喵圈简介
     * @param appContext
     * @param uid
     * @param gn_id
     * @param gn_name
     * @return
     * @throws AppException
     */
    public static Result changeSterNote(AppContext appContext,int uid,int gn_id,String gn_name) throws AppException {
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("action", "editsternote");
        map.put("userid",uid);
        map.put("fs_id",gn_id);
        map.put("fs_note",gn_name);
        try {
            return http_post(appContext, "https://app.obdetra.com/app_api/v2.4.1/json_201411/jigou.jsp", map,null,null);
        } catch (Exception e) {
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }

    /**
     * 修改喵圈头像
     * @param appContext
     * @param uid
     * @param gn_id
     * @param file
     * @return
     * @throws AppException
     */
    public static Result changeSterIcon(AppContext appContext,long uid,int gn_id,File file) throws AppException {
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("action", "editsterheadpic");
        map.put("userid",uid);
        map.put("fs_id",gn_id);
        Map<String,File> files=new HashMap<String,File>();
        files.put("img0", file);
        map.put("filenum", 1);
        try {
            return http_post(appContext, "https://app.obdetra.com/act/json/uppicpagepost.jsp", map,files,null);
        } catch (Exception e) {
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }
    /**
     * 离开机构
     * @param actionId
     * @param uid
     * @param gn_id
     * @return
     * @throws AppException
     */
    public static Result leaveSter(AppContext appContext,String actionId,int uid,int gn_id) throws AppException{
        Map<String,Object> map=new HashMap<String,Object>();
        // The action name comes from the caller, so this overload serves any action that takes
        // userid and fs_id on this endpoint.
        map.put("action", actionId);
        map.put("userid",uid);
        map.put("fs_id",gn_id);
        try {
            return http_post(appContext, "https://app.obdetra.com/app_api/v2.4.1/json_201411/jigou.jsp", map,null,null);
        } catch (Exception e){
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }

    /**
     * 新的离开机构
     * @param uid
     * @param gn_id
     * @return
     * @throws AppException
     */
    public static Result leaveSter(AppContext appContext,long uid,int gn_id) throws AppException{
        // Overload chosen by argument types: a long uid selects this fixed setMemberOut request on
        // a different endpoint.
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("action", "setMemberOut");
        map.put("userid",uid);
        map.put("fs_id",gn_id);
        try {
            return http_post(appContext, "https://app.obdetra.com/app_api/v2.4.1/json_201411/guanai_quanzi.jsp", map,null,null);
        } catch (Exception e){
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }

    public static List<Friendster> getFriendsters(AppContext appContext,long uid) throws AppException{
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("action", "getsterlist");
        map.put("userid",uid);

        try {
            String html="";
            // An existing disk-cache entry is returned without any request, so this method never
            // refreshes a cached list. A fetched reply is cached only when its type is true.
            if(appContext.isExistDatafile("getsterlist"+uid)){
                html=appContext.getDiskCache("getsterlist"+uid);
            }else{
                html=StringUtils.inputStream2String(_post(appContext,"https://app.obdetra.com/app_api/v2.4.1/json_201411/jigou.jsp",map,null));
                JSONObject obj=new JSONObject(html);
                boolean b=obj.getBoolean("type");
                if(b){
                    appContext.setDiskCache("getsterlist"+uid,html);
                }
            }
            // Cached and fresh text alike go through Friendster.fromJSON.
            return Friendster.fromJSON(html);
        } catch (Exception e){
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }

    /**
     * 删除帖子
     * @param appContext
     * @param uid
     * @param fs_art_id
     * @throws AppException
     */
    public static Result deleteTweet(AppContext appContext,long uid,int fs_art_id) throws AppException{
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("action", "delart");
        map.put("userid",uid);
        map.put("fs_art_id",fs_art_id);
        try {
            return http_post(appContext, "https://app.obdetra.com/app_api/v2.4.1/json_201411/jigou.jsp", map,null,null);
        } catch (Exception e){
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }

    /**
     * 发送文字信息
     * @param appContext
     * @param tweet
     * @return
     * @throws AppException
     */
    public static Result postTweet(AppContext appContext,Tweet tweet) throws AppException {
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("action","setArticleAdd");// 友聚圈中发帖子
        map.put("userid",tweet.getAuthorId());
        map.put("title",tweet.getTitle());
        map.put("content",tweet.getBody());
        map.put("title",tweet.getTitle());
        map.put("fs_id",tweet.getFsid());
        List<File> filelist=tweet.getFilelist();
        Map<String,File> files=new HashMap<String, File>();
        int i=0;
        // Files are numbered in list order. For example, three files become img0, img1 and img2
        // with filenum 3, and an empty list sends filenum 0 and no file parts.
        for(File file:filelist){
            files.put("img"+i, file);
            i++;
        }
        map.put("filenum", i);
        try {
            return http_post(appContext, "https://app.obdetra.com/app_api/v2.4.1/json_201411/uppagepost.jsp", map,files,null);
        } catch (Exception e) {
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }
    /**
     * 分享帖子
     * @param appContext
     * @param tweet
     * @return
     * @throws AppException
     */
    public static Result shareTweet(AppContext appContext,Tweet tweet) throws AppException {
        Map<String,Object> map=new HashMap<String,Object>();
        map.put("action","addsterarticleshare");
        map.put("userid",tweet.getAuthorId());
        map.put("content",tweet.getBody());
        map.put("fs_id",tweet.getFsid());
        map.put("is_plaza", tweet.getIsPlaza());
        map.put("is_share", tweet.getIsShare());
        map.put("share_art_id",tweet.getShareArtID());
        map.put("mobileLat",tweet.getLatitude());
        map.put("mobileLng",tweet.getLongitude());
        // Images are named from img0 upward and counted into filenum exactly as in postTweet.
        List<File> filelist=tweet.getFilelist();
        Map<String,File> files=new HashMap<String, File>();
        int i=0;
        for(File file:filelist){
            files.put("img"+i, file);
            i++;
        }
        map.put("filenum", i);
        try {
            return http_post(appContext, "https://app.obdetra.com/app_api/v2.4.1/json_201411/uppagepost.jsp", map,files,null);
        } catch (Exception e) {
            if(e instanceof AppException){
                throw (AppException) e;
            }
            throw AppException.network(e);
        }
    }

    /**
     * 设置信息状态
     * @param appContext
     * @param userid
     * @param msgid
     * @param islook
     * @return
     * @throws AppException
     */
    public static int setMiaoQuanMsgRead(final AppContext appContext, final long userid,
                                         final int msgid,final int islook) throws AppException{
        String url=_MakeURL(
                "https://app.obdetra.com/app_api/v2.4.1/json_201411/guanai_quanzi.jsp",
                new HashMap<String, Object>() {
                    {
                        put("action","setMessageLook");
                        put("userid", userid);
                        put("message_id",msgid);
                        put("is_look",islook);
                        put("sign",Util.getDataToken(appContext, "config", "data_token"));
                    }
                }
        );
        try {
            String letterJson = StringUtils.inputStream2String(http_get(appContext, url));;
            JSONObject rObj = new JSONObject(letterJson);
            // The raw reply is stored under a key such as setMessageLook_42_7, but only when type
            // is true. The method returns 1 whenever the reply parses, whatever type says.
            if(rObj.getBoolean("type")){
                // 更新未读消息
                appContext.setProperty("setMessageLook" + "_" + userid+"_"+msgid, letterJson);
            }
            return 1;
        } catch (JSONException e) {
            throw AppException.xml(e);
        } catch (Exception e) {
            if(e instanceof AppException)
                throw (AppException) e;
            throw AppException.network(e);
        }
    }
    /**
     * 设置用户所有信息为已读
     * @param context
     * @param uid
     * @return
     * @throws AppException
     */
    public static int emptyMiaoQuanMsgs(final AppContext context, final int uid)
            throws AppException {
        String url=_MakeURL(
                "https://app.obdetra.com/app_api/v2.4.1/json_201411/guanai_quanzi.jsp",
                new HashMap<String, Object>() {
                    {
                        put("action", "setMessageClear");
                        put("userid", uid);
                    }
                }
        );
        try {
            String letterJson = StringUtils.inputStream2String(http_get(context, url));;
            JSONObject rObj = new JSONObject(letterJson);
            // When type is true, returns 1 and stores the reply under setMessageClear plus the
            // user id; otherwise returns 0.
            if(rObj.getBoolean("type")){
                // 更新未读消息
                context.setProperty("setMessageClear" + uid, letterJson);
                return 1;
            }else{
                return 0;
            }
        } catch (JSONException e) {
            throw AppException.xml(e);
        } catch (Exception e) {
            if(e instanceof AppException)
                throw (AppException) e;
            throw AppException.network(e);
        }
    }

    /**
     * Returns 0 when the reply's type is true, after storing it under updataxiaoxi plus the user
     * id, and -1 when type is false; failures throw instead.
     */
    public static int setSystemMsgRead(final AppContext appContext, final long userid,
                                       final int mid,final int is_look) throws AppException{
        String url=_MakeURL(
                "https://app.obdetra.com/app_api/v2.4.1/json_201411/userdata.jsp",
                new HashMap<String, Object>() {
                    {
                        put("action", "updatexiaoxistatus");
                        put("userid", userid);
                        put("mid", mid);
                        put("is_look", is_look);
                        put("sign",Util.getDataToken(appContext, "config", "data_token"));
                    }
                }
        );
        try {
            String letterJson = StringUtils.inputStream2String(http_get(appContext, url));;
            JSONObject rObj = new JSONObject(letterJson);
            if(rObj.getBoolean("type")){
                appContext.setProperty("updataxiaoxi" + userid, letterJson);
                return 0;
            }
        } catch (JSONException e) {
            throw AppException.xml(e);
        } catch (Exception e) {
            if(e instanceof AppException)
                throw (AppException) e;
            throw AppException.network(e);
        }
        return -1;
    }

    /**
     * Multipart variant: delegates to _post, which writes the client fields into params.
     */
    public static InputStream postFormData(AppContext appContext,String url,Map<String,Object> params, Map<String,File> files) throws AppException {
        return _post(appContext,url,params,files);
    }
    /**
     * Url-encoded form variant: delegates to common_Post, which appends the client fields to
     * params.
     */
    public static InputStream post(AppContext appContext,String url,ArrayList<NameValuePair> params, Map<String,File> files) throws AppException {
        return common_Post(appContext,url,params,files);
    }

    public static Result changeProfile(final AppContext appContext,
                                       final User clientModel, String fmid)
            throws AppException, UnsupportedEncodingException {
        return null;
    }

}
