/*
 * Lets the user bind a phone number by choosing a country prefix from a server-supplied list,
 * requesting a verification code and then submitting the number with that code. On creation,
 * initData posts to a suffix endpoint and refills the shared codes list that backs
 * stringArrayAdapter. The prefix row opens a full-screen popup over that same adapter, and tapping
 * an entry copies it into country_code_tv. The code button first asks the server about the number
 * and hands off to AppUtil.showPhoneDialog only on status "1". Commit sends prefix, number and
 * code, and on success records the number in UserHelper.
 */
package obtanix.BTCBOX.activities;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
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
import obtanix.BTCBOX.utils.AppUtil;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;
import obtanix.BTCBOX.widget.MyCountdownTextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileJpActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout country_code_ll;
    private TextView country_code_tv;
    private EditText tel_phone;
    private EditText input_captcha;
    private TextView commit_btn;
    private MyCountdownTextView get_phone_bt;

    /**
     * Backing list of stringArrayAdapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps reading the same list and positions in the popup index
     * straight into it.
     */
    private List<String> codes;
    private ArrayAdapter<String> stringArrayAdapter;

    /**
     * Rebuilt on every getBank call; kept as a field so the item click listener can dismiss the
     * popup that is currently shown.
     */
    private PopupWindow popupWindow;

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
        // Created before initData runs so the network callback can notify it; until that callback
        // succeeds the list is empty and the popup shows no rows.
        stringArrayAdapter = new ArrayAdapter<>(this, R.layout.item_mobile, R.id.country_code_text, codes);
        initData();
        initCtrl();

    }

    private void initCtrl() {
        commit_btn.setOnClickListener(this);
        country_code_ll.setOnClickListener(this);
        get_phone_bt.setOnClickListener(this);
    }

    private void initData() {
        // The dialog is dismissed as the first step of the callback, before any parsing, so it
        // closes even when the response is not valid JSON.
        progressDialogShow();
        HttpUtil.AsyncPostRequest(this, "https://appapi.exchange.example/index/index/suffix", "", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                progressDialogDismiss();
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.getString("status");
                    // Only status "1" touches the list; any other status leaves it as it was and
                    // shows nothing, and parse errors are only printed.
                    if (status.equals("1")) {
                        Gson gson = new Gson();
                        CountryCodeBean countryCodeBean = gson.fromJson(result, CountryCodeBean.class);
                        // Entries are gathered in a temporary list with null items skipped and a
                        // plus sign prefixed, e.g. an iso value of 81 becomes "+81", then added in
                        // one step followed by a single notify.
                        codes.clear();
                        List<String> tempCodes = new ArrayList<>();
                        for(CountryCodeBean.DataBean dataBean : countryCodeBean.getData()) {
                            if(dataBean != null) {
                                tempCodes.add("+" + dataBean.getIso());
                            };
                        }
                        codes.addAll(tempCodes);
                        stringArrayAdapter.notifyDataSetChanged();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.country_code_ll: {
                // The popup shows whatever codes holds at this moment, so a tap before initData
                // returns opens an empty list.
                getBank(country_code_ll,stringArrayAdapter);
                break;
            }
            case R.id.commit_btn: {
                setBindMobile();
                break;
            }
            case R.id.get_phone_bt: {
                // Captured as final for use in the callback; the prefix is read again when the
                // reply arrives, so a change made while the request is in flight is what the
                // dialog receives.
                final String mobile = tel_phone.getText().toString().trim();

                HttpUtil.AsyncPostRequest(MobileJpActivity.this,
                        "https://appapi.exchange.example/ajax/user/issetuphone",
                        "mobile=" + mobile
                                + "&prefix=" + country_code_tv.getText().toString().trim(), new HttpCallBack() {
                            @Override
                            public void httpCallBack(String result) {
                                Log.d("res", result);
                                JSONObject obj = null;
                                try {
                                    obj = new JSONObject(result);
                                    String status = obj.getString("status");

                                    if (status.equals("1")) {
                                        String countryCode = country_code_tv.getText().toString().trim();
                                        AppUtil.showPhoneDialog(MobileJpActivity.this, get_phone_bt, mobile,countryCode);
                                    } else {
                                        // Any status other than "1" shows the server's msg text
                                        // instead of opening the code dialog.
                                        BoxAlertDialog.getAlertDialog(MobileJpActivity.this, obj.getString("msg"), getString(R.string.ok));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        });


                break;
            }
            default:
                break;
        }
    }

    /**
     * Sends the trimmed prefix, number and code with no local checks, so empty fields are left for
     * the server to reject; both outcomes show the server's msg, and only status "1" stores the
     * number as bound.
     */
    private void setBindMobile() {
        final String mobile = tel_phone.getText().toString().trim();
        HttpUtil.AsyncPostRequest(this, "https://appapi.exchange.example/Ajax/user/userbindmobile", "prefix=" + country_code_tv.getText().toString().trim()
                        + "&mobile=" + mobile
                        + "&mobilecode=" + input_captcha.getText().toString().trim()
                , new HttpCallBack() {
                    @Override
                    public void httpCallBack(String result) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(result);
                            String status = obj.getString("status");
                            if (status.equals("1")) {
                                BoxAlertDialog.getAlertDialog(MobileJpActivity.this, obj.getString("msg"), getString(R.string.ok));
                                UserHelper.getInstance().setIsBindMobile(mobile);
                            } else {
                                BoxAlertDialog.getAlertDialog(MobileJpActivity.this, obj.getString("msg"), getString(R.string.ok));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });


    }

    /**
     * Builds a focusable, full-size popup; giving it a background drawable together with
     * outside-touchable is what lets taps outside it or the back key close it.
     */
    private void getBank(View view, BaseAdapter adapter) {
        View ppwView = LayoutInflater.from(this).inflate(R.layout.popupwindow_code_country, null);
        popupWindow = new PopupWindow();

        popupWindow.setFocusable(true);
        popupWindow.setContentView(ppwView);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.update();

        showAsDropDown(popupWindow, view);
        ListView lv = (ListView) ppwView.findViewById(R.id.ppw_bank_lv);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes codes directly, which lines up because the list view's adapter
                // wraps that same list.
                country_code_tv.setText(codes.get(position).toString());
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 兼容7.0版本下的popuwindow的showAsDropDown方法
     * @param popupWindow PopupWindow
     * @param anchor Target view
     */
    public void showAsDropDown(PopupWindow popupWindow, View anchor) {
        // From Android 7.0 on, the popup is placed explicitly at x 0 and at the anchor's bottom
        // edge on screen, e.g. an anchor whose top is at 300 with height 120 puts the popup's top
        // at 420.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            popupWindow.showAsDropDown(anchor);
        } else {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int x = location[0];
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] + anchor.getHeight());
        }
    }
}
