/*
 * Account-deletion screen that only explains the process. Its one button opens the support request
 * form in an external browser through AppUtil.startBrowser, so nothing is deleted inside the app.
 */
package obtanix.BTCBOX.activities;

import android.os.Bundle;
import android.view.View;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.AppUtil;

/**
 * 账户删除：说明删除需通过客服申请，按钮打开问い合わせフォーム（与 LinkWeActivty 的 email_btn 相同）。
 */
public class DeleteAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_account);
        setBarTitle(getString(R.string.delete_account_title));
        setBackVisible();
        setOption(10);

        findViewById(R.id.delete_account_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The form address is fixed in code, so changing the target means editing this
                // string.
                AppUtil.startBrowser(DeleteAccountActivity.this, "https://support.tradeapp.example/hc/ja/requests/new");
            }
        });
    }
}
