/*
 * Request interceptor that adds a Cookie header built from what the shared cookie manager in
 * OkHttpCookieStore holds for the request URI, then forwards the rebuilt request;
 * SaveCookiesInterceptor fills that same manager from responses.
 */
package obtanix.BTCBOX.utils.interceptor;

import android.text.TextUtils;

import obtanix.BTCBOX.utils.OkHttpCookieStore;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 本地添加cookies
 * 取本地储存的cookies
 */

public class AddCookiesInterceptor implements Interceptor {
    private static final String COOKIE_PREF = "cookies_prefs";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        //从CookieManager取到该网址相关的cookie
        Map<String, List<String>> m = OkHttpCookieStore.getCookieManger().get(request.url().uri(),new HashMap<String, List<String>>(0));
        // Only the Cookie entry is used; its values are joined with semicolons, so a=1 and b=2
        // become a=1;b=2, and no header is added when nothing is stored.
        if(m != null && m.containsKey("Cookie")){
            List<String> l = m.get("Cookie");
            if(l != null){
                builder.addHeader("Cookie",TextUtils.join(";",l));
            }
        }
        return chain.proceed(builder.build());
    }
}
