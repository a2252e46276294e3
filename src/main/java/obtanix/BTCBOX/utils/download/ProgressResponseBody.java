/*
 * Wraps a ResponseBody so that reading it reports a running byte count to a ProgressListener. The
 * type and length come straight from the wrapped body. The listener first gets the length at
 * construction, then one update per read on the thread doing the reading.
 */
package obtanix.BTCBOX.utils.download;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 读取时报告已下载字节数的响应体。
 */
public class ProgressResponseBody extends ResponseBody {

    public interface ProgressListener {
        void onPreExecute(long contentLength);

        void update(long totalBytes, boolean done);
    }

    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;

    /**
     * onPreExecute runs here, inside the constructor. OkHttp reports -1 when the length is
     * unknown, and the listener receives that value as is.
     */
    public ProgressResponseBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
        progressListener.onPreExecute(contentLength());
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // The wrapping source is created once and cached. Repeated source calls share one counter,
        // so the total stays cumulative across them.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                long totalBytes = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // A read returns -1 at end of stream, and that is not added. Reads of 8192,
                    // 8192 and 1000 bytes, then -1, report totals 8192, 16384, 17384 and finally
                    // 17384 with done true.
                    totalBytes += bytesRead != -1 ? bytesRead : 0;
                    progressListener.update(totalBytes, bytesRead == -1);
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }
}
