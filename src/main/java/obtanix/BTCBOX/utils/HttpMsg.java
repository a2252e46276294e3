/*
 * Carries one finished request's outcome: either a text response with its context and
 * HttpCallBack, or a bitmap with its HttpImageCallBack. Each constructor fills one group and
 * leaves the other group's fields null.
 */
package obtanix.BTCBOX.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class HttpMsg {
    public Context context;
    public String response;
    public HttpCallBack callBack;

    public Bitmap bitmap;
    public HttpUtil.HttpImageCallBack imageCallBack;

    //获取Json中的返回值
    public HttpMsg(Context context, String response, HttpCallBack callBack) {
        this.response = response;
        this.context = context;
        this.callBack = callBack;
    }

    //获取图片
    public HttpMsg(Bitmap bitmap, HttpUtil.HttpImageCallBack imageCallBack) {
        this.bitmap = bitmap;
        this.imageCallBack = imageCallBack;
    }
}
