/*
 * Hosts three record lists in one container, switched by a radio group. It builds them only for a
 * logged-in user. The unpaid list is shown first. Each other list is created the first time its
 * button is checked and reused afterwards.
 */
package obtanix.BTCBOX.activities;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.RadioGroup;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.fragment.BorrowingRecordFragment;
import obtanix.BTCBOX.fragment.NoPayFragment;
import obtanix.BTCBOX.fragment.RepayRecordFragment;
import obtanix.BTCBOX.utils.RepayGroup;
import obtanix.BTCBOX.utils.UserHelper;

public class RepayActivity extends BaseActivity {


    NoPayFragment noPayFragment;
    RepayRecordFragment repayRecordFragment;
    BorrowingRecordFragment borrowingRecordFragment;
    RepayGroup radioGroup;
    FragmentTransaction transaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_repay);
        initView();
        // When the login value is not "1", no fragment is added and the radio group gets no
        // listener, so the container stays empty.
        if (UserHelper.getInstance().getLogin().equals("1")) {
            initCtrl();
        }


    }

    private void initView() {
        setBarTitle(getString(R.string.back));
        setBackVisible(new MainActivity());
        setOption(10);
        radioGroup = (RepayGroup) findViewById(R.id.repay_radio_group);
    }

    private void initCtrl() {
        noPayFragment = new NoPayFragment();
        // A committed FragmentTransaction cannot be reused, so each switch below begins a new one.
        transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentLayout_repay, noPayFragment);
        transaction.commit();
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // replace removes whichever list is showing and inserts the chosen one. An unknown
                // id leaves the current list in place.
                switch (i) {
                    case R.id.no_repay:
                        // The unpaid fragment is normally already set by initCtrl; the null check
                        // only guards against it being cleared.
                        if (noPayFragment == null) {
                            noPayFragment = new NoPayFragment();
                        }
                        transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.fragmentLayout_repay, noPayFragment);
                        transaction.commit();
                        break;
                    case R.id.repay_record:
                        if (repayRecordFragment == null) {
                            repayRecordFragment = new RepayRecordFragment();
                        }
                        transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.fragmentLayout_repay, repayRecordFragment);
                        transaction.commit();
                        break;
                    case R.id.borrowing_record:
                        if (borrowingRecordFragment == null) {
                            borrowingRecordFragment = new BorrowingRecordFragment();
                        }
                        transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.fragmentLayout_repay, borrowingRecordFragment);
                        transaction.commit();
                        break;
                    default:
                        break;
                }
            }
        });

    }
}
