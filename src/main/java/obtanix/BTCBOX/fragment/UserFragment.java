/*
 * Shows the signed-in user's account page: profile details, the yen balance, a row per enabled
 * coin, and buttons that open deposit, withdrawal, bank and record screens. The view is inflated
 * in onCreateView, looked up in initView, and wired in initCtrl, which runs after initView because
 * its listeners use the views it found. Each time the fragment becomes visible with the login flag
 * at "1", initData fires two asynchronous GET requests whose callbacks fill the text views and
 * rebuild the coin list. The yen fields filled by the finance callback are read later by the yen
 * row's click listener, so they stay null until that response has arrived. Most buttons first
 * check that the stored certification flag is "1" and otherwise show an alert dialog.
 */
package obtanix.BTCBOX.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.CoinOpen;
import obtanix.BTCBOX.Bean.UserBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.BtcActivity;
import obtanix.BTCBOX.activities.EbsCoinTypeRcordList;
import obtanix.BTCBOX.activities.JpyCnyActivity;
import obtanix.BTCBOX.activities.JpyRecharge;
import obtanix.BTCBOX.activities.MamageJPYOptionActivty;
import obtanix.BTCBOX.activities.ManageBankActivity;
import obtanix.BTCBOX.activities.QuickChareActivity;
import obtanix.BTCBOX.activities.VirtualCoinMoneyActivity;
import obtanix.BTCBOX.activities.VirtualCoinOutMoneyActivity;
import obtanix.BTCBOX.activities.WithdrawDepositJPYActivity;
import obtanix.BTCBOX.activities.XRecordList;
import obtanix.BTCBOX.base.BaseFragment;
import obtanix.BTCBOX.utils.CommonUtils;
import obtanix.BTCBOX.utils.Constant;
import obtanix.BTCBOX.utils.GlideImageUtils;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.LogUtil;
import obtanix.BTCBOX.utils.StringHelper;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFragment extends BaseFragment {

    private static final String TAG = "USERFRAGMENT";
    /**
     * Host activity captured in onCreateView; used as the context for requests, inflation, intents
     * and dialogs.
     */
    Activity activity;
    TextView cny, btc, ltc, doge;
    ImageView arrow;
    LinearLayout linnearlaout_cny, linnearlaout_btc, linnearlaout_ltc, linnearlaout_doge;
    LinearLayout bank_manage,add_into, add_out, add_bank;
    DecimalFormat df = new DecimalFormat("0.00");
    private View inflate;
    private TextView realname;
    private TextView uid;
    private TextView email;
    private View invitationCodeItem;
    private TextView invitationCodeTv;
    private LinearLayout coin_asset_lin;
    /**
     * Per-coin and yen amounts kept as strings; only cny_total, cny_balance, cny_lock and toallJPY
     * are assigned below, by the finance callback.
     */
    String btc_balance,ltc_balance,cny_balance,doge_balance;
    String btc_lock,ltc_lock,cny_lock,doge_lock;
    String  totalBtc,totalLtc,total_loan,totalDoge,cny_total;
    String btcAll,ltcAll,dogeAll,toallJPY;
    TextView totalAsset;
    String btc_loan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root is kept in the field and every later findViewById
        // runs against it.
        inflate = inflater.inflate(R.layout.fragment_user, null);
        LogUtil.e("UserFragment","onCreateView");
        activity = getActivity();
        return inflate;

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before initCtrl, since initCtrl attaches listeners to fields that
        // initView assigns.
        LogUtil.e("UserFragment","onActivityCreated");
        initView();
        initCtrl();
    }
    private void initView() {
        arrow=(ImageView) inflate.findViewById(R.id.arrow);
        bank_manage=(LinearLayout)inflate.findViewById(R.id.bank_manage);
        // The bank sub-menu starts collapsed, so the first tap on the bank card row in initCtrl
        // expands it.
        bank_manage.setVisibility(View.GONE);
        totalAsset = (TextView) inflate.findViewById(R.id.total_asset);
        cny = (TextView) inflate.findViewById(R.id.cny);
        linnearlaout_cny = (LinearLayout) inflate.findViewById(R.id.linnearlaout_cny);
        realname = (TextView) inflate.findViewById(R.id.real_name_tv);
        uid = (TextView) inflate.findViewById(R.id.uid_tv);
        email = (TextView) inflate.findViewById(R.id.email_tv);

        // 币种资产列表
        coin_asset_lin = inflate.findViewById(R.id.coin_asset_lin);

        invitationCodeItem = inflate.findViewById(R.id.user_invitation_code_item);
        invitationCodeTv = inflate.findViewById(R.id.user_invitation_code_tv);
    }

    /**
     * Sends the profile and finance requests independently; neither waits for the other, so their
     * callbacks can update the screen in either order.
     */
    private void initData() {
        LogUtil.e("UserFragment","initData");
        // Profile request: copies uid, email, name, certification, phone, transfer and bank
        // settings into the UserHelper singleton, which the certification checks in initCtrl later
        // read, and also shows some of them on screen.
        HttpUtil.AsyncGetRequest(activity, "https://api.exchange.example/ajax/user/user", new HttpCallBack() {
            @Override
            public void httpCallBack(String data) {
                UserBean userBean = new Gson().fromJson(data, UserBean.class);
                // A null parse result, for example from a null response body, leaves the previous
                // values on screen.
                if (userBean == null) {
                    return;
                }
                UserHelper.getInstance().setUid(userBean.getData().getUid());
                uid.setText(userBean.getData().getUid());
                UserHelper.getInstance().setEmail(userBean.getData().getEmail());
                email.setText(userBean.getData().getEmail());
                UserHelper.getInstance().setRealName(userBean.getData().getName());
                UserHelper.getInstance().setCertification(userBean.getData().getAuth());
                // Only a certification value of "1" shows the real name; anything else shows the
                // not-certified text.
                if(userBean.getData().getAuth().equals("1")){
                    realname.setText(userBean.getData().getName());
                }else{
                    realname.setText(activity.getString(R.string.userfragment_un_auther));
                }
                UserHelper.getInstance().setMobile(userBean.getData().getPhone());
                UserHelper.getInstance().setIsBindMobile(userBean.getData().getPhone());
                UserHelper.getInstance().setTransferGA(userBean.getData().getGatransfer());
                UserHelper.getInstance().setBankUser(userBean.getData().getBankuser());
                // 邀请码
                if (TextUtils.isEmpty(userBean.getData().getInvite_code())) {
                    // An empty or null invite code hides the whole invite row instead of showing a
                    // blank value.
                    invitationCodeItem.setVisibility(View.GONE);
                } else {
                    invitationCodeItem.setVisibility(View.VISIBLE);
                    invitationCodeTv.setText(userBean.getData().getInvite_code());
                    // 复制邀请码
                    CommonUtils.copyValue(activity, invitationCodeTv, userBean.getData().getInvite_code(), activity.getString(R.string.userfragment_invitation_code_copy_success));
                }
            }
        });
        // Finance request: "data" holds balances keyed by coin name plus a suffix, and "msg" holds
        // one rate per coin name that initCoinAsset multiplies by each coin's total.
        HttpUtil.AsyncGetRequest(activity, "https://api.exchange.example/ajax/user/finance/", new HttpCallBack() {
            @Override
            public void httpCallBack(String data) {
                if (data == null) {
                    return;
                }
                try {
                    JSONObject jb = new JSONObject(data);
                    JSONObject jb2 = jb.getJSONObject("msg");
                    JSONObject jb3 = jb.getJSONObject("data");

                    // Passing each value through BigDecimal requires a numeric string; the key
                    // lookups throw JSONException when a key is absent, which the catch below
                    // logs.
                    cny_total = new BigDecimal(jb3.getString("cny_total")).toString();
                    totalAsset.setText(cny_total);
                    cny_balance = new BigDecimal(jb3.getString("cny_balance")).toString();
                    // The yen figure shown is balance plus locked amount, e.g. balance 1000.5 and
                    // lock 200 give 1200.5, shown with two decimal places as the code requests.
                    toallJPY = StringHelper.bigDecimalAdd(jb3.getString("cny_balance"),jb3.getString("cny_lock")).toString();
                    cny.setText(StringHelper.getPoint(toallJPY,2));
                    cny_lock = new BigDecimal(jb3.getString("cny_lock")).toString();

                    // Coin rows are built only after the yen values succeed; a JSONException above
                    // skips the whole coin list for this response.
                    initCoinAsset(jb3,jb2);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Rebuilds the coin list from the finance payload, reading keys named after each coin, such as
     * the coin name followed by _balance, _lock and _loan in data, and the coin name itself in
     * msg.
     */
    private void initCoinAsset(JSONObject jb3,JSONObject jb2) {

        // Clearing first keeps rows from piling up, because initData runs again each time the
        // fragment becomes visible.
        coin_asset_lin.removeAllViews();

        // One pass per entry from Constant.getCoinOpen(); the order of that list is the order of
        // the rows.
        for (CoinOpen coinOpen : Constant.getCoinOpen()) {
            // "--:--" is the placeholder for any value the payload did not supply; it is also what
            // the detail screen receives for such values.
            String totalCoin = "--:--";
            String coin = "--:--";
            String coin_lock = "--:--";
            String coinAll = "--:--";
            String coin_loan = "--:--";
            String eName = "";

            try {
                eName = coinOpen.getEname();
                // Total is computed first, so if the _balance or _lock key is missing every value
                // stays "--:--"; a missing _loan key leaves the earlier values filled and only the
                // loan as the placeholder.
                totalCoin = StringHelper.bigDecimalAdd(jb3.getString(eName +"_balance"),jb3.getString(eName +"_lock")).toString();
                coin = new BigDecimal(jb3.getString(eName +"_balance")).toString();
                coin_lock = new BigDecimal(jb3.getString(eName +"_lock")).toString();
                // Total times the coin's rate from msg, e.g. balance 1.5 plus lock 0.5 gives total
                // 2, and a rate of 100 gives coinAll 200.
                coinAll = new BigDecimal(jb2.getString(eName)).multiply(new BigDecimal(totalCoin)).toString();
                coin_loan = new BigDecimal(jb3.getString(eName +"_loan")).toString();

            } catch (JSONException e) {
                // A missing key is only logged; the loop still continues to the visibility check
                // with whatever values were filled.
                e.printStackTrace();
            }

            // 查询当前币种是否开通，1 为开通
            int coin_show_switch_re = StringHelper.getCoinOutInFinanceIsOpen(eName);
            Log.d("coin_show_switch_re----",eName + "-" + coin_show_switch_re);

            if (1 == coin_show_switch_re){
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.item_coin_asset,null);
            ImageView itemCoinIv = linearLayout.findViewById(R.id.coin_iv);
            TextView itemCoinName = linearLayout.findViewById(R.id.coin_name);
            TextView itemCoinAccount = linearLayout.findViewById(R.id.coin_account);




            itemCoinName.setText(eName.toUpperCase());
            // Numeric totals are shown to four decimal places via getPointCopy; the placeholder is
            // shown unchanged.
            if (!"--:--".equals(totalCoin)){
                itemCoinAccount.setText(StringHelper.getPointCopy(totalCoin,4));
            }else {
                itemCoinAccount.setText(totalCoin);
            }
            // The icon URL is built from the coin name, so each coin's image file must be named
            // after its name as it appears in the payload.
            GlideImageUtils.getInstance().bindImageUrl(itemCoinIv, "https://api.exchange.example/images/coins/" + eName + ".png");
            Log.d("coin_img","https://api.exchange.example/images/coins/" + eName + ".png");

            coin_asset_lin.addView(linearLayout);
            // Copies of the loop variables, which are reassigned in the try block, because the
            // anonymous listener can only capture effectively final locals.
            String finalEName = eName;
            String finalCoin = coin;
            String finalTotalCoin = totalCoin;
            String finalCoin_lock = coin_lock;
            String finalCoinAll = coinAll;
            String finalCoin_loan = coin_loan;
            // Tapping a row opens BtcActivity with this coin's values in a bundle under "btc"; the
            // btc_ key names are reused for every coin, with "ename" telling the screen which coin
            // it is.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, BtcActivity.class);
                    Bundle btcBundle = new Bundle();
                    btcBundle.putString("ename", finalEName);
                    btcBundle.putString("btc_balance", finalCoin);
                    btcBundle.putString("totalBtc", finalTotalCoin);
                    btcBundle.putString("btc_lock", finalCoin_lock);
                    btcBundle.putString("btcAll", finalCoinAll);
                    btcBundle.putString("btc_loan", finalCoin_loan);
                    intent.putExtra("btc",btcBundle);
                    startActivity(intent);
                }
            });
            }
        }
    }

    /**
     * Attaches click handlers to the static buttons; every handler except the yen row and the bank
     * card toggle checks certification before opening a screen.
     */
    private void initCtrl() {
        // Not gated by certification; passes whatever yen values the finance callback stored,
        // which are null if that response has not arrived yet; the balance alone goes under the
        // key "toallJPY".
        linnearlaout_cny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                    Intent intent = new Intent(activity,JpyCnyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("cny_total",cny_total);
                    bundle.putString("toallJPY",cny_balance);
                    bundle.putString("cny_lock",cny_lock);
                    intent.putExtra("jpy",bundle);
                    startActivity(intent);

            }
        });
        inflate.findViewById(R.id.charge_rmb_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the certification flag that the profile callback stored, so before that
                // response it reflects whatever UserHelper held previously.
                if(UserHelper.getCertification().equals("1")){
                    Intent intent = new Intent(activity,JpyRecharge.class);
                    startActivity(intent);
                }else{
                    BoxAlertDialog.getAlertDialog(activity,getString(R.string.userfragment_auther_tv),getString(R.string.ok));
                }

            }
        });

        inflate.findViewById(R.id.refund_rmb_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserHelper.getCertification().equals("1")){
                    Intent intent = new Intent(activity,WithdrawDepositJPYActivity.class);
                    startActivity(intent);
                }else{
                    BoxAlertDialog.getAlertDialog(activity,getString(R.string.userfragment_auther_tv),getString(R.string.ok));
                }

            }
        });

        inflate.findViewById(R.id.quick_charge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserHelper.getCertification().equals("1")){
                    Intent intent = new Intent(activity,QuickChareActivity.class);
                    startActivity(intent);
                }else{
                    BoxAlertDialog.getAlertDialog(activity,getString(R.string.userfragment_auther_tv),getString(R.string.ok));
                }

            }
        });

        inflate.findViewById(R.id.roll_in_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserHelper.getCertification().equals("1")){
                    Intent intent = new Intent(activity,VirtualCoinMoneyActivity.class);
                    startActivity(intent);
                }else{
                    BoxAlertDialog.getAlertDialog(activity,getString(R.string.userfragment_auther_tv),getString(R.string.ok));
                }
            }
        });
        inflate.findViewById(R.id.roll_out_virtual_coin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserHelper.getCertification().equals("1")){
                    Intent intent = new Intent(activity,VirtualCoinOutMoneyActivity.class);
                    startActivity(intent);
                }else{
                    BoxAlertDialog.getAlertDialog(activity,getString(R.string.userfragment_auther_tv),getString(R.string.ok));
                }

            }
        });

        inflate.findViewById(R.id.bank_card_management).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the bank sub-menu and swaps the arrow between down (expanded) and right
                // (collapsed) to match.
                if(bank_manage.getVisibility() == View.GONE)
                {   bank_manage.setVisibility(View.VISIBLE);
                    arrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
                }else{
                    bank_manage.setVisibility(View.GONE);
                    arrow.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow));
                }
            }
        });
        /**
         * bank_manage的添加银行卡
         */
        add_bank = (LinearLayout) inflate.findViewById(R.id.add_bank);
        // Add-bank entry inside the bank sub-menu; opens MamageJPYOptionActivty for certified
        // users.
        add_bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserHelper.getCertification().equals("1")){
                    Intent intent = new Intent(activity,MamageJPYOptionActivty.class);
                    startActivity(intent);
                }else{
                    BoxAlertDialog.getAlertDialog(activity,getString(R.string.userfragment_auther_tv),getString(R.string.ok));
                }
            }
        });
        add_into = (LinearLayout) inflate.findViewById(R.id.add_into);
        add_into.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(UserHelper.getCertification().equals("1")){
                Intent intent = new Intent(activity,ManageBankActivity.class);
                // Both the deposit and withdrawal bank entries open ManageBankActivity; the
                // FROM_TYPE extra, "into" here and "out" below, is what tells them apart.
                intent.putExtra("FROM_TYPE", "into");
                startActivity(intent);
                }
                else{
                    BoxAlertDialog.getAlertDialog(activity,getString(R.string.userfragment_auther_tv),getString(R.string.ok));
                }
            }
        });
        add_out = (LinearLayout) inflate.findViewById(R.id.add_out);
        add_out.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(UserHelper.getCertification().equals("1")){
                    Intent intent = new Intent(activity,ManageBankActivity.class);
                    intent.putExtra("FROM_TYPE", "out");
                    startActivity(intent);
                }else{
                    BoxAlertDialog.getAlertDialog(activity,getString(R.string.userfragment_auther_tv),getString(R.string.ok));
                }
            }
        });
        // Opens the order record list for certified users.
        inflate.findViewById(R.id.delegatte_management_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserHelper.getCertification().equals("1")){
                    Intent intent = new Intent(activity,XRecordList.class);
                    startActivity(intent);
                }else{
                    BoxAlertDialog.getAlertDialog(activity,getString(R.string.userfragment_auther_tv),getString(R.string.ok));
                }
            }
        });
        // Opens the per-coin record list for certified users.
        inflate.findViewById(R.id.ebs_recode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserHelper.getCertification().equals("1")){
                    Intent intent = new Intent(activity,EbsCoinTypeRcordList.class);
                    startActivity(intent);
                }else{
                    BoxAlertDialog.getAlertDialog(activity,getString(R.string.userfragment_auther_tv),getString(R.string.ok));
                }
            }
        });
    }

    @Override
    protected void initEveryUnVisiableData() {
        super.initEveryUnVisiableData();
    }

    @Override
    protected void initEveryVisiableData() {
        super.initEveryVisiableData();
        // Only a login flag of exactly "1" triggers the requests; otherwise the page keeps
        // whatever it last showed.
        if (UserHelper.getInstance().getLogin().equals("1")) {
            initData();
        }
    }


}
