/*
 * Static explanation screen that shows the activity_shuoming_benren layout under the description
 * title, with a back control leading to BenRenActivity.
 */
package obtanix.BTCBOX.activities;

import android.os.Bundle;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;

public class ShuoMingBenRenActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuoming_benren);
        setBarTitle(getString(R.string.description));
        setBackVisible(new BenRenActivity());
        setOption(10);
    }
}
