/*
 * Shows a static description screen: it sets the layout and title, points the back control at
 * FaRenActivity, and passes option value 10 to BaseActivity.
 */
package obtanix.BTCBOX.activities;

import android.os.Bundle;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;

public class ShuoMingFaRenActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuoming_faren);
        setBarTitle(getString(R.string.description));
        setBackVisible(new FaRenActivity());
        setOption(10);
    }
}
