/*
 * Opens the easy buy-sell screen for the coin named by the "COIN_NAME" extra. That name is handed
 * to a new EBSCommonIndexFragment through its arguments bundle, and the fragment is added to the
 * fragment2 container.
 */
package obtanix.BTCBOX.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.fragment.EBSCommonIndexFragment;

public class EBSCommonIndexActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebs_btc_index);
        setBarTitle("かんたん売買");
        setBackVisible(new OutJPYActivity());
        setOption(10);

        String commonCoinName = getIntent().getStringExtra("COIN_NAME");
        Log.d("coinIsOpen_coinname", commonCoinName);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        EBSCommonIndexFragment ebsCommonIndexFragment = new EBSCommonIndexFragment();
        // Passing the name as arguments rather than through a setter lets the fragment read it
        // again when the system recreates it.
        Bundle bundle = new Bundle();
        bundle.putString("COIN_NAME", commonCoinName);
        ebsCommonIndexFragment.setArguments(bundle);
        fragmentTransaction.add(R.id.fragment2, ebsCommonIndexFragment);
        fragmentTransaction.commit();
    }
}
