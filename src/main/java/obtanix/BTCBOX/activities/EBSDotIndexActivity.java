/*
 * Places a DOTEasyBuySellFragment into the fragment2 container of the dot layout, titled and given
 * a back target like the other easy buy-sell screens.
 */
package obtanix.BTCBOX.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.fragment.DOTEasyBuySellFragment;

public class EBSDotIndexActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebs_dot_index);
        setBarTitle("かんたん売買");
        setBackVisible(new OutJPYActivity());
        setOption(10);
        // On recreation the saved state brings the fragment back by itself; skipping the add
        // avoids stacking a duplicate.
        if (savedInstanceState != null) return;
        Fragment fragment = new DOTEasyBuySellFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment2,fragment);
        fragmentTransaction.commit();
    }
}
