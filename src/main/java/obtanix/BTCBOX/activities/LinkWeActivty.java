/*
 * Contact screen in which each tappable text view starts one action: the dialer, pre-filled with a
 * support number, which the user still has to call; a support request form in the browser; an
 * external chat link opened with ACTION_VIEW; the in-app help screen; or the account deletion
 * screen. The back control returns to SettingActivity.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.AppUtil;

import java.util.List;

public class LinkWeActivty extends BaseActivity implements View.OnClickListener {
    TextView delete_account;
    TextView tel_btn, email_btn, tv_kefu, line_btn;
    private List mAllApps;
    private PackageManager mPackageManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_we);
        initView();
    }

    private void initView() {
        setBackVisible(new SettingActivity());
        setBarTitle(getString(R.string.link_we));
        setOption(10);
        tel_btn = (TextView) findViewById(R.id.tel_btn);
        email_btn = (TextView) findViewById(R.id.email_btn);
        line_btn = (TextView) findViewById(R.id.line_btn);
        delete_account = (TextView) findViewById(R.id.delete_account);
        tv_kefu = (TextView) findViewById(R.id.tv_kefu);
        tel_btn.setOnClickListener(this);
        email_btn.setOnClickListener(this);
        line_btn.setOnClickListener(this);
        tv_kefu.setOnClickListener(this);
        delete_account.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tel_btn:
                // ACTION_DIAL only fills in the dialer, so no call permission is needed.
                Uri uri = Uri.parse("tel:03-0000-0000");
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
                break;
            case R.id.email_btn:
                AppUtil.startBrowser(this, "https://support.tradeapp.example/hc/ja/requests/new");
                break;
            case R.id.line_btn:
                // ACTION_VIEW hands the link to whichever installed app or browser claims it.
                Uri uri2 = Uri.parse("http://line.me/ti/p/example-id");
                Intent intent2 = new Intent(Intent.ACTION_VIEW,uri2);
                startActivity(intent2);
                break;
            case R.id.tv_kefu:
                // Opens the in-app help screen through that activity's static start method.
                ZendeskActivity.start(this);
                break;
            case R.id.delete_account:
                startActivity(new Intent(LinkWeActivty.this, DeleteAccountActivity.class));
                break;
            default:
                break;
        }
    }
}
