/*
 * Verifies a phone number by SMS before a trading password can be reset. On create it loads
 * country prefixes from the server into the shared codes list, which backs the adapter of a popup
 * picker, and picking an entry writes it into country_code_tv. The get-code button first asks the
 * server to check the number and opens the verification dialog through AppUtil only when the
 * status is "1". The commit button posts the prefix, number and SMS code, and on success starts
 * ResetTradePwdActivity with the token the server returns. When the server reports a failure, its
 * msg is shown in an alert dialog.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.CountryCodeBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.callback.VerifyDialogResListener;
import obtanix.BTCBOX.utils.AppUtil;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.widget.BoxAlertDialog;
import obtanix.BTCBOX.widget.MyCountdownTextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TradePwGetSmsActivity extends BaseActivity implements VerifyDialogResListener, View.OnClickListener {


    private LinearLayout country_code_ll;
    private TextView country_code_tv;
    private EditText tel_phone, input_captcha;
    private TextView commit_btn;
    private MyCountdownTextView get_phone_bt;
    /**
     * This is the list that stringArrayAdapter wraps. It is changed in place with clear and
     * addAll, so the adapter sees new prefixes after notifyDataSetChanged without being rebuilt.
     */
    private List<String> codes;

    private PopupWindow popupWindow;
    private ArrayAdapter<String> stringArrayAdapter;
    /**
     * Appended as-is to the end of the commit request body, so any non-empty value must begin with
     * its own & separator.
     */
    private String geetestStr = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_jp);
        setBackVisible();
        setOption(10);
        setBarTitle(getString(R.string.sms_auther));

        country_code_ll = (LinearLayout) findViewById(R.id.country_code_ll);
        country_code_tv = (TextView) findViewById(R.id.country_code_tv);
        tel_phone = (EditText) findViewById(R.id.tel_phone);
        input_captcha = (EditText) findViewById(R.id.input_captcha);
        commit_btn = (TextView) findViewById(R.id.commit_btn);
        get_phone_bt = (MyCountdownTextView) findViewById(R.id.get_phone_bt);

        codes = new ArrayList<>();
        // The adapter is built before initData runs so that the network callback has something to
        // notify. Each row uses item_mobile with its text in country_code_text.
        stringArrayAdapter = new ArrayAdapter<String>(TradePwGetSmsActivity.this, R.layout.item_mobile, R.id.country_code_text, codes);

        // Loading runs asynchronously. If the picker is opened before the response arrives, it
        // shows an empty list.
        initData();
        initCtrl();
    }

    private void initCtrl() {
        commit_btn.setOnClickListener(this);
        country_code_ll.setOnClickListener(this);
        get_phone_bt.setOnClickListener(this);
    }

    private void initData() {
        progressDialogShow();

        HttpUtil.AsyncPostRequest(this, "https://appapi.exchange.example/index/index/suffix", "", new HttpCallBack() {
            @Override
            public void httpCallBack(String res) {
                // The progress dialog is dismissed before any parsing, so it closes even when the
                // response is malformed.
                progressDialogDismiss();
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.getString("status").equals("1")) {
                        CountryCodeBean codeBean = new Gson().fromJson(res, CountryCodeBean.class);
                        // New entries are collected in a separate list and then copied over. Null
                        // items are skipped, and each prefix gets a leading "+", so iso "44"
                        // becomes "+44".
                        codes.clear();
                        List<String> allCodes = new ArrayList<>();
                        for (CountryCodeBean.DataBean dataBean : codeBean.getData()) {
                            if (dataBean != null) {
                                allCodes.add("+" + dataBean.getIso());
                            }
                        }
                        codes.addAll(allCodes);
                        stringArrayAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Any failure here, including a missing status or invalid JSON, is only
                    // printed, and the user sees no message.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_btn:
                setBindMobile();
                break;
            case R.id.country_code_ll:
                getBank(country_code_ll, stringArrayAdapter);
                break;
            case R.id.get_phone_bt:
                // The number is captured at click time for use inside the callback. The prefix, by
                // contrast, is read again when the response arrives.
                final String finalTelphone = tel_phone.getText().toString().trim();
                // Both values are passed through Uri.encode, so the "+" in the prefix is sent as
                // %2B rather than being decoded as a space.
                HttpUtil.AsyncPostRequest(TradePwGetSmsActivity.this, "https://appapi.exchange.example/ajax/user/issetuphone", "mobile=" + Uri.encode(finalTelphone) + "&prefix=" + Uri.encode(country_code_tv.getText().toString().trim()), new HttpCallBack() {
                    @Override
                    public void httpCallBack(String res) {
                        Log.d("res", res);
                        try {
                            JSONObject json = new JSONObject(res);
                            if (json.getString("status").equals("1")) {
                                String finalCountryCode = country_code_tv.getText().toString().trim();
                                // The countdown button, the number and the prefix are handed to
                                // the dialog. The listener given here only logs the verification
                                // result.
                                AppUtil.showVarifyDialog(TradePwGetSmsActivity.this, get_phone_bt, finalTelphone, finalCountryCode, new VerifyDialogResListener() {
                                    @Override
                                    public void onVerifyCodeCallback(String res) {
                                        Log.d("3701", res);
                                    }
                                });
                            } else {
                                BoxAlertDialog.getAlertDialog(TradePwGetSmsActivity.this, json.getString("msg"), getString(R.string.ok));
                            }
                        } catch (JSONException e) {
                            // A response that isn't valid JSON, or has no status or msg, is only
                            // printed.
                            e.printStackTrace();
                        }
                    }
                });
                break;
        }
    }


    private void setBindMobile() {
        final String telphone = tel_phone.getText().toString().trim();
        // The body is ordered prefix, mobile, mobilecode and then geetestStr, with each typed
        // value trimmed and encoded.
        HttpUtil.AsyncPostRequest(this, "https://appapi.exchange.example/ajax/user/bindingVerfiymobile/limit/2", "prefix=" + Uri.encode(country_code_tv.getText().toString().trim()) + "&mobile=" + Uri.encode(telphone) + "&mobilecode=" + Uri.encode(input_captcha.getText().toString().trim()) + geetestStr, new HttpCallBack() {
            @Override
            public void httpCallBack(String res) {
                Log.d("submit----", res);
                try {
                    JSONObject json = new JSONObject(res);
                    if (json.getString("status").equals("1")) {
                        // The token from the response's data object is forwarded under the "token"
                        // extra. This activity is not finished, so going back returns to it.
                        Intent intent = new Intent(TradePwGetSmsActivity.this, ResetTradePwdActivity.class);
                        JSONObject dataJson = json.getJSONObject("data");
                        intent.putExtra("token",dataJson.getString("token"));
                        startActivity(intent);
                    } else {
                        BoxAlertDialog.getAlertDialog(TradePwGetSmsActivity.this, json.getString("msg"), getString(R.string.ok));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a new full-screen popup on every call and fills it from the given adapter. Setting it
     * focusable, giving it a background drawable and making it outside-touchable lets a tap
     * outside or the back key dismiss it.
     */
    private void getBank(View parent, BaseAdapter adapter) {
        View bankView = LayoutInflater.from(this).inflate(R.layout.popupwindow_code_country, null);
        popupWindow = new PopupWindow();
        popupWindow.setFocusable(true);
        popupWindow.setContentView(bankView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.update();

        showAsDropDown(popupWindow, parent);
        ListView bankLV = (ListView) bankView.findViewById(R.id.ppw_bank_lv);
        bankLV.setAdapter(adapter);
        bankLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes codes directly, which works because the adapter shows that
                // same list.
                country_code_tv.setText(codes.get(position).toString());
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Before Android 7.0 this uses the normal drop-down. From 7.0 on it places the popup at the
     * anchor's bottom edge on screen, always at x 0. For example, an anchor whose top is at 300 px
     * with a height of 120 puts the popup at y 420.
     */
    public void showAsDropDown(PopupWindow popupWindow, View anchor) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(anchor);

        } else {
            // From Android 7.0 on, place the window below the anchor by screen coordinates
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int x=location[0];
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] + anchor.getHeight());
        }
    }

    @Override
    public void onVerifyCodeCallback(String res) {
        Log.d("1002", res);
    }

}
