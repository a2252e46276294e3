/*
 * Hosts a DOGEEasyBuySellFragment in the fragment2 container of its own layout, with the same
 * title and back setup as the other easy buy-sell screens.
 */
package obtanix.BTCBOX.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.fragment.DOGEEasyBuySellFragment;

//狗狗币 DOGEEasyBuySellFragment
public class EBSDogeIndexActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebs_doge_index);
        setBarTitle("かんたん売買");
        setBackVisible(new OutJPYActivity());
        setOption(10);
        // A restored activity already has its fragment back from the fragment manager, so the add
        // runs only on a fresh start.
        if (savedInstanceState != null) return;
        Fragment fragment = new DOGEEasyBuySellFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.fragment2,fragment);
        fragmentTransaction.commit();
    }
}
