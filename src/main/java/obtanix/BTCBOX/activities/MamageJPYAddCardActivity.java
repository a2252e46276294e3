/*
 * Lets the user register a yen bank account. It loads the user's profile and the list of supported
 * banks over HTTP, fills two dropdowns from them, and posts the chosen bank, branch, account type,
 * number and holder name. onCreate must run initView before initCtrl, because initCtrl attaches
 * listeners to the two popups that initView creates. The bank map supportBankData is shared by the
 * dropdown and getBankCode, which turns a shown bank name back into its code for the request and
 * for deciding whether the free-text bank field appears. The account type arrives as the "type"
 * extra, and the label it produces is turned back into a code on submit.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.SupportBankBean;
import obtanix.BTCBOX.Bean.UserBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.widget.BoxAlertDialog;
import obtanix.BTCBOX.widget.EditTextWithDel;
import obtanix.BTCBOX.widget.ListPopupWindow;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加银行界面
 *
 */

public class MamageJPYAddCardActivity extends BaseActivity {

    TextView actionbar_title;
    LinearLayout back;
    TextView recharge_record;
    TextView account_type;
    TextView account;
    TextView financial_name;
    EditTextWithDel branch_bank;
    EditTextWithDel account_number;
    String abid;
    TextView commit;
    /**
     * Dropdowns for banks and for holder names, created in initView and anchored to the bank row
     * and to the account field.
     */
    private ListPopupWindow bankListPW, nameListPW;
    /**
     * Bank code to display name, in server order. It starts empty, so the first list build and
     * getBankCode have a map to read before the bank list arrives.
     */
    private LinkedHashMap<String, String> supportBankData = new LinkedHashMap<>();
    /**
     * Display names only. It is rebuilt from supportBankData's values each time the bank list is
     * parsed.
     */
    private ArrayList<String> bankList = new ArrayList<>();
    /**
     * Holder names built by getNames. The first entry also fills the account field.
     */
    private ArrayList<String> nameList = new ArrayList<>();
    private LinearLayout financial_name_ll, financial_name_other_ll;
    private ImageView financial_name_arrow;
    private EditText financial_name_other;
    TextView fee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mamage_add);
        // initView must come first, because it creates bankListPW and nameListPW, which initCtrl
        // uses without a null check.
        initView();
        initData();
        initCtrl();
    }

    private void initData() {
        // Each request shows the progress dialog and its callback dismisses it. The two requests
        // run independently, so either may finish first.
        progressDialogShow();
        HttpUtil.AsyncGetRequest(this, "https://appapi.exchange.example/ajax/user/user", true, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                progressDialogDismiss();
                getNames(result);
            }
        });
        progressDialogShow();
        HttpUtil.AsyncGetRequest(this, "https://appapi.exchange.example/api/app/bankList", true, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                progressDialogDismiss();
                getSupportBank(result);
            }
        });
    }

    /**
     * Parses the bank list. On a null result or a status other than 1 the previous map is kept,
     * which is empty on first load, so the dropdown then has no entries and tapping its row does
     * nothing.
     */
    public void getSupportBank(String result) {
        SupportBankBean supportBankBean = new Gson().fromJson(result, SupportBankBean.class);
        if (supportBankBean != null && supportBankBean.getStatus() == 1) {
            supportBankData = supportBankBean.getData();
        }
        // A new list object replaces the field, so it is handed to the popup through resetList.
        // The item click handler reads the same field, which keeps positions aligned.
        bankList = new ArrayList<>(supportBankData.values());
        if (bankListPW != null) {
            bankListPW.resetList(bankList);
        }
    }

    /**
     * Builds the holder-name choices from the profile. Names are appended without clearing
     * nameList first. Authtype values other than 1, 2 or 3 add nothing and leave the account field
     * as it is.
     */
    public void getNames(String result) {
        // 这个地方名字这块有些复杂，逻辑如下：
        /**
         *  如果是普通用户（authtype=2） ，则银行账户渲染userBean.getData().getElastname()，即英文姓名
         如果是高级用户（authtype＝1以及3） ，则银行账户分别渲染userBean.getData().getElastname(),userBean.getData().getEfirstname()，即英文姓名；渲染userBean.getData().getJlastname()，userBean.getData().getJfirstname()：即日文姓名
         */
        UserBean userBean = new Gson().fromJson(result, UserBean.class);
        if (userBean == null || userBean.getData() == null) {
            return;
        }
        UserBean.DataBean bean = userBean.getData();
        if (TextUtils.equals(bean.getAuthtype(), "2")) {
            if (bean.getElastname() != null) nameList.add(bean.getElastname());
        } else if (TextUtils.equals(bean.getAuthtype(), "1") || TextUtils.equals(bean.getAuthtype(), "3")) {
            // First and last names are joined with no space, so Taro and Yamada give TaroYamada.
            // The Japanese name below is built the same way, and an empty result is not added.
            String engName = "";
            if (!TextUtils.isEmpty(bean.getEfirstname())) {
                engName += bean.getEfirstname();
            }
            if (!TextUtils.isEmpty(bean.getElastname())) {
                engName += bean.getElastname();
            }
            if (!TextUtils.isEmpty(engName)) nameList.add(engName);

            String jpName = "";
            if (!TextUtils.isEmpty(bean.getJfirstname())) {
                jpName += bean.getJfirstname();
            }
            if (!TextUtils.isEmpty(bean.getJlastname())) {
                jpName += bean.getJlastname();
            }
            if (!TextUtils.isEmpty(jpName)) nameList.add(jpName);
        }
        // Preselects the first name, which is the English one when both names exist.
        if (nameList != null && nameList.size() > 0) account.setText(nameList.get(0).trim());
    }

    private void initCtrl() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MamageJPYAddCardActivity.this.finish();
            }
        });
        recharge_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MamageJPYAddCardActivity.this, JPYItemActivity.class));
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shown bank name is turned back into its code. A name not in supportBankData,
                // including an empty field, yields an empty code.
                String mBank = getBankCode(financial_name.getText().toString().trim());
                String mSubBank = branch_bank.getText().toString().trim();
                String mCardType = account_type.getText().toString().trim();
                String mAcNumber = account_number.getText().toString().trim();
                String mName = account.getText().toString().trim();
                // Turns the account type label back into its code, so 普通 becomes 1. Any other text
                // is sent unchanged.
                switch (mCardType) {
                    case "普通":
                        mCardType = "1";
                        break;
                    case "当座":
                        mCardType = "2";
                        break;
                    case "貯蓄":
                        mCardType = "3";
                        break;
                }
                // Each value is percent-encoded with Uri.encode, so characters such as & or = in a
                // name cannot split the form body.
                String postURL = "name=" + Uri.encode(mName) + "&bank=" + Uri.encode(mBank) + "&subbank=" + Uri.encode(mSubBank) + "&cardtype=" + Uri.encode(mCardType) + "&acnumber=" + Uri.encode(mAcNumber);
                // The free-text bank name is sent only while its row is visible. The bank picker
                // shows that row when the chosen code is 200.
                if (financial_name_other_ll.getVisibility() == View.VISIBLE) {
                    postURL += "&bank_other=" + Uri.encode(financial_name_other.getText().toString().trim());
                }
                HttpUtil.AsyncPostRequest(MamageJPYAddCardActivity.this, "https://appapi.exchange.example/ajax/user/acbankaddupdate/?",
                        postURL, new HttpCallBack() {
                            @Override
                            public void httpCallBack(String result) {
                                try {
                                    JSONObject j = new JSONObject(result);
                                    // Status 1 shows a success message and 0 shows the server's
                                    // msg. Any other status shows nothing, and a missing field or
                                    // invalid JSON is only printed.
                                    if (j.getString("status").equals("1")) {
                                        BoxAlertDialog.getAlertDialog(MamageJPYAddCardActivity.this,
                                                MamageJPYAddCardActivity.this.getString(R.string.add_bank_success),
                                                MamageJPYAddCardActivity.this.getString(R.string.ok));
                                    } else if (j.getString("status").equals("0")) {
                                        BoxAlertDialog.getAlertDialog(MamageJPYAddCardActivity.this,
                                                j.getString("msg"),
                                                MamageJPYAddCardActivity.this.getString(R.string.ok));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
        financial_name_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup opens only once the bank list has entries. The arrow turns 180 degrees
                // here, and the dismiss listener below turns it back.
                if (bankListPW != null && bankList != null && bankList.size() > 0) {
                    bankListPW.show();
                    financial_name_arrow.animate().setDuration(300).rotation(180).start();
                }
            }
        });
        bankListPW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions past the end of bankList. The popup is dismissed either way.
                if (bankList != null && bankList.size() > 0 && position < bankList.size()) {
                    // getKey from value
                    String value = bankList.get(position);
                    // Bank code 200 reveals the free-text bank field. Every other bank hides it,
                    // so its text is no longer sent on submit.
                    if (TextUtils.equals(getBankCode(value), "200")) {
                        financial_name.setText(value);
                        financial_name_other_ll.setVisibility(View.VISIBLE);
                    } else {
                        financial_name.setText(value);
                        financial_name_other_ll.setVisibility(View.GONE);
                    }
                }
                if (bankListPW != null) {
                    bankListPW.dismissSafe();
                }
            }
        });
        bankListPW.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                financial_name_arrow.animate().setDuration(300).rotation(0).start();
            }
        });
        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the name chooser only when getNames produced at least one name.
                if (nameListPW != null && nameList != null && nameList.size() > 0)
                    nameListPW.show();
            }
        });
        nameListPW.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (nameList != null && nameList.size() > 0 && position < nameList.size())
                    account.setText(nameList.get(position));
                if (nameListPW != null) {
                    nameListPW.dismissSafe();
                }
            }
        });
    }

    private void initView() {
        actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        back = (LinearLayout) findViewById(R.id.back);
        recharge_record = (TextView) findViewById(R.id.recharge_record);
        account_type = (TextView) findViewById(R.id.account_type);
        // Sets the title and type label from the "type" extra. A missing or unknown value (the
        // default is -1) leaves both as the layout defines them.
        switch (getIntent().getIntExtra("type", -1)) {
            case 1:
                actionbar_title.setText(getString(R.string.bank_type_putong) + getString(R.string.add_bank_tv));
                account_type.setText(getString(R.string.bank_type_putong));
                break;
            case 2:
                actionbar_title.setText(getString(R.string.bank_type_dangzuo) + getString(R.string.add_bank_tv));
                account_type.setText(getString(R.string.bank_type_dangzuo));
                break;
            case 3:
                actionbar_title.setText(getString(R.string.bank_type_chuxu) + getString(R.string.add_bank_tv));
                account_type.setText(getString(R.string.bank_type_chuxu));
                break;
        }
        account = (TextView) findViewById(R.id.account);
        financial_name = (TextView) findViewById(R.id.financial_name);
        branch_bank = (EditTextWithDel) findViewById(R.id.branch_bank);
        account_number = (EditTextWithDel) findViewById(R.id.account_number);
        financial_name_ll = (LinearLayout) findViewById(R.id.financial_name_ll);
        financial_name_arrow = (ImageView) findViewById(R.id.financial_name_arrow);
        financial_name_other_ll = (LinearLayout) findViewById(R.id.financial_name_other_ll);
        financial_name_other = (EditText) findViewById(R.id.financial_name_other);
        commit = (TextView) findViewById(R.id.commit);
        // Both popups are built around the list objects the fields hold now. Because bankList is
        // later replaced, getSupportBank passes the new list through resetList.
        bankListPW = new ListPopupWindow(this, financial_name_ll, bankList);
        nameListPW = new ListPopupWindow(this, account, nameList);
    }

    /**
     * Switches an EditText between editable and read-only by toggling focusability, and records
     * the state as a Boolean tag. Enabling also requests focus.
     */
    private void isEdit(EditText ed, boolean edit) {
        if (edit) {
            ed.setFocusableInTouchMode(true);
            ed.setFocusable(true);
            ed.requestFocus();
            ed.setTag(true);
        } else {
            ed.setFocusable(false);
            ed.setFocusableInTouchMode(false);
            ed.setTag(false);
        }
    }

    /**
     * Reverse lookup from display name to code, scanning every entry. For example, if 5 is mapped
     * to X Bank, then X Bank returns 5. If names repeat, the first match wins, and no match
     * returns an empty string.
     */
    private String getBankCode(String bank) {
        if (supportBankData != null) {
            for (Map.Entry<String, String> key : supportBankData.entrySet()
                    ) {
                if (TextUtils.equals(key.getValue(), bank)) {
                    return key.getKey();
                }
            }
        }
        return "";
    }
}
