/*
 * Shows a follow-up screen for a yen recharge. It fills three text lines and an amount line from
 * the "money", "ID" and "type" extras and the real name from UserHelper, and closes on either the
 * back or the continue button.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.UserHelper;

public class ContinueJpyRecharge extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        String money = intent.getStringExtra("money");
        String id = intent.getStringExtra("ID");
        // type must be present, since type.equals throws on a missing extra; "2" picks the aeon
        // layout and any other value the default one, and both layouts must define the views
        // looked up below.
        String type = intent.getStringExtra("type");
        if(type.equals("2")){
            setContentView(R.layout.activity_jpy_recharge_continue_aeon);
        }else{
            setContentView(R.layout.activity_jpy_recharge_continue);
        }
        TextView one= (TextView) findViewById(R.id.text_one);
        String realName = UserHelper.getInstance().getRealName();

        one.setText(String.format(getString(R.string.recharge_money_ts_one),realName,money));


        TextView two= (TextView) findViewById(R.id.text_two);
        TextView moneyView= (TextView) findViewById(R.id.money);
        TextView threeView= (TextView) findViewById(R.id.text_three);

        two.setText(String.format(getString(R.string.recharge_money_ts_two),money));
        moneyView.setText(getString(R.string.recharge_money)+money);
        String threeStr=String.format(getString(R.string.recharge_money_ts_three),id);
        SpannableString spannableString=new SpannableString(threeStr);
        // The styled range starts at fixed offset 19 of the formatted recharge_money_ts_three text
        // and spans the ID's length, e.g. an ID of "12345" styles offsets 19 to 23; it relies on
        // the ID landing at that position in the string.
        spannableString.setSpan(new TextAppearanceSpan(this, R.style.styletext), 19, 19 + id.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        threeView.setText(spannableString, TextView.BufferType.SPANNABLE);

        LinearLayout back=findViewById(R.id.back);
        LinearLayout liangwan=findViewById(R.id.xiaoyu_liangwan);
        TextView recharge_continue=findViewById(R.id.recharge_continue);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Continue does the same as back: both only finish this activity.
        recharge_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
