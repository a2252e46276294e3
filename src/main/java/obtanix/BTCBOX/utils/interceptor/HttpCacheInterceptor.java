package obtanix.BTCBOX.utils.interceptor;

import obtanix.BTCBOX.base.BoxApplication;
import obtanix.BTCBOX.utils.NetworkUtil;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 共通的cache处理
 */
public class HttpCacheInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // 无网络时强制使用缓存
        if (!NetworkUtil.isNetworkAvailable(BoxApplication.myApp)) {
            request = request.newBuilder()
                    .cacheControl(CacheControl.FORCE_CACHE)
                    .build();
        }

        Response response = chain.proceed(request);

        // Connectivity is checked again instead of reusing the first result, so a change while the
        // request runs decides which header the response gets.
        if (NetworkUtil.isNetworkAvailable(BoxApplication.myApp)) {
            // With max-age=0 a stored copy counts as stale immediately, so online requests go back
            // to the network.
            int maxAge = 0;
            response = response.newBuilder()
                    .header("Cache-Control", "public, max-age=" + maxAge)
                    .removeHeader("Pragma")
                    .build();
        } else {
            // 60*60*24*28 = 2,419,200 seconds.
            int maxStale = 60 * 60 * 24 * 28; // 离线时缓存保存4周
            response = response.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                    .removeHeader("Pragma")
                    .build();
        }

        return response;
    }
}
