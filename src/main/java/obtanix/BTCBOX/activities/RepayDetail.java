/*
 * Repays one loan whose id, outstanding principal (amountToall), amount and fee (fee_over) arrive
 * as intent extras. It also fetches the account finance data to show the BTC balance. A watcher on
 * the amount box caps the input at principal plus fee and shows how much of the input goes to
 * principal and to fee. The button posts the amount. On status "1" it broadcasts "repay" and
 * closes.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.StringUtil;
import obtanix.BTCBOX.widget.BoxAlertDialog;
import obtanix.BTCBOX.widget.EditTextWithDel;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class RepayDetail extends BaseActivity {

    TextView login_btn,amountToall,amount,coin_blance,fee_over,content;
    EditTextWithDel amount_edt;
    /**
     * Loan id from the intent; appended to the repayment URL path.
     */
    String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repay_detail);
        initView();
        initCtrl();





    }

    private void initCtrl() {
        amountToall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fills the box with the principal alone, not principal plus fee; the watcher then
                // splits it as input minus fee.
                amount_edt.setText(amountToall.getText().toString().trim());
            }
        });


    }

    private void initView() {
        setBarTitle(getString(R.string.back));
        setBackVisible(new RepayActivity());
        setOption(10);
        coin_blance = (TextView)findViewById(R.id.coin_blance);
        amountToall = (TextView)findViewById(R.id.amountToall);
        amount = (TextView)findViewById(R.id.amount);
        fee_over = (TextView)findViewById(R.id.fee_over);
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        amountToall.setText(intent.getStringExtra("amountToall"));
        amount.setText(intent.getStringExtra("amount"));
        fee_over.setText(intent.getStringExtra("fee_over"));
        amount_edt = (EditTextWithDel)findViewById(R.id.amount_edt);
        content = (TextView)findViewById(R.id.content);
        login_btn = (TextView)findViewById(R.id.login_btn);


        // Runs once per onCreate. A null result leaves the balance view unchanged, and a missing
        // key only prints the stack trace.
        HttpUtil.AsyncGetRequest(this, "https://app.coinexchange.example/ajax/user/finance/", new HttpCallBack() {

            @Override
            public void httpCallBack(String result) {// 异步请求的CallBack
                // 对获得的json数据进行处理
                if (result == null) { // 返回数据为空，直接返回
                    return;
                }

                JSONObject jsonObject, jsontemp2;
                try {
                    jsonObject = new JSONObject(result);
                    jsonObject.getJSONObject("msg");
                    jsontemp2 = jsonObject.getJSONObject("data");
                    String data = jsontemp2.getString("btc_balance");
                    // The balance string is parsed as a BigDecimal before display.
                    coin_blance.setText(new BigDecimal(data).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        amount_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An empty field or a lone decimal point shows zero for both principal and fee.
                if(amount_edt.getText().toString().equals("") || amount_edt.getText().toString().equals(".")){
                    content.setText(getString(R.string.capital) + ":" + 0 + getString(R.string.pay_back_fee) + ":" + 0);
                }else {
                    // Parsing happens on every keystroke, so the input, amountToall and fee_over
                    // texts must all be decimal strings here.
                    BigDecimal money = new BigDecimal(amount_edt.getText().toString());
                    BigDecimal borrow = new BigDecimal(amountToall.getText().toString());
                    BigDecimal back = new BigDecimal(fee_over.getText().toString());
                    // Example: principal 1.5 and fee 0.02 give a total of 1.52.
                    BigDecimal total = borrow.add(back);
                    int result = money.compareTo(total);
                    if (result == 1){//输入金额大于全款时截为全款
                        // The watcher is detached around setText because setText would fire
                        // onTextChanged again on this same listener; the cursor is then moved to
                        // the end of the new text. With the example above, typing 2 becomes 1.52
                        // and shows principal 1.5 with fee 0.02.
                        amount_edt.removeTextChangedListener(this);
                        amount_edt.setText(new BigDecimal(amountToall.getText().toString()).add(new BigDecimal(fee_over.getText().toString())).toString());
                        amount_edt.setSelection(amount_edt.getText().length());
                        amount_edt.addTextChangedListener(this);
                        content.setText(getString(R.string.capital) + amountToall.getText().toString() + getString(R.string.pay_back_fee) + fee_over.getText().toString());
                    }else if (StringUtil.isNotBlank(amount_edt.getText().toString())){
                        content.setText(getString(R.string.capital) + (new BigDecimal(amount_edt.getText().toString()).subtract(new BigDecimal(fee_over.getText().toString()))) + getString(R.string.pay_back_fee) + fee_over.getText().toString());
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String params;

                // The trimmed text is sent unencoded and unchecked, so an empty box posts
                // "amount=".
                params =  "amount=" + amount_edt.getText().toString().trim();
                HttpUtil.AsyncPostRequest(RepayDetail.this, "https://app.coinexchange.example/product/loan/loanrepay/id/" + id, params, new HttpCallBack() {


                    @Override
                    public void httpCallBack(String result) {
                        if (result == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Success broadcasts the "repay" action for any listener before this
                            // screen closes. Any other status keeps the screen open and shows the
                            // server's message.
                            if(jsonObject.getString("status").equals("1")){
                                Intent intent = new Intent().setAction("repay");
                                sendBroadcast(intent);
                                RepayDetail.this.finish();
                            }else{
                                BoxAlertDialog.getAlertDialog(RepayDetail.this,jsonObject.getString("msg"),getString(R.string.ok));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });



    }
}
