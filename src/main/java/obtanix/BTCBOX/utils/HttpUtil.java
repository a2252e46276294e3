/*
 * Sends HTTP requests from background threads and hands the results to callbacks through one
 * static Handler, so callbacks run on that handler's looper thread and not on the worker. The
 * async GET and POST methods each start a new Thread, run a blocking OkHttp call on the client
 * from AppUtil.getInstance(), and pass the body, or the literal string "null" on failure, to
 * requestComplete. requestComplete wraps it in an HttpMsg and posts it to the handler, which
 * checks the JSON for the "LT" and "SL" session codes before calling the callback. Cookies are
 * kept as one "k=v;k=v" string under "cookie" in the "jubi" preferences, which the
 * HttpURLConnection helpers both read and update.
 */
package obtanix.BTCBOX.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import obtanix.BTCBOX.Bean.HttpBean;
import obtanix.BTCBOX.Bean.HttpEntry;
import obtanix.BTCBOX.activities.LoginActivity;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.utils.download.ProgressResponseBody;
import obtanix.BTCBOX.utils.interceptor.DownLoadInterceptor;

import com.lidroid.xutils.util.LogUtils;

import db.cache.CacheManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 跟服务器交互的网络工具
 *
 */
public class HttpUtil
{
    /**
     * Created when the class is first loaded, with no Looper argument, so it binds to that
     * thread's looper. Every requestComplete posts here with what=1. handleMessage then picks the
     * text callback, the image callback, or both, from whichever fields of the HttpMsg are set.
     */
    private static Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast holds because only the two requestComplete methods post to this handler,
            // and both pass an HttpMsg as obj.
            HttpMsg httpMsg = (HttpMsg) msg.obj;
            if(null!=httpMsg.callBack){
                try {
                    // A null response reaches neither the session checks nor the callback.
                    if (httpMsg.response == null) {
                        //提交内容为空,
                        return;
                    } else {
                        if (null != httpMsg.response) {
                            // A reply that is not a JSON object throws here and goes to the catch
                            // below. The callback still runs afterwards. The failure string "null"
                            // takes this path: its stack trace is printed, and the callback then
                            // receives "null".
                            JSONObject jsonObject = new JSONObject(httpMsg.response);
                            // equals(0) compares with an Integer, so only a JSON integer 0
                            // matches; a status of "0" as a string does not. Example:
                            // {"status":0,"msg":"LT"} opens the login screen, logs the user out
                            // and returns, so the callback is never called for that reply.
                            if (jsonObject.get("status").equals(0) && jsonObject.getString("msg").equals("LT")) {
                                //认证失效
                                Intent intent = new Intent(httpMsg.context, LoginActivity.class);
                                // SINGLE_TOP reuses a LoginActivity that is already on top, so
                                // several expired replies arriving together do not stack login
                                // screens.
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//防止打开多个登录界面
                                httpMsg.context.startActivity(intent);
                                UserHelper.getInstance().logout();
                                return;
                            } else if (jsonObject.get("status").equals(0) && jsonObject.getString("msg").equals("SL")) {
                                // The reply's "data" string is stored before the login screen
                                // opens. If "data" is absent, getString throws, the catch below
                                // handles it, and the callback then runs with the raw reply.
                                UserHelper.getInstance().setSLMsg(jsonObject.getString("data"));
                                Intent intent = new Intent(httpMsg.context, LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//防止打开多个登录界面
                                httpMsg.context.startActivity(intent);
                                UserHelper.getInstance().logout();
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    // org.json reports a missing "status" key with this exact message. Such
                    // replies are normal here and are passed to the callback without a stack
                    // trace.
                    if(!"No value for status".equals(e.getMessage())){
                        e.printStackTrace();
                    }
                }
                // Reached for every non-null reply that is not an "LT" or "SL" reply, including
                // replies that are not JSON at all.
                httpMsg.callBack.httpCallBack(httpMsg.response);
            }

            // The bitmap may be null when the reply was not 2xx or BitmapFactory could not decode
            // the body.
            if (null != httpMsg.imageCallBack) {
                httpMsg.imageCallBack.imageCallback(httpMsg.bitmap);
            }

        }
    };

    /**
     * Appends the getUDID string through getNewUrl, then delegates with isCache false, so replies
     * from this overload are never written to CacheManager.
     */
    public static void AsyncGetRequest(final Context context,String url,HttpCallBack httpCallBack){
        String newUrl = getNewUrl(url, context);
        AsyncGetRequest(context, newUrl, false, httpCallBack);
    }
    /**
     * 异步Get请求
     * @param context
     * @param url
     * @param isCache
     * @param httpCallBack
     */
    public static void AsyncGetRequest(final Context context,final String url,final boolean isCache,final HttpCallBack httpCallBack){
        // Each call starts its own thread, with no pool and no way to cancel. With a null context
        // nothing is sent and the callback is never called.
        new Thread(){
            @Override
            public void run() {
                if(null!=context){
                    OkHttpClient okHttpClient = AppUtil.getInstance();
                    Request request = new Request.Builder()
                            .url(url)
                            .build();
                    try {
                        Response response  = okHttpClient.newCall(request).execute();
                        if(response.isSuccessful()){
                            // cacheResponse and networkResponse show whether OkHttp's own HTTP
                            // cache or the network served the reply. This is separate from
                            // CacheManager below.
                            LogUtils.e("from cache_okhttp"+response.cacheResponse());
                            LogUtils.e("httputil---okhttp"+response.networkResponse());
                            // body().string() reads the whole body and closes it, and it can only
                            // be read once. That is why the single temp value feeds both the
                            // callback and the cache.
                            String temp = response.body().string();
                            requestComplete(context, temp, httpCallBack);
                            // The callback is posted before the cache write, but posting only
                            // queues a message, so the write is not delayed by it. Empty bodies
                            // are not cached. The cache key is the URL exactly as passed in.
                            if (isCache && !TextUtils.isEmpty(temp)) {
                                CacheManager.INSTANCE.addCache(url, temp);
                            }
                        }else {
                            LogUtils.e("httputil---okhttp失败");
                            // Non-2xx replies reach the callback as the four-letter string "null",
                            // not as a Java null, so callers tell failure apart by comparing
                            // against that text.
                            requestComplete(context,"null", httpCallBack);
                        }
                    } catch (IOException e) {
                        // A network failure reaches the callback as "null", like a non-2xx reply.
                        e.printStackTrace();
                        requestComplete(context,"null", httpCallBack);
                    }
                }
            }

        }.start();

    }

    /**
     * Turns "a=1&b=x%20y&c&d=" into fields a="1", b="x y", c="" and d="". For "d=", split drops
     * the trailing empty string, which leaves one part. An empty params string yields one field
     * with an empty name and an empty value.
     */
    public static RequestBody params2formBody(String params){
        RequestBody requestBody;
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        LogUtil.e("build",params);
        String[] param = params.split("&");
        for (String pair : param){
            String[] key = pair.split("=");
            if(key.length == 1){
                bodyBuilder.add(Uri.decode(key[0]),"");
            }
            // A pair whose value itself contains '=' splits into more than two parts and is left
            // out. Callers encode such values; %XX escapes are decoded here, and FormBody encodes
            // names and values again.
            if(key.length == 2){
                bodyBuilder.add(Uri.decode(key[0]),Uri.decode(key[1]));
            }
        }
        requestBody = bodyBuilder.build();
        return requestBody;
    }

    /**
     * Only URLs that exactly equal an entry in the fixed list are transformed; any other URL gets
     * params back unchanged. Example: for the login URL with "name=a&pw=b", the result is
     * "name=<b64>&pw=<b64>&version=<b64>", where each <b64> is the RSA public-key encryption of
     * the decoded value, encoded as Base64.
     */
    public static String getCryptoString(String url, String params) {
        ArrayList listAll = new ArrayList(Arrays.asList(new String[]{"https://api.exchange.example/ajax/user/login", "https://api.exchange.example/ajax/user/reg", "https://api.exchange.example/ajax/user/pw", "https://api.exchange.example/ajax/user/pwtrade", "https://api.exchange.example/ajax/user/pw", "https://api.exchange.example/ajax/user/forgetpw"}));
        StringBuffer result = new StringBuffer();
        // List.contains uses String.equals, so a listed URL with an added query or a trailing
        // slash does not match.
        if(listAll.contains(url)){
            Uri uri = Uri.parse(url+"?"+params);
            // The params are parsed as the URL's query so that Uri both splits and percent-decodes
            // them. Because the names form a Set, a key repeated in params is emitted once, with
            // the first value getQueryParameter returns.
            Set<String> query=uri.getQueryParameterNames();
            List<String> listKey = new ArrayList<>(query);
            try {
                for (String key : listKey) {
                    String v = uri.getQueryParameter(key);
                    byte[] encrty = RSAUtils.encryptByPublicKey(v.getBytes());
                    String base64Encode = Base64Utils.encode(encrty);
                    // Keys containing "geetest" keep their decoded plain value. Every other value
                    // is sent encrypted.
                    if(key.contains("geetest")){
                        result.append(key + "=" + uri.getQueryParameter(key) + "&");
                    }else {
                        result.append(key + "=" + base64Encode + "&");
                    }
                }
                // A "version" field holding the encrypted literal "1.7.6" is always appended last,
                // with no trailing "&".
                String v = "1.7.6";
                byte[] encrty = RSAUtils.encryptByPublicKey(v.getBytes());
                String base64Encode = Base64Utils.encode(encrty);
                result.append("version=" + base64Encode);
            } catch (Exception e) {
                LogUtil.d("exception",e.toString());
            }
            return result.toString();
        }else {
            return params;
        }
    }

    private static String getNewUrl(String url, Context mContext) {
        MainActivity activity = MainActivity.getMainActivity();
        String newUrl;
        if (url.contains("?")) {
            newUrl = url + "&" + UserHelper.getInstance().getUDID();
        } else {
            newUrl = url + "?" + UserHelper.getInstance().getUDID();
        }
        return newUrl;
    }

    //异步post请求
    public static void AsyncPostRequest(final Context context,final String url,final String params,final HttpCallBack httpCallBack){
       // Unlike the GET, this overload has no null-context check. The getUDID string is appended
       // inside the worker thread, the params travel in the form body, and the callback is always
       // called, with the body or "null".
       new Thread(){
           @Override
           public void run() {
               OkHttpClient okHttpClient = AppUtil.getInstance();
               // params must be an "&"-joined, percent-encoded string, because params2formBody
               // splits on "&" and "=" before decoding.
               RequestBody requestBody = params2formBody(params);
               String url1 = getNewUrl(url,context);
               Log.d("params1",url1);
               Request request = new Request.Builder()
                       .url(url1)
                       .post(requestBody)
                       .build();
               try {
                   Response response  = okHttpClient.newCall(request).execute();
                   if(response.isSuccessful()){
                       LogUtils.e("from cache_okhttp"+response.cacheResponse());
                       LogUtils.e("httputil---okhttp"+response.networkResponse());
                       String message = response.body().string();
                       LogUtils.e("接口返回信息"+message);
                       requestComplete(context, message, httpCallBack);
                   }else {
                       requestComplete(context,"null", httpCallBack);
                   }
               } catch (IOException e) {
                   e.printStackTrace();
                   requestComplete(context,"null", httpCallBack);
               }
           }

       }.start();
    }
    //异步post请求
    public static void AsyncPostRequest(final Context context,final String url, final Map<String,String> params,final HttpCallBack httpCallBack) {
        // This overload appends no getUDID string. Each map entry goes into the form as given and
        // FormBody encodes it. Fields follow the map's iteration order, which a HashMap does not
        // fix and a LinkedHashMap keeps as insertion order.
        new Thread(){
            @Override
            public void run() {
                OkHttpClient okHttpClient = AppUtil.getInstance();
                FormBody.Builder formBodyBuilder = new FormBody.Builder();
                for(String key : params.keySet()){
                    formBodyBuilder.add(key,params.get(key));
                }
                RequestBody formBody = formBodyBuilder.build();
                Request request = new Request.Builder()
                        .url(url)
                        .post(formBody)
                        .build();
                try {
                    Response response  = okHttpClient.newCall(request).execute();
                    if(response.isSuccessful()){
                        LogUtils.e("from cache_okhttp"+response.cacheResponse());
                        LogUtils.e("httputil---okhttp"+response.networkResponse());
                        requestComplete(context, response.body().string(), httpCallBack);
                    }else {
                        requestComplete(context,"null", httpCallBack);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    requestComplete(context,"null", httpCallBack);
                }
            }

        }.start();
    }


    /**
     * The upload runs synchronously inside the new thread. Photos and fields are built and sent by
     * uploadFileWithOkHttp.
     */
    public static void AsyncPostRequest(final Context context,final String url, final List<HttpEntry> entrys,final List<FormBitmap> formBmps,final HttpCallBack httpCallBack){
        new Thread(){
            @Override
            public void run() {
                // A failed upload or a non-2xx reply reaches the callback as "null", like the
                // other posts.
                String result = "null";
                try {
                    result =uploadFileWithOkHttp(context, url, entrys,formBmps);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // result is either the reply body or the "null" set above, so exactly one callback
                // follows each call.
                requestComplete(context,result, httpCallBack);
            }

        }.start();
    }

    /**
     * 异步加载Image
     * @param context
     * @param url
     * @param httpImageCallBack
     */
    public static void AsyncGetImageRequest(final Context context,final String url,final HttpImageCallBack httpImageCallBack){
        // For an image fetch, an IOException is only printed and the image callback is not called.
        // A non-2xx reply calls it with null.
        new Thread(){
            @Override
            public void run() {
                if(null!=context){
                    OkHttpClient okHttpClient = AppUtil.getInstance();
                    Request request = new Request.Builder()
                            .url(url)
                            .build();
                    try {
                        Response response  = okHttpClient.newCall(request).execute();
                        if(response.isSuccessful()){
                            LogUtils.e("from cache_okhttp"+response.cacheResponse());
                            LogUtils.e("httputil---okhttp"+response.networkResponse());
                            // decodeStream returns null for a body it cannot decode, so the
                            // callback can receive null even after a 2xx reply.
                            Bitmap bitmap = BitmapFactory.decodeStream(response.body().byteStream());
                            requestComplete(bitmap, httpImageCallBack);
                        }else {
                            LogUtils.e("httputil---okhttp失败");
                            requestComplete(null, httpImageCallBack);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }.start();
    }

    /**
     * 通讯结束,回调
     * @param result 请求到的结果
     * @param httpCallBack 通讯数据回调接口
     */
    private static void requestComplete(Context context, String result, HttpCallBack httpCallBack) {
        // obtainMessage reuses a pooled Message. sendMessage queues it, and the callback later
        // runs on the handler's looper thread instead of this worker thread.
        HttpMsg msg=new HttpMsg(context,result, httpCallBack);
        Message message=handler.obtainMessage(1, msg);
        handler.sendMessage(message);
    }

    /**
     * 通讯结束，回调
     * @param bitmap  请求的图片
     * @param httpImageCallBack  图片数据回调接口
     */
    private static void requestComplete(Bitmap bitmap, HttpImageCallBack httpImageCallBack){
        // The image variant leaves the text callback and context unset, so handleMessage skips the
        // session checks and calls only imageCallback.
        HttpMsg msg=new HttpMsg(bitmap, httpImageCallBack);
        Message message=handler.obtainMessage(1, msg);
        handler.sendMessage(message);
    }

    /**
     * 一般请求
     * @param context
     * @param urlPath
     * @return
     */
    private static String getRequest(Context context, String urlPath){
        // 缓存键去掉时间戳参数，请求仍使用原地址
        String cacheUrl = urlPath;
        if (urlPath.contains("?t=") || urlPath.contains("&t=")) {
            cacheUrl = urlPath.substring(0, urlPath.lastIndexOf("t="));
        }
        String key = "";
        try {
            key = URLEncoder.encode(cacheUrl, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Each key's DbUtils row carries an isRequest flag and a cached body. A new row is saved
        // with "1" while isReq stays "0", so the first call still fetches. A row found with "1"
        // returns its cache without fetching. A row found with "0" is set to "1" and then fetched.
        // The finally block resets the flag to "0".
        HttpBean httpInfo= DbUtils.findUrl(key);
        String isReq = "0";
        if (httpInfo == null) {
            httpInfo = new HttpBean();
            httpInfo.setUrl(key);
            httpInfo.setIsRequest("1");
            DbUtils.save(httpInfo);
        }else {
            isReq = httpInfo.getIsRequest();
        }
        // While a fetch for the same key is marked under way, the caller gets the decoded cache,
        // or null when nothing has been cached yet, and no second fetch starts.
        if ("1".equals(isReq)) {
            try {
                String result = null;
                if (httpInfo.getCache() != null) {
                    result = URLDecoder.decode(httpInfo.getCache(), "utf-8");
                }
                LogUtils.e("from cache"+urlPath);
                // If decoding throws, control leaves the catch and continues to the network fetch
                // below.
                return result;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }else {
            httpInfo.setIsRequest("1");
            DbUtils.save(httpInfo);
        }

        LogUtils.e("httputil---" + urlPath);
        HttpURLConnection connection=null;
        InputStreamReader in=null;
        String result = null;
        try{
            URL url=new URL(urlPath);
            connection=(HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Only a 5-second read timeout is set; the connect timeout stays at the platform
            // default.
            connection.setReadTimeout(5000);
            String cookie=getCookie(context);
            if(null!=cookie)
                connection.setRequestProperty("Cookie", cookie);
            in=new InputStreamReader(connection.getInputStream());
            BufferedReader buffer=new BufferedReader(in);
            StringBuffer sb = new StringBuffer();
            String line = null;
            // readLine strips line breaks, so a multi-line body is joined into one line. The same
            // applies to the other readers in this class.
            while ((line=buffer.readLine())!=null){
                sb.append(line);
            }
            result = sb.toString();
            try {
                // Only replies whose integer status is 1 are cached, stored URL-encoded. getInt
                // also accepts "1" given as a string. The row is only written to storage by the
                // save in finally.
                if (result.contains("status")) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (1 == (jsonObject.getInt("status"))) {
                        String tempResult = URLEncoder.encode(result, "utf-8");
                        httpInfo.setCache(tempResult);
                        LogUtils.e(urlPath + "-------" + result);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.e("from-net"+urlPath);
            // Cookies are merged only after the body has been read. A failed read leaves the
            // stored cookie unchanged.
            saveCookie(context, connection);

        }catch(IOException e){
            LogUtils.e("网络错误------"+e.getMessage());
        }finally{
            // Resetting the flag in finally, on success and on failure, keeps later calls from
            // being served the cache forever. This same save also persists any cache set above.
            httpInfo.setIsRequest("0");
            DbUtils.save(httpInfo);
            if(connection!=null)
                connection.disconnect();
            if(in!=null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        // Null after an IOException, since result is only set once reading completes.
        return result;
    }

    /***
     * 一般的Post请求
     * @param context
     * @param url 地址
     * @param entryStr 参数
     * @return 返回下载的json文本
     */
    private static String postRequest(Context context, String url, String entryStr){

        // entryStr must already be a percent-encoded ASCII form string. writeBytes sends only the
        // low byte of each char, so other characters reach the server altered. Any exception
        // returns null.
        LogUtils.e("httputil---" + url);
        HttpURLConnection connection=null;
        InputStreamReader in=null;
        String result = null;
        try{
            URL mURL=new URL(url);
            connection=(HttpURLConnection) mURL.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setRequestProperty("Charset", "utf-8");
            String cookie=getCookie(context);
            if(null!=cookie)
                connection.setRequestProperty("Cookie", cookie);
            // getOutputStream opens the connection. The body must be fully written and closed
            // before getInputStream reads the reply.
            DataOutputStream out=new DataOutputStream(connection.getOutputStream());

            if(null!=entryStr)
                out.writeBytes(entryStr);
            out.flush();
            out.close();

            in=new InputStreamReader(connection.getInputStream());
            BufferedReader buffer=new BufferedReader(in);
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line=buffer.readLine())!=null){
                sb.append(line);
            }
            result = sb.toString();
            saveCookie(context,connection);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(connection!=null)
                connection.disconnect();
            if(in!=null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return result;

    }

    /***
     * 一般的Post请求
     * @param url 地址
     * @param context
     * @param entryStr 参数
     * @return 返回下载的json文本
     */
    private static String postRequest(String url, Context context, String entryStr) {

        // Same flow as the form post, but the Content-Type fixes the boundary. entryStr must
        // already be a complete multipart body whose delimiters are "--" plus that boundary, and
        // it must be ASCII for writeBytes.
        LogUtils.e("httputil---" + url);
        HttpURLConnection connection=null;
        InputStreamReader in=null;
        String result = null;
        try{
            URL mURL=new URL(url);
            connection=(HttpURLConnection) mURL.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");  //post
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=-----------------------------227811574813191");
            connection.setRequestProperty("Charset", "utf-8");
            String cookie=getCookie(context);
            if(null!=cookie)
                connection.setRequestProperty("Cookie", cookie);//有cookie说明已登录
            DataOutputStream out=new DataOutputStream(connection.getOutputStream());

            if(null!=entryStr)
                out.writeBytes(entryStr);
            out.flush();
            out.close();

            in=new InputStreamReader(connection.getInputStream());
            BufferedReader buffer=new BufferedReader(in);
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line=buffer.readLine())!=null){
                sb.append(line);
            }
            result = sb.toString();
            saveCookie(context,connection);
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(connection!=null)
                connection.disconnect();
            if(in!=null)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return result;

    }

    /**
     * Blocks the calling thread, and Android rejects network calls on the main thread. The cookie
     * is sent and any new cookies are saved before the status is checked. Only a 200 reply is
     * decoded; anything else returns null.
     */
    public static Bitmap getBitmap(Context context, String uriPath){

        String url = uriPath;
        InputStream is = null;
        int code = 0;
        Bitmap bitmap = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            String cookie=getCookie(context);
            if(null!=cookie)
                connection.setRequestProperty("Cookie", cookie);
            connection.setConnectTimeout(15*1000);//15s
            connection.setReadTimeout(10*1000);
            connection.connect();
            // code stays 0 in the log when the failure happens before a response arrives.
            code = connection.getResponseCode();
            saveCookie(context, connection);
            if(code == 200){
                is = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
            }

        } catch (IOException e) {
            LogUtil.i("test", "访问失败："+code);
            e.printStackTrace();
        }finally {
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Merges the reply's Set-Cookie values into the stored cookie, with the reply winning on
     * shared names. Example: stored "a=1;b=2" and "Set-Cookie: b=9; Path=/" give {b=9, a=1}, saved
     * as "a=1;b=9" or "b=9;a=1".
     */
    private static void saveCookie(Context context, HttpURLConnection connection) {
        if (null == connection) {
            return;
        }
        Map<String,List<String>> map=connection.getHeaderFields();
        List<String> list=map.get("Set-Cookie");
        if (null == list) {
            return;
        }
        Iterator<String> iterator =  list.iterator();
        String temp;
        String cookieValue = "";
        Map<String,String> oldMap = new HashMap<>();
        while (iterator.hasNext()) {
            temp = iterator.next();
            LogUtil.e("Cookie", temp);
            // Each Set-Cookie value must contain ";" and "=". Otherwise indexOf returns -1 and
            // substring throws, and this method does not catch that.
            temp = temp.substring(0,temp.indexOf(";"));
            oldMap.put(temp.substring(0,temp.indexOf("=")),temp.substring(temp.indexOf("=")+1));
        }

        String localCookie = getCookie(context);
        if (null != localCookie) {
            // "\\;" is a regex for a literal semicolon. Stored parts have no spaces because this
            // class writes them joined with ";" alone.
            String[] infos = localCookie.split("\\;");
            for(int i = 0;i < infos.length;i++){
                String key = infos[i].substring(0,infos[i].indexOf("="));
                if(!oldMap.containsKey(key)) {
                    oldMap.put(key, infos[i].substring(infos[i].indexOf("=")+1));
                }
            }
        }

        // Joins with ";" and no trailing separator. Order follows HashMap iteration, so the stored
        // order is arbitrary.
        int i = 0;
        for (Map.Entry e : oldMap.entrySet()){
            cookieValue += e.getKey()+"="+e.getValue();
            if(i!=oldMap.entrySet().size()-1)
                cookieValue += ";";
            i++;
        }
        SharedPreferences.Editor editor;
        // commit writes synchronously, so getCookie sees the new value as soon as this returns.
        editor = context.getSharedPreferences("jubi", Context.MODE_PRIVATE).edit();
        editor.putString("cookie", cookieValue);
        editor.commit();
    }

    /**
     * 保存okhttp的Cookie
     * @param context
     * @param header
     */
    public static void saveCookie(Context context, Headers header) {
        // The same merge for OkHttp headers. Only headers with no entries at all return early.
        // With no Set-Cookie among them, the stored cookie is still rewritten, including the lang
        // update below.
        List<String> list = new ArrayList<>();
        if(header.size()==0){
            return;
        }
        for(int i=0;i < header.size();i++){
            // The comparison is case-sensitive, so only headers named exactly "Set-Cookie" are
            // collected.
            if(header.name(i).equals("Set-Cookie")){
                list.add(header.value(i));
            }
        }
        String temp;
        String cookieV = "";
        Iterator<String> iterator =  list.iterator();
        Map<String,String> oldMap = new HashMap<>();
        while (iterator.hasNext()) {
            temp = iterator.next();
            temp = temp.substring(0,temp.indexOf(";"));
            oldMap.put(temp.substring(0,temp.indexOf("=")),temp.substring(temp.indexOf("=")+1));
        }
        String sharedCookie = getCookie(context);
        if (null != sharedCookie) {
            String[] infos = sharedCookie.split("\\;");
            // "".split gives one empty part, but a stored value of only semicolons gives none, and
            // then nothing is written.
            if(infos.length==0)
                return;
            for(int i = 0;i < infos.length;i++){
                try {
                    // A stored part without "=" throws here. Only that part is skipped; the rest
                    // of the merge goes on.
                    String key = infos[i].substring(0,infos[i].indexOf("="));
                    if (!oldMap.containsKey(key)) {
                        oldMap.put(key, infos[i].substring(infos[i].indexOf("=")+1));
                    }
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
        // lang is never added, only replaced when the reply or the stored cookie already has it.
        // The new value is the system language or the app's chosen language, with double quotes
        // removed.
        if (oldMap.containsKey("lang")) {
            String lang = UserHelper.getInstance().getFollowSystemLang() ? AppUtil.systemLanguage()
                    : UserHelper.getInstance().getAppLanguage(context);
            oldMap.put("lang", lang.replaceAll("\"", ""));
        }
        int i = 0;
        for (Map.Entry e : oldMap.entrySet()){
            cookieV += e.getKey()+"="+e.getValue();
            if(i!=oldMap.entrySet().size()-1)
                cookieV += ";";
            i++;
        }
        SharedPreferences.Editor editor;
        editor = context.getSharedPreferences("jubi", Context.MODE_PRIVATE).edit();
        editor.putString("cookie", cookieV);
        editor.commit();
    }

    /**
     * The bytes are PNG, which is lossless, and Android ignores the quality argument of 100 for
     * PNG.
     */
    private static byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * The media type given to each photo part in uploadFileWithOkHttp.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/jpeg");

    /**
     * 实现 HTTPS POST 提交请求
     */
    public static void trustAllHosts(){
        // Passing null key and trust managers makes the TLS context use the platform defaults. The
        // result becomes the default factory for every HttpsURLConnection opened afterwards,
        // across the whole process. If this fails, the stack trace is printed and the previous
        // default stays.
        try{
            SSLContext sc = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 从sharedPreferences获得当前的Cookie
     * @param context
     * @return
     */
    public static String getCookie(Context context){
        // Returns null until a cookie is first saved. An empty stored value is returned as "" but
        // not logged.
        SharedPreferences preferences=context.getSharedPreferences("jubi",Context.MODE_PRIVATE);
        String cookie=preferences.getString("cookie", null);
        if (!TextUtils.isEmpty(cookie)) {
            LogUtil.i("cookie", cookie);
        }
        return cookie;
    }

    /**
     * 获取Cookie中指定的值
     * @param context
     * @param key
     * @return
     */
    public static String getCookieValue(Context context, String key){
        // Returns the value of the first part whose name matches, or null when none does. Only the
        // first "=" splits a part, so for stored "a=1;b=x=y", getCookieValue(context, "b") returns
        // "x=y". A part without "=" throws.
        String localCookie = getCookie(context);
        if (null != localCookie) {
            String[] infos = localCookie.split("\\;");
            for(int i = 0;i < infos.length;i++){
                String localKey = infos[i].substring(0,infos[i].indexOf("="));
                if(key.equals(localKey)) {
                    String value = infos[i].substring(infos[i].indexOf("=")+1);
                    return value;
                }
            }
        }
        return null;
    }

    //okhttp的文件post
    public static String uploadFileWithOkHttp(Context context, String url,  final List<HttpEntry> entrys, final List<FormBitmap> formBmps
    ) throws IOException {
        // Blocking: callers must be off the main thread. Each bitmap is written as JPEG at quality
        // 80 to "<cacheDir>/<index>.jpeg", replacing any file from an earlier upload. The files
        // remain after sending. Photos are added before the text fields.
        OkHttpClient okHttpClient = AppUtil.getInstance();
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for(int i=0;i<formBmps.size();i++){
            FormBitmap bitmap = formBmps.get(i);
            File file = new File(context.getCacheDir().getAbsolutePath() + "/" + i + ".jpeg");
            if(file.exists()){
                boolean isDeleted = file.delete();
                if(isDeleted){
                    System.out.println("file Deleted :");
                }
                else{
                    System.out.println("file not Deleted :");
                }
            }
            try{
                // If writing fails, it is only printed. The file is still attached, and OkHttp
                // reads it when the request is sent.
                BufferedOutputStream  out = new BufferedOutputStream (new FileOutputStream(file));
                bitmap.inputBmp.compress(Bitmap.CompressFormat.JPEG,80,out);
                out.close();
            }catch (IOException e){
                e.printStackTrace();
            }
            // Before each photo, a plain form field named "Content-Type" with the value
            // "image/jpeg" is added, so n photos add n such fields.
            builder.addFormDataPart("Content-Type", "image/jpeg");
            // Every photo goes under the one field name "photo[]", with filenames "0.jpeg",
            // "1.jpeg", and so on.
            builder.addFormDataPart("photo[]", file.getName().trim(), RequestBody.create(MEDIA_TYPE_PNG, file));
        }
        for (HttpEntry entry : entrys) {
            builder.addFormDataPart(entry.key, entry.value);
        }

        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Response response = okHttpClient.newCall(request).execute();
        // A non-2xx reply throws. The caller then reports the result "null".
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected code " + response);
        }
        return response.body().string();
    }

    /**
     * Builds a multipart body by hand over HttpURLConnection. HTTPS URLs first reset the default
     * socket factory through trustAllHosts. The cookie comes from OkHttpCookieStore's cookie
     * manager for this URI, not from the "jubi" preferences. Returns the reply body, or null after
     * any exception.
     */
    public static String uploadFile(Context context,String urlPath,final List<HttpEntry> entrys,
                                    final List<FormBitmap> formBmps){
        String result=null;
        try {
            URL url = new URL(urlPath);
            HttpsURLConnection https = null;
            HttpURLConnection connection = null;
            if (url.getProtocol().toUpperCase().equals("HTTPS")) {


                HttpUtil.trustAllHosts();
                https = (HttpsURLConnection) url.openConnection();
                connection = https;

            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
            connection.setDoInput(true);
            // 设置连接主机超时时间
            connection.setConnectTimeout(3000 * 1000);// 3000s
            // 设置从主机读出数据的超时时间
            connection.setReadTimeout(300 * 1000);// 300s
            connection.setDoOutput(true); // 使用 URL 连接进行输出
            connection.setUseCaches(false); // 忽略缓存
            String cookie = "";
            final String BOUNDARY = "*****"; // 边界标识
            URI uri = new URI(urlPath);
            Map<String, List<String>> headers = new HashMap<>(0);
            // Only the first entry of the returned "Cookie" list is used. Without one, cookie
            // stays "" and an empty Cookie header is sent.
            Map<String, List<String>> imapHeader = OkHttpCookieStore.getCookieManger().get(uri, headers);
            if(null!=imapHeader&&imapHeader.containsKey("Cookie")){
                List<String> cookies = imapHeader.get("Cookie");
                if(null!=cookies)
                    cookie = cookies.get(0);
            }
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
            if(null!=cookie)
                connection.setRequestProperty("Cookie", cookie);
            connection.setRequestMethod("POST");
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            // 发送文件数据    bitmap 转 bytes
            //先发送图片数据
            for (int i=0;i<formBmps.size();i++) {
                FormBitmap formBmp = formBmps.get(i);
                // Each part starts with "--*****". Images come first, as PNG bytes from
                // Bitmap2Bytes, named by inputName with filenames img0.png, img1.png, and so on.
                // inputName must be ASCII because writeBytes keeps only low bytes.
                dos.writeBytes("--" + BOUNDARY + "\r\n");
                dos.writeBytes("Content-Disposition: form-data; name=\"" + formBmp.inputName + "\";filename=\"" + "img" + i + ".png" + "\"\r\n");
                dos.writeBytes("Content-Type:image/jpeg" + "\r\n");
                dos.writeBytes("\r\n");
                byte[] bytes = Bitmap2Bytes(formBmp.inputBmp);
                dos.write(bytes, 0, bytes.length);
                dos.writeBytes("\r\n");
            }
            StringBuffer paramsBuffer = new StringBuffer();
            for (HttpEntry entry : entrys) {
                paramsBuffer.append("--" + BOUNDARY + "\r\n");
                paramsBuffer.append("Content-Disposition: form-data; name=\"" + entry.key + "\"");
                paramsBuffer.append("\r\n");
                paramsBuffer.append("Content-Type: text/plain; charset=UTF-8");
                paramsBuffer.append("\r\n");
                paramsBuffer.append("Content-Transfer-Encoding: 8bit");
                paramsBuffer.append("\r\n");
                paramsBuffer.append("\r\n");
                paramsBuffer.append(entry.value);
                paramsBuffer.append("\r\n");
            }
            // getBytes uses the default charset, which is UTF-8 on Android, so text keys and
            // values may hold any characters.
            dos.write(paramsBuffer.toString().getBytes());
            // The closing delimiter "--*****--" ends the body. The server reads no parts after it.
            dos.writeBytes("--" + BOUNDARY + "--" + "\r\n");
            dos.flush();
            //读取返回数据
            InputStreamReader in=new InputStreamReader(connection.getInputStream());
            // getInputStream throws for 4xx and 5xx replies. The outer catch then leaves result as
            // null.
            BufferedReader buffer=new BufferedReader(in);
            StringBuffer sb = new StringBuffer();
            String line = null;
            while ((line=buffer.readLine())!=null){
                sb.append(line);
            }
            result = sb.toString();
            System.out.println("=========" + result);
            dos.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Receives the decoded bitmap, or null, on the handler's looper thread.
     */
    public interface HttpImageCallBack{
        public void imageCallback(Bitmap bitmap);
    }

    /**
     * 下载文件
     * @param url
     * @param progressListener
     * @param callback
     * @return
     */
    public static Call downloadFile(String url, ProgressResponseBody.ProgressListener progressListener, Callback callback){
        // Builds a client with a network interceptor that reports progress to progressListener,
        // then enqueues the call. The callback runs on OkHttp's dispatcher thread, not through the
        // handler. The returned Call can be cancelled.
        OkHttpClient.Builder builder=AppUtil.getOkHttpClientBuilder();
        Request request=new Request.Builder().url(url).build();
        DownLoadInterceptor downLoadInterceptor = new DownLoadInterceptor(progressListener);
        OkHttpClient okHttpClient= builder.addNetworkInterceptor(downLoadInterceptor).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(callback);
        return call;
    }
}
