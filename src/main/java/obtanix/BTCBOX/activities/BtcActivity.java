/*
 * Shows one coin's balance details, which the caller passes as strings in the "btc" bundle of the
 * launching Intent. initView reads the bundle and sets the title, name and icon from the "ename"
 * key. It then writes each amount either formatted through StringHelper or, when the value is the
 * "--:--" placeholder, unchanged.
 */
package obtanix.BTCBOX.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.CoinOpen;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.Constant;
import obtanix.BTCBOX.utils.GlideImageUtils;
import obtanix.BTCBOX.utils.StringHelper;

public class BtcActivity extends BaseActivity {
    TextView totallJpy, btc_totall,availableAlance,load,total_price_tv,amount_tv,total_loan_tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_btc);
        initView();
        initData();
    }

    private void initData() {
    }

    private void initView() {
        // Every value comes from the "btc" bundle extra. ename must be present, because it is
        // upper-cased straight away.
        Bundle bundle = this.getIntent().getBundleExtra("btc");
        String totallBtc = bundle.getString("totalBtc");
        String availableAlance = bundle.getString("btc_balance");
        String zhiya = bundle.getString("btc_lock");
        String all_price = bundle.getString("btcAll");
        String loan = bundle.getString("btc_loan");

        String eName = bundle.getString("ename");

        // The coin key is upper-cased for the title, e.g. "btc" becomes "BTC".
        setBarTitle(eName.toUpperCase());
        setBackVisible(new MainActivity());
        setOption(10);
        TextView tvName = (TextView) findViewById(R.id.name);

        tvName.setText(Constant.eName2JpyName(eName) + "(" + eName.toUpperCase() + ")");

        btc_totall = (TextView) findViewById(R.id.btc_totall);
        TextView totall_tv = (TextView) findViewById(R.id.totall_tv);
        this.availableAlance = (TextView) findViewById(R.id.available_alance);
        load = (TextView) findViewById(R.id.load);//抵押中高金额
        total_price_tv = (TextView) findViewById(R.id.total_price_tv);//总资产输入框
        amount_tv = (TextView) findViewById(R.id.amount_tv);//总借入
        total_loan_tv = (TextView) findViewById(R.id.total_loan_tv);//总还款
        totall_tv.setText(Constant.eName2JpyName(eName) + getString(R.string.userfragment_all_assets) + ":");

        ImageView ivIcon = (ImageView) findViewById(R.id.coin_image);
        // The icon URL is built from the raw ename, e.g. "btc" gives .../images/coins/btc.png.
        GlideImageUtils.getInstance().bindImageUrl(ivIcon,"https://api.exchange.example/images/coins/" + eName + ".png");

        CoinOpen coinOpen = Constant.getOpenBean(eName);
        // Precision for the borrowed amount is 4, unless a CoinOpen exists for this coin; then its
        // decimal string is parsed, e.g. "8" gives 8.
        int decimal = 4;
        if (coinOpen != null) {
            decimal = Integer.parseInt(coinOpen.getDecimal());
        }
        // The "--:--" placeholder is shown as is; real values go through getPointCopy with a fixed
        // precision argument of 4.
        if (!"--:--".equals(totallBtc)) {
            btc_totall.setText(StringHelper.getPointCopy(totallBtc, 4));
        } else {
            btc_totall.setText(totallBtc);
        }

        if (!"--:--".equals(availableAlance)) {
            this.availableAlance.setText(StringHelper.getPointCopy(availableAlance, 4));//可用余额
        } else {
            this.availableAlance.setText(availableAlance);
        }

        if (!"--:--".equals(zhiya)) {
            load.setText(StringHelper.getPointCopy(zhiya, 4));//抵押中最高金额
        } else {
            load.setText(zhiya);
        }

        if (!"--:--".equals(all_price)){

            // Total assets use precision 2 instead of 4.
            total_price_tv.setText(StringHelper.getPointCopy(all_price,2));//总资产
        }else {
            total_price_tv.setText(all_price);
        }

        if(!"--:--".equals(loan)){
            // Only this field uses getPoint and the coin's own decimal count.
            amount_tv.setText(StringHelper.getPoint(loan,decimal));//总借入

        }else {
            amount_tv.setText(loan);

        }
        // The total repayment field is always blanked.
        total_loan_tv.setText("");

    }
}
