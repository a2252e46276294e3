/*
 * Collects a corporate applicant's details for an outgoing-coin record: company name in kanji and
 * in Latin letters, legal-entity form and its before/after position, plus a zip code and Latin
 * name pre-filled from the user's profile. onCreate reads the coin name and, in edit mode, the
 * previous record from the intent, then starts two GET requests whose callbacks fill fields and
 * the "legal" picker options, while the "legal_type" options are built locally. selectMap is the
 * state shared between those loaders and selectValue, which opens a picker for one key and writes
 * back legalId or legalTypeId. nextPage posts the form as page 2 of a wallet endpoint and on
 * status 1 opens OutCoinInfoReciverActivity, passing the edit data on.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.ProvinceBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.utils.AppUtil;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class OutCoinInfoApplicantLActivity extends AppCompatActivity {

    EditText companyNameEt;//法人名(漢字)
    EditText companyNameEnEt;// 法人名(英字)
    LinearLayout legalView;// 法人格view
    TextView legalTv;//法人格
    LinearLayout legalTypeView;//法人格（前後）选择view
    /**
     * Taken from the "edit" extra; it makes nextPage send the record id and skip the input checks,
     * and makes getLegalList restore the saved legal label.
     */
    boolean is_edit;

    EditText zipcodeEt1;//郵便番号
    EditText zipcodeEt2;//郵便番号

    /**
     * Both ids start at 0 and are sent as they are unless a picker or edit mode sets them; for the
     * type, 1 stands for "前" and 2 for "後", matching the options built in onCreate.
     */
    int legalId;//法人格
    int legalTypeId;//法人格(前後)

    TextView actionbar_title;
    TextView commit;
    TextView legaltypeTv;//法人格（前後）

    /**
     * Holds the picker options under "legal", filled asynchronously by getLegalList, and
     * "legal_type", fixed in onCreate; selectValue does nothing for a key that has no entry yet.
     */
    private Map<String, ArrayList<ProvinceBean>> selectMap;
    String coin;
    String wid;

    Intent intent;
    JSONObject outCoinInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_coin_info_applicant2);

        actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        commit = (TextView) findViewById(R.id.commit);
        companyNameEt = (EditText) findViewById(R.id.company_name_et);
        companyNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Each character that iSMatchesSpeciaChar flags is deleted and the caret is put
                // where it stood, e.g. typing "A&B" leaves "AB" with the caret at 1; setText fires
                // this listener again, which rescans the shortened text.
                for (int a = 0; a < companyNameEt.getText().toString().length(); a++) {
                    boolean matches = OutCoinInfoApplicantLActivity.iSMatchesSpeciaChar("" + companyNameEt.getText().toString().charAt(a));
                    if (matches) {
                        StringBuffer sb = new StringBuffer(companyNameEt.getText().toString());
                        sb.deleteCharAt(a);
                        companyNameEt.setText(sb.toString());
                        companyNameEt.setSelection(a);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        companyNameEnEt = (EditText) findViewById(R.id.company_name_en_et);
        companyNameEnEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // The reverse rule to the kanji field: any character outside the iSMatches
                // whitelist is deleted, so kana or kanji typed here are dropped one at a time.
                for (int a = 0; a < companyNameEnEt.getText().toString().length(); a++) {
                    boolean matches = OutCoinInfoApplicantLActivity.iSMatches("" + companyNameEnEt.getText().toString().charAt(a));
                    if (!matches) {
                        StringBuffer sb = new StringBuffer(companyNameEnEt.getText().toString());
                        sb.deleteCharAt(a);
                        companyNameEnEt.setText(sb.toString());
                        companyNameEnEt.setSelection(a);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        legalView = (LinearLayout) findViewById(R.id.legal_view);
        legalTv = (TextView) findViewById(R.id.legal);

        legalTypeView = (LinearLayout) findViewById(R.id.legal_type_view);
        legaltypeTv = (TextView) findViewById(R.id.legal_type);

        zipcodeEt1 = (EditText) findViewById(R.id.zip_code1);
        zipcodeEt2 = (EditText) findViewById(R.id.zip_code2);

        // The "ename" extra gives the coin shown upper-cased in the title and sent with every
        // request from this screen.
        intent = getIntent();
        coin = intent.getStringExtra("ename");
        Log.d("actionbar_title-legal", coin);
        actionbar_title.setText(coin.toUpperCase());

        is_edit = intent.getBooleanExtra("edit", false);
        // Runs after every view has been found because setEidt writes into the name fields; those
        // writes pass through the same text filters, so stored names are filtered too.
        if (is_edit)
            setEidt();
        selectMap = new HashMap<String, ArrayList<ProvinceBean>>();

        // Both requests are asynchronous, so their callbacks run after setEidt; getUserInfo can
        // therefore replace the Latin name restored from the edit record with the profile's
        // romelastname.
        getUserInfo();
        getLegalList();

        // The position options are fixed here: id 1 "前" and id 2 "後", with the chosen id copied
        // into legalTypeId.
        ArrayList<ProvinceBean> tempList = new ArrayList<ProvinceBean>();
        ProvinceBean tempBean = new ProvinceBean(1L, "前", "", "");
        ProvinceBean tempBean1 = new ProvinceBean(2L, "後", "", "");
        tempList.add(tempBean);
        tempList.add(tempBean1);

        selectMap.put("legal_type", tempList);
    }

    //只匹配数字，大小写字母。空格，半角点，半角标点
    public static boolean iSMatches(String input) {
        // Tests exactly one character because of the ^ and $ anchors: digits, ASCII letters, the
        // listed punctuation and whitespace pass, e.g. "a" or "-" is true and "あ" is false.
        Pattern p = Pattern.compile("^[0-9a-zA-Z',.\\-()_\\s\"]$");
        Matcher m = p.matcher(input);
        return m.matches();
    }

    // 判断是否是特殊字符
    public static boolean iSMatchesSpeciaChar(String input) {
        // The leading and trailing .* let the class match anywhere, so for the single character
        // passed in it is true exactly when that character is in the class, e.g. "#" is true and
        // "A" is false.
        String str = ".*[`\\-~!@#$%^&*()+=|{}':;',_\\[\\].<>/?~@#￥%&*——+|{}‘\"\\\\]+.*";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(input);
        return m.matches();
    }

    /**
     * Reads the record id and the previous record JSON; the legal label is left for getLegalList
     * to set once it knows the names, while the type label is set here, with 1 giving "前" and any
     * other value "後". A missing key throws and skips the remaining lines, leaving later fields at
     * their defaults.
     */
    private void setEidt() {
        wid = intent.getStringExtra("wid");
        String outCoinInfoStr = intent.getStringExtra("outcoininfo");
        try {
            Log.d("outCoinInfoStr", outCoinInfoStr);
            outCoinInfo = new JSONObject(outCoinInfoStr);
            companyNameEnEt.setText(outCoinInfo.getString("apply_company_name_en"));
            companyNameEt.setText(outCoinInfo.getString("apply_company_name"));
            legalId = outCoinInfo.getInt("apply_legal");
            legalTypeId = outCoinInfo.getInt("apply_legal_type");
            legaltypeTv.setText(legalTypeId == 1 ? "前" : "後");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void back(View v) {
        finish();
    }

    /**
     * Edit mode skips every check and adds id=wid; a new entry requires a company name and detects
     * that a picker was used only because its label differs from the exact placeholder text
     * compared here.
     */
    public void nextPage(View v) {

        String params = null;
        if (is_edit) {
            params = "id=" + wid
                    + "&coin=" + coin
                    + "&apply_company_name=" + companyNameEt.getText().toString().trim()
                    + "&apply_company_name_en=" + companyNameEnEt.getText().toString().trim()
                    + "&apply_legal=" + legalId
                    + "&apply_legal_type=" + legalTypeId;

        } else {
            if (companyNameEt.getText().toString().length() == 0) {
                BoxAlertDialog.getAlertDialog(this, "法人名称を入力してください", getString(R.string.ok));
                return;
            }
            if (legalTv.getText().toString().equals("法人格を選択してください")) {
                BoxAlertDialog.getAlertDialog(this, "法人格を選択してください", getString(R.string.ok));
                return;
            }
            if (legaltypeTv.getText().toString().equals("法人格（前後）を選択してください")) {
                BoxAlertDialog.getAlertDialog(this, "法人格（前後）を選択してください", getString(R.string.ok));
                return;
            }

            params = "coin=" + coin
                    + "&apply_company_name=" + companyNameEt.getText().toString().trim()
                    + "&apply_company_name_en=" + companyNameEnEt.getText().toString().trim()
                    + "&apply_legal=" + legalId
                    + "&apply_legal_type=" + legalTypeId;
        }

        Log.d("params", params);
        // A null result is ignored; status 1 moves to the receiver screen, status 0 shows the
        // server's msg, and any other status does nothing.
        HttpUtil.AsyncPostRequest(OutCoinInfoApplicantLActivity.this, "https://appapi.exchange.example/ajax/wallet/walletInfoAdd/page/2", params, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                if (result != null) {
                    Log.d("params", result);

                    try {
                        JSONObject obj = new JSONObject(result);
                        if (obj.getInt("status") == 1) {
                            Intent intent = new Intent(OutCoinInfoApplicantLActivity.this, OutCoinInfoReciverActivity.class);
                            intent.putExtra("ename", coin);
                            intent.putExtra("authtype", 2);

                            if (is_edit) {
                                // Forwards the record parsed in setEidt, the edit flag and the id
                                // so the next screen can keep editing the same entry.
                                intent.putExtra("outcoininfo", outCoinInfo.toString());
                                intent.putExtra("edit", true);
                                intent.putExtra("wid", wid);
                            }

                            startActivity(intent);
                        } else if (obj.getInt("status") == 0) {
                            BoxAlertDialog.getAlertDialog(OutCoinInfoApplicantLActivity.this, obj.getString("msg"), getString(R.string.ok));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Chooses the options key and the label to update from the tapped view; any other id leaves
     * the key empty, which has no entry in selectMap, so the method returns before building a
     * picker.
     */
    public void selectValue(View view) {
        AppUtil.hideSoftInput(this, view);
        final int finalId;
        String key = "";
        switch (view.getId()) {
            case R.id.legal_view:
                key = "legal";
                finalId = R.id.legal;
                break;
            case R.id.legal_type_view:
                key = "legal_type";
                finalId = R.id.legal_type;
                break;
            default:
                finalId = 0;
        }
        Log.d("selectmap-1", key);
        if (selectMap.get(key) == null)
            return;

        final String finalKey = key;
        OptionsPickerView pview = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                ArrayList<ProvinceBean> tempList = selectMap.get(finalKey);
                String result = tempList.get(options1).getName();
                TextView valueType = (TextView) findViewById(finalId);
                valueType.setText(result);
                // Picking a legal form whose name contains "その他" forces the position to "後" (id 2)
                // and makes its row unclickable; any other choice makes the row clickable again
                // without changing the position already set.
                if (finalKey == "legal") {
                    legalId = (int) tempList.get(options1).getId();//法人格

                    if (result.contains("その他")) {
                        Log.d("selectmap-1", result);
                        legaltypeTv.setText("後");
                        legalTypeView.setClickable(false);
                        legalTypeId = 2;
                    } else {
                        legalTypeView.setClickable(true);
                    }
                } else {
                    // The "legal_type" branch: the option's id, 1 or 2, becomes the position sent
                    // to the server.
                    legalTypeId = (int) tempList.get(options1).getId();//法人格（前後）
                }

            }
        })
                .setTitleText("城市选择")
                .setSubmitText("Ok")
                .setContentTextSize(20)
                .setDividerColor(0xFFCCCCCC)
                .setSelectOptions(0, 0)
                .setBgColor(0xFFFFFFFF)
                .setTitleBgColor(0XFFcccccc)
                .setTitleColor(0XFFcccccc)
                .setCancelColor(0XFF000000)
                .setSubmitColor(0XFF000000)
                .setTextColorCenter(0XFFcccccc)
                .isRestoreItem(true)
                .isCenterLabel(false)
                .setOutSideColor(0x00000000)
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int option2, int options3) {
                    }
                })
                .build();

        // Both pickers open on their first option; options come from the map entry for the chosen
        // key, read again here after building.
        pview.setSelectOptions(0, 0);
        pview.setPicker(selectMap.get(key));
        pview.show();
    }

    private void getUserInfo() {
        HttpUtil.AsyncGetRequest(this, "https://appapi.exchange.example/api/user/getUserAuth", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    String status = obj.get("status").toString();
                    if (status.equals("1")) {
                        JSONObject dataObject = new JSONObject(obj.get("data").toString());
                        // An empty romelastname shows a notice whose confirm button greys out and
                        // disables both the commit button and the Latin-name field; otherwise that
                        // name is pre-filled into the Latin-name field.
                        if (dataObject.getString("romelastname").length() == 0) {
                            BoxAlertDialog.getAlertDialog(OutCoinInfoApplicantLActivity.this, "アルファベットの氏名が登録されていないため \u3001登録情報の更新をお願いします", "確定", new BoxAlertDialog.CallBack() {
                                @Override
                                public void setOnClickListener() {
                                    // 置灰
                                    commit.setBackgroundResource(R.drawable.home_gray);
                                    commit.setBackgroundColor(Color.LTGRAY);
                                    commit.setTextColor(Color.WHITE);
                                    commit.setEnabled(false);

                                    // 法人名(英字)
                                    companyNameEnEt.setEnabled(false);
                                    companyNameEnEt.setBackgroundColor(Color.LTGRAY);
                                }
                            });
                        } else {
                            companyNameEnEt.setText(dataObject.getString("romelastname"));
                        }
                        //郵便番号
                        if (dataObject.getString("zipcode").contains("-")) {
                            zipcodeEt1.setText(dataObject.getString("zipcode").split("-")[0]);
                            zipcodeEt2.setText(dataObject.getString("zipcode").split("-")[1]);
                        } else {
                            zipcodeEt1.setText(dataObject.getString("zipcode"));
                        }


                    } else {
                        // A status other than "1" only logs; the form stays usable with empty
                        // profile fields.
                        Log.d("exception", "获取用户信息失败");
                    }
                } catch (Exception ex) {
                    Log.d("exception", ex.toString());
                }
            }
        });
    }

    private void getLegalList() {
        HttpUtil.AsyncGetRequest(this, "https://appapi.exchange.example/ajax/wallet/legal", new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    Log.d("selectmap", obj.toString());
                    ArrayList<ProvinceBean> tempList = new ArrayList<>();
                    if (obj.get("status").toString().equals("1")) {
                        JSONObject dataObject = new JSONObject(obj.get("data").toString());
                        Log.d("selectmap-faren", dataObject.toString());

                        // Each key of the data object is a numeric id and its value a label, e.g.
                        // {"3": "X"} yields an option with id 3 and name "X"; key is rebuilt with
                        // += and reset to empty at the end of every pass so it holds just one key.
                        Iterator it = dataObject.keys();
                        String key = "";
                        while (it.hasNext()) {
                            key += it.next();
                            String legal = dataObject.get(key).toString();
                            ProvinceBean tempBean = new ProvinceBean(Integer.parseInt(key), legal, "", "");
                            tempList.add(tempBean);

                            // In edit mode the option whose id equals the saved legalId restores
                            // the label, and a name containing "その他" applies the same forced "後"
                            // rule as the picker.
                            if (is_edit) {
                                if (key.equals(String.valueOf(legalId))) {
                                    legalTv.setText(legal);

                                    if (legalTv.getText().toString().contains("その他")) {
                                        TextView valueType = (TextView) findViewById(R.id.legal_type);
                                        valueType.setText("後");
                                        legalTypeView.setClickable(false);
                                        legalTypeId = 2;
                                    }
                                }
                            }

                            key = "";
                        }
                        // Stored only on status 1, so after a failed load the legal picker stays
                        // unavailable.
                        selectMap.put("legal", tempList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
