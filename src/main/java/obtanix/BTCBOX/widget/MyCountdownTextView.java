/*
 * A TextView that counts down whole seconds on the main thread. start shows the current count at
 * once, then a Handler re-posts the tick every 1000 ms until the count reaches 0. The finish
 * callback runs one tick after the last number is shown. Detaching the view cancels pending ticks.
 */
package obtanix.BTCBOX.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时TextView：每秒显示剩余秒数加afterMessage，到0时回调onFinish。
 */
public class MyCountdownTextView extends TextView {

    private int time;
    private String afterMessage = "";
    private Callback callback;
    /**
     * Bound to the main looper, so each tick's setText runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Trace with time 3: it shows "3", then "2" and "1" a second apart. One second after
            // "1", the tick sees 0 and calls onFinish. The text stays at "1" plus the message.
            if (time > 0) {
                setText(time + afterMessage);
                time--;
                handler.postDelayed(this, 1000);
            } else if (callback != null) {
                callback.onFinish();
            }
        }
    };

    public MyCountdownTextView(Context context) {
        super(context);
    }

    public MyCountdownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While counting, this is one less than the number on screen, because the value is decremented
     * right after it is shown.
     */
    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setAffterMessage(String afterMessage) {
        this.afterMessage = afterMessage;
    }

    public void setOnFinishListener(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        // Removing any pending tick first keeps a second start from running two chains at double
        // speed.
        handler.removeCallbacks(tick);
        // The first tick runs synchronously, so start must be called on the main thread. With time
        // already 0, onFinish fires at once.
        tick.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, the queued tick would keep posting, and keep a reference to this view,
        // after it leaves the window.
        handler.removeCallbacks(tick);
    }

    public interface Callback {
        void onFinish();
    }
}
