/*
 * An OkHttp interceptor that lets the request proceed, then hands back the same response with its
 * body wrapped for progress reporting.
 */
package obtanix.BTCBOX.utils.interceptor;

import java.io.IOException;

import obtanix.BTCBOX.utils.download.ProgressResponseBody;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 下载进度：把响应体换成会报告进度的ProgressResponseBody。
 */
public class DownLoadInterceptor implements Interceptor {

    private final ProgressResponseBody.ProgressListener progressListener;

    public DownLoadInterceptor(ProgressResponseBody.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        // Building the ProgressResponseBody calls the listener's onPreExecute right here, before
        // the caller reads any body bytes. The other response fields are copied by newBuilder.
        return response.newBuilder()
                .body(new ProgressResponseBody(response.body(), progressListener))
                .build();
    }
}
