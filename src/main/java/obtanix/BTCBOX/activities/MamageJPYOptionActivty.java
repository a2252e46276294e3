/*
 * Settings screen with three rows, each opening MamageJPYAddCardActivity with 1, 2 or 3 as the
 * "type" extra to pick the account type. The back target depends on the "Activity" extra:
 * JPYActivity leads back to the yen withdrawal screen, and any other value leads to
 * ManageBankActivity.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;

public class MamageJPYOptionActivty extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mamage_option);
		initView();
	}

	private void initView() {
		setBarTitle(getString(R.string.set));
		if("JPYActivity".equals(getIntent().getStringExtra("Activity"))){
			setBackVisible(new WithdrawDepositJPYActivity());
		}else{
			setBackVisible(new ManageBankActivity());
		}
		setOption(10);
		LinearLayout linearlaout_general = (LinearLayout) findViewById(R.id.linnearlaout_general);
		LinearLayout linearlaout_mortgage = (LinearLayout) findViewById(R.id.linnearlaout_mortgage);
		LinearLayout linearlaout_storage = (LinearLayout) findViewById(R.id.linnearlaout_storage);

		linearlaout_general.setOnClickListener(this);
		linearlaout_mortgage.setOnClickListener(this);
		linearlaout_storage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// These type numbers must match the cases handled in MamageJPYAddCardActivity.initView, or
		// the title and type label stay unset.
		case R.id.linnearlaout_general:
			Intent  i = new Intent(this, MamageJPYAddCardActivity.class);
			i.putExtra("type", 1);
			startActivity(i);
			break;
		case R.id.linnearlaout_mortgage:
			i = new Intent(this, MamageJPYAddCardActivity.class);
			i.putExtra("type", 2);
			startActivity(i);
			break;
		case R.id.linnearlaout_storage:
			i = new Intent(this, MamageJPYAddCardActivity.class);
			i.putExtra("type", 3);
			startActivity(i);
			break;
		}

	}
}
