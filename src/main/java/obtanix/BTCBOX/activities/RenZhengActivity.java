/*
 * Shows two options whose click handlers read the stored certification value. When it is anything
 * other than "1", they show the certification alert dialog. With a value of "1", a click has no
 * visible effect in this code.
 */
package obtanix.BTCBOX.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;

public class RenZhengActivity extends BaseActivity {

    private TextView benren;
    private TextView faren;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renzheng);
        setBarTitle(getString(R.string.real_name_renzheng));
        setBackVisible(new SettingActivity());
        setOption(10);

        initView();
        initCtrl();
    }

    private void initCtrl() {
        benren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // String comparison on the static certification value; "1" is the only value that
                // skips the dialog.
                if (!UserHelper.getCertification().equals("1")) {
                    BoxAlertDialog.getAlertDialog(RenZhengActivity.this, getString(R.string.userfragment_auther_tv), getString(R.string.ok));
                    return;
                }
            }
        });

        faren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!UserHelper.getCertification().equals("1")) {
                    BoxAlertDialog.getAlertDialog(RenZhengActivity.this, getString(R.string.userfragment_auther_tv), getString(R.string.ok));
                    return;
                }
            }
        });
    }

    private void initView() {


        benren = (TextView) findViewById(R.id.benren);
        faren = (TextView) findViewById(R.id.faren);
    }
}
