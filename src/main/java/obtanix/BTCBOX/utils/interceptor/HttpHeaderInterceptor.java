/*
 * Adds an Accept-Language header to every request. The value is the system language when the user
 * follows the system, otherwise the language saved in the app settings.
 */
package obtanix.BTCBOX.utils.interceptor;

import java.io.IOException;

import obtanix.BTCBOX.base.BoxApplication;
import obtanix.BTCBOX.utils.AppUtil;
import obtanix.BTCBOX.utils.UserHelper;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 共通的请求头：语言与lang cookie相同（跟随系统或应用设置）。
 */
public class HttpHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        String lang = UserHelper.getInstance().getFollowSystemLang() ? AppUtil.systemLanguage()
                : UserHelper.getInstance().getAppLanguage(BoxApplication.myApp);
        // header replaces any Accept-Language already on the request. replaceAll strips double
        // quotes, so a stored "\"ja\"" is sent as ja.
        return chain.proceed(chain.request().newBuilder()
                .header("Accept-Language", lang.replaceAll("\"", ""))
                .build());
    }
}
