/*
 * Screen that sets its layout, title and back button, then shows the app's version name from
 * AppUtil after a label string.
 */
package obtanix.BTCBOX.activities;

import android.os.Bundle;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.AppUtil;

/**
 * 关于我们：显示应用名和版本号。
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setBarTitle(getString(R.string.about_us_title));
        setBackVisible();
        setOption(10);

        // Looked up after setContentView; before it, findViewById would return null.
        TextView version = (TextView) findViewById(R.id.about_version);
        version.setText(getString(R.string.about_us_version) + AppUtil.getVersionName(this));
    }
}
