/*
 * Response interceptor that passes every header of each response to the shared cookie manager in
 * OkHttpCookieStore, keyed by the request URI that AddCookiesInterceptor later looks up.
 */
package obtanix.BTCBOX.utils.interceptor;

import obtanix.BTCBOX.utils.OkHttpCookieStore;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * OKHttpUtil 返回cookie处理
 *
 */

public class SaveCookiesInterceptor implements Interceptor {
    private static final String COOKIE_PREF = "cookies_prefs";

    @Override
    public Response intercept(Chain chain) throws IOException {

        Response response = chain.proceed(chain.request());

        Map<String,List<String>> multimap = response.headers().toMultimap();
        try {
            // A failure while storing is only printed, so cookie problems never stop the response
            // from reaching the caller.
            OkHttpCookieStore.getCookieManger().put(chain.request().url().uri(),multimap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }
}
