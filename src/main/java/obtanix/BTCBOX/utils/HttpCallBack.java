/*
 * Callback that receives a request's response body as a string.
 */
package obtanix.BTCBOX.utils;

/**
 * 请求数据返回接口
 */

public interface HttpCallBack {
    void httpCallBack(String result);
}
