/*
 * Acts as a pass-through for the app widget: when started with the gowhere extra equal to
 * "UPDATESTRING", it asks MyAppWidgitProvider to refresh and closes at once. Any other extra
 * leaves the transparent layout showing.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.widget.appwidget.MyAppWidgitProvider;

import org.xutils.common.util.LogUtil;

public class TransparentActivity extends BaseActivity {

    private TextView title;
    private TextView message;
    private Button positiveButton;
    private Button negativeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent);
        Intent intent = getIntent();
        if (intent != null) {
            String gowhere = intent.getStringExtra("gowhere");
            LogUtil.e("这是更新="+gowhere);
            // The literal comes first, so a missing extra (null) simply fails the test instead of
            // throwing.
            if ("UPDATESTRING".equals(gowhere)) {
                MyAppWidgitProvider.doUpdate(this);
                finish();
            }
        }
    }
}
