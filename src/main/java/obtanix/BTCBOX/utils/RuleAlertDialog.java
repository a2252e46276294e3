/*
 * Builds a title-less dialog around a WebView and reports the user's choice through one
 * DialogRuleCallBack. init must run before the dialog is shown, because it sets the content and
 * wires every listener. Scrolling, the two buttons and cancelling each reach a different callback
 * method.
 */
package obtanix.BTCBOX.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import obtanix.BTCBOX.R;

/**
 * 规约对话框：WebView 显示规约页面，"同意する"/"同意しない" 通过 isAgree 返回结果，
 * 滚动到底部时通知 onScrollToBottom，返回键或点外部取消时通知 onCancel。
 */
public class RuleAlertDialog extends Dialog {

    public interface DialogRuleCallBack {
        void isAgree(boolean isAgree);

        void onScrollToBottom();

        void onCancel();
    }

    public RuleAlertDialog(Activity activity) {
        super(activity);
    }

    /**
     * Returns this, so creation, init and show can be chained. The callback is captured by every
     * listener, so passing null leads to a crash on the first event.
     */
    public RuleAlertDialog init(String title, String url, final DialogRuleCallBack callBack) {
        // requestWindowFeature has to come before setContentView; once content is set, the window
        // rejects feature requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rule_alert);
        ((TextView) findViewById(R.id.rule_alert_title)).setText(title);
        final WebView webView = (WebView) findViewById(R.id.rule_alert_webview);
        // A WebViewClient that overrides nothing keeps link navigation inside this WebView rather
        // than handing it to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // canScrollVertically(1) is false at the bottom edge. This listener fires on every
                // scroll change, so onScrollToBottom can run several times while the user stays at
                // the bottom.
                if (!webView.canScrollVertically(1)) {
                    callBack.onScrollToBottom();
                }
            }
        });
        webView.loadUrl(url);
        findViewById(R.id.rule_alert_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.isAgree(true);
                // dismiss does not trigger the cancel listener, so a button tap reports only
                // isAgree and never onCancel.
                dismiss();
            }
        });
        findViewById(R.id.rule_alert_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.isAgree(false);
                dismiss();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callBack.onCancel();
            }
        });
        return this;
    }
}
