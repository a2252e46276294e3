/*
 * Displays three balance figures passed in by the caller (a total, an available amount and a
 * locked amount), read from a Bundle and written into three text views.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.StringHelper;

public class JpyCnyActivity extends BaseActivity {
    TextView totallJpy, availableAlance, load;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jpycny);
        initView();
        initData();
    }

    private void initView() {
        Intent intent = getIntent();
        // The starting intent must carry a Bundle under "jpy". Without it, getBundleExtra returns
        // null and the next line throws NullPointerException.
        Bundle bundle = intent.getBundleExtra("jpy");
        String cny_total = bundle.getString("cny_total");
        String toallJPY = bundle.getString("toallJPY");
        String cny_lock = bundle.getString("cny_lock");

        setBarTitle(getString(R.string.userfragment_money));
        setBackVisible(new MainActivity());
        setOption(10);

        totallJpy = (TextView) findViewById(R.id.totall_jpy);
        availableAlance = (TextView) findViewById(R.id.available_alance);
        load = (TextView) findViewById(R.id.load);

        // The total is shown exactly as received. The available and locked amounts go through
        // StringHelper.getPoint with 2.
        totallJpy.setText(cny_total);
        availableAlance.setText(StringHelper.getPoint(toallJPY, 2));
        load.setText(StringHelper.getPoint(cny_lock, 2));
    }

    private void initData() {

    }

}
