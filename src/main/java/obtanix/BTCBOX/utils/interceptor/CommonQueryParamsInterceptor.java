/*
 * Passes each request on unchanged and returns the response as it arrives.
 */
package obtanix.BTCBOX.utils.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 共通的请求参数。UDID等参数已由HttpUtil拼在URL上，这里不再追加。
 */
public class CommonQueryParamsInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
