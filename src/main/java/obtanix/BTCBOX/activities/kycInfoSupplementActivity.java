/*
 * Collects either a personal first and last name or a company name, plus answers to four selection
 * lists, and posts them to a server. onCreate starts four asynchronous fetches that fill selectMap
 * with the choices for each list. It then shows or hides field groups according to the showType
 * and authType intent extras. Tapping a selector row opens a wheel picker over that list, and each
 * pick writes the chosen label and appends a key=id pair to param. confirm validates according to
 * showType, appends the typed fields and posts the resulting query string, while nextSay posts a
 * state change and closes the screen on success.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class kycInfoSupplementActivity extends AppCompatActivity {

    LinearLayout romeNameView, companySelectView, selectView, companyNameView;
    TextView oneBtn, bottomtext;
    RelativeLayout two_btn_view;
    EditText romeFirstNameEt, companNameEt, romeLastNameEt, experience_other, channel_other, industry_other;
    /**
     * Layout variant taken from the showType extra, or 0 when it is absent. Values 1 to 5 each
     * choose a set of hidden views in onCreate and a validation path in confirm.
     */
    int showType;
    /**
     * This is 1 when the extra is absent. A value of 2 switches submission to the company-name
     * field, and in showType 5 it makes the fourth list required.
     */
    int authType;
    /**
     * Filled asynchronously by getSelectValue and keyed by fancials, experience, channel or
     * industry. A key stays absent until its own request succeeds.
     */
    private Map<String, ArrayList<ProvinceBean>> selectMap;
    TextView select_lab1, select_lab2, select_lab3, select_lab4;

    /**
     * Query string built up by the picker callbacks and by confirm. Each pair is appended with a
     * leading '&', so confirm strips the first character before posting.
     */
    String param = "";
    long fancialsId, experienceId, channelId, industryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc_info_supplement);
        selectMap = new HashMap<>();
        // The fetches are started before the views are bound, and their callbacks only write
        // selectMap, so they do not depend on the lookups below.
        getSelectValue();

        Intent intent = getIntent();
        showType = intent.getIntExtra("showType", 0);
        authType = intent.getIntExtra("authType", 1);

        two_btn_view = (RelativeLayout) findViewById(R.id.two_btn_view);
        oneBtn = (TextView) findViewById(R.id.ok);
        romeNameView = (LinearLayout) findViewById(R.id.kyc_rome_name);
        romeFirstNameEt = (EditText) findViewById(R.id.romename1);
        romeLastNameEt = (EditText) findViewById(R.id.romename2);
        experience_other = (EditText) findViewById(R.id.experience_other);
        channel_other = (EditText) findViewById(R.id.channel_other);
        industry_other = (EditText) findViewById(R.id.industry_other);
        companNameEt = (EditText) findViewById(R.id.company_name);
        bottomtext = (TextView) findViewById(R.id.bottomtext);
        companyNameView = (LinearLayout) findViewById(R.id.kyc_company_name);
        selectView = (LinearLayout) findViewById(R.id.kyc_other_info);
        companySelectView = (LinearLayout) findViewById(R.id.company_select_view);

        // showType 1 keeps the personal name and the lists; 2 keeps the company name, lists and
        // company list; 3 keeps only the personal name; 4 keeps only the company name. Any other
        // value, including the default 0, hides nothing here.
        if (showType == 1) {
            companyNameView.setVisibility(View.GONE);
            companySelectView.setVisibility(View.GONE);
            bottomtext.setVisibility(View.GONE);
        } else if (showType == 2) {
            romeNameView.setVisibility(View.GONE);
        } else if (showType == 3) {
            selectView.setVisibility(View.GONE);
            companyNameView.setVisibility(View.GONE);
            bottomtext.setVisibility(View.GONE);
        } else if (showType == 4) {
            selectView.setVisibility(View.GONE);
            romeNameView.setVisibility(View.GONE);
            bottomtext.setVisibility(View.GONE);
        } else if (showType == 5) {
            romeNameView.setVisibility(View.GONE);
            companyNameView.setVisibility(View.GONE);
            oneBtn.setVisibility(View.GONE);
            two_btn_view.setVisibility(View.VISIBLE);
            if (authType == 2) {
                companySelectView.setVisibility(View.VISIBLE);
            } else {
                companySelectView.setVisibility(View.GONE);
                bottomtext.setVisibility(View.GONE);
            }
        }

        select_lab1 = (TextView) findViewById(R.id.select_lab1);
        select_lab2 = (TextView) findViewById(R.id.select_lab2);
        select_lab3 = (TextView) findViewById(R.id.select_lab3);
        select_lab4 = (TextView) findViewById(R.id.select_lab4);

        // Colours and makes clickable the characters at indexes 39 to 41, since the end index 42
        // is exclusive. The layout text must therefore be at least 42 characters long, or setSpan
        // throws.
        SpannableStringBuilder style = new SpannableStringBuilder(bottomtext.getText().toString());
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)), 39, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Tapping the span opens a web page in whichever app handles ACTION_VIEW for that URI.
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intentBtn = new Intent();
                intentBtn.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse("https://support.btcbox.co.jp/hc/ja/requests/new");
                intentBtn.setData(content_url);
                startActivity(intentBtn);
            }
        };
        style.setSpan(clickableSpan1, 39, 42, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView would deliver no taps to the ClickableSpan.
        bottomtext.setMovementMethod(LinkMovementMethod.getInstance());
        bottomtext.setText(style);

    }

    /**
     * Maps the tapped row's id to a selectMap key and to the label that will show the pick. An id
     * outside the four cases leaves key as "", which is never a key in selectMap, so the null
     * check below turns it into a no-op.
     */
    public void selectValue(View v) {
        AppUtil.hideSoftInput(this, v);
        String key = "";
        int keyId = 0;

        switch (v.getId()) {
            case R.id.select_view1:
                key = "fancials";
                keyId = R.id.select_lab1;
                break;
            case R.id.select_view2:
                key = "experience";
                keyId = R.id.select_lab2;
                break;
            case R.id.select_view3:
                key = "channel";
                keyId = R.id.select_lab3;
                break;
            case R.id.select_view4:
                key = "industry";
                keyId = R.id.select_lab4;
                break;
        }
        String finalKey = key;
        int finalId = keyId;
        // selectMap only holds this key once its request in getSelectValue has returned status 1.
        // Before that, or after a failed request, get(key) is null and there is nothing to pick.
        if (selectMap.get(key) == null) {
            return;
        }
        Log.d("selectmap-1",selectMap.get(key).toString());

        // Only the first wheel is used, because setPicker receives a single list. options1
        // therefore indexes the same ArrayList that selectMap holds for finalKey.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                ArrayList<ProvinceBean> data = selectMap.get(finalKey);

                String tx = data.get(options1).getName();
                long id =data.get(options1).getId();
                // For example, choosing the item with id 3 in the experience list appends
                // '&experience=3'. Earlier pairs stay in param, including any from an earlier pick
                // on the same list.
                param+="&"+finalKey+"="+id;
                Log.d("param-1",param);
                TextView view = (TextView) findViewById(finalId);
                view.setText(tx);

                // Visibility of all three free-text fields is recomputed from the current label
                // texts, not only from the label that just changed.
                if (select_lab2.getText().toString().contains("その他")) {
                    experience_other.setVisibility(View.VISIBLE);
                } else {
                    experience_other.setVisibility(View.GONE);
                }

                // The channel field appears when the label contains any of three texts. Its hint
                // follows the first match in the order of the checks below.
                if (select_lab3.getText().toString().contains("その他") || select_lab3.getText().toString().contains("セミナー・教室") ||select_lab3.getText().toString().contains("他サイト")) {
                    channel_other.setVisibility(View.VISIBLE);
                    if (select_lab3.getText().toString().contains("その他")) {
                        channel_other.setHint("申込経緯を入力して下さい");
                    } else if (select_lab3.getText().toString().contains("セミナー・教室")) {
                        channel_other.setHint("セミナー名・教室名を入力して下さい（任意）");
                    } else if (select_lab3.getText().toString().contains("他サイト")) {
                        channel_other.setHint("他サイトを入力して下さい（任意）");
                    }
                } else {
                    channel_other.setVisibility(View.GONE);
                }

                if (select_lab4.getText().toString().contains("その他")) {
                    industry_other.setVisibility(View.VISIBLE);
                } else {
                    industry_other.setVisibility(View.GONE);
                }
            }
        })
                .setTitleText("城市选择")//标题
                .setSubmitText("Ok")//确认按钮文字
                .setContentTextSize(20)//滚轮文字大小
                .setDividerColor(Color.LTGRAY)
                .setSelectOptions(0, 0)//设置默认选中项
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.LTGRAY)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.BLACK)
                .setSubmitColor(Color.BLACK)
                .setTextColorCenter(Color.LTGRAY)
                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setOutSideColor(0x00000000) //设置外部遮罩颜色
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {

                    }
                })
                .build();


        // The wheel is reset to the first item every time the picker opens.
        pvOptions.setSelectOptions(0, 0);
        pvOptions.setPicker(selectMap.get(key));
        pvOptions.show();
    }

    /**
     * Issues one GET per list. Responses may arrive in any order, and each callback writes only
     * its own key, using the copy of key captured for that iteration.
     */
    public void getSelectValue() {
        List<String> stringList = new ArrayList<>(Arrays.asList("fancials", "experience", "channel", "industry"));
        for (String key : stringList) {
            String mUrl = "https://appapi.btcbox.co.jp/api/user/getSelInfo/type/" + key;
            HttpUtil.AsyncGetRequest(kycInfoSupplementActivity.this, mUrl, new HttpCallBack() {
                @Override
                public void httpCallBack(String results) {
                    try {
                        JSONObject jsonObjectBase = new JSONObject(results);
                        // Only a status of "1" fills the map. Any other status, or a reply that
                        // fails to parse, leaves the key absent, so that list cannot be opened.
                        if (jsonObjectBase.get("status").toString().equals("1")) {
                            JSONObject object = new JSONObject(jsonObjectBase.get("data").toString());
                            JSONObject object1 = new JSONObject(object.get("retSel").toString());
                            ArrayList<ProvinceBean> arrayList = new ArrayList<>();
                            Iterator iterator = object1.keys();
                            Log.d("selectmap-1",object1.toString());
                            while (iterator.hasNext()) {
                                String itemKey = (String) iterator.next();
                                // Each key of retSel becomes an item id and its string value
                                // becomes the displayed name, so {"3":"A"} yields id 3 named A. A
                                // non-numeric key or a non-string value throws, is caught below,
                                // and drops the whole list for this key.
                                ProvinceBean provinceBean = new ProvinceBean(Integer.parseInt(itemKey), (String) object1.get(itemKey), "", "");
                                arrayList.add(provinceBean);

                            }
                            selectMap.put(key, arrayList);
                        }
                    } catch (Exception e) {
                        Log.d("exception", e.toString());
                    }

                }
            });
        }
    }

    /**
     * A label still showing 選択する means nothing was picked. The checks run in order and stop at the
     * first miss, so only one error dialog appears. The fourth list is required only when the
     * argument is 2.
     */
    private boolean checkSelectValue(int authType) {
        if (select_lab1.getText().toString().equals("選択する")) {
            BoxAlertDialog.getAlertDialog(this, "保有金融資産入力エラー", getString(R.string.ok));
            return false;
        } else if (select_lab2.getText().toString().equals("選択する")) {
            BoxAlertDialog.getAlertDialog(this, "投資経験入力エラー", getString(R.string.ok));
            return false;
        } else if (select_lab3.getText().toString().equals("選択する")) {
            BoxAlertDialog.getAlertDialog(this, "申込経緯入力エラー", getString(R.string.ok));
            return false;
        } else if (authType == 2 && select_lab4.getText().toString().equals("選択する")) {
            BoxAlertDialog.getAlertDialog(this, "会社法人事業内容入力エラー", getString(R.string.ok));
            return false;
        }
        return true;
    }

    /**
     * An argument of 2 requires the company name, and any other value requires both personal name
     * fields. Only emptiness is tested here.
     */
    private boolean checkEditValue(int authType) {
        if (authType == 2) {
            if (companNameEt.getText().toString().length() == 0) {
                BoxAlertDialog.getAlertDialog(this, "法人名称（アルファベット）を入力してください", getString(R.string.ok));
                return false;
            }
        } else {
            if (romeFirstNameEt.getText().toString().length() == 0) {
                BoxAlertDialog.getAlertDialog(this, "「ローマ字名」を入力してください", getString(R.string.ok));
                return false;
            }

            if (romeLastNameEt.getText().toString().length() == 0) {
                BoxAlertDialog.getAlertDialog(this, "「ローマ字姓」を入力してください", getString(R.string.ok));
                return false;
            }
        }
        return true;
    }

    /**
     * Posts state=1 without any validation and closes the screen only when the reply's status is
     * 1. Other statuses, or a reply that fails to parse, leave the screen open with no message.
     */
    public void nextSay(View v) {
        String parm2 = "state=1";

        HttpUtil.AsyncPostRequest(this, "https://appapi.btcbox.co.jp/account/safe/upolsta", parm2, new HttpCallBack() {
            @Override
            public void httpCallBack(String results) {
                try {
                    JSONObject jsonObject = new JSONObject(results);
                    if (jsonObject.getInt("status") == 1) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Each showType selects the checks that match the views onCreate left visible: 1 and 3 check
     * the personal name, 2 and 4 the company name, and 1, 2 and 5 the selection labels. Any other
     * showType skips validation. The check type is fixed per showType, while the authType field
     * decides which fields are appended below.
     */
    public void confirm(View v) {
        if (showType == 1) {
            if (!checkEditValue(1))
                return;

            if (!checkSelectValue(1))
                return;

        } else if (showType == 2) {
            if (!checkEditValue(2))
                return;

            if (!checkSelectValue(2))
                return;

        } else if (showType == 3) {
            if (!checkEditValue(1))
                return;
        } else if (showType == 4) {
            if (!checkEditValue(2))
                return;

        } else if (showType == 5) {
            if (authType == 2) {
                if (!checkSelectValue(2)) {
                    return;
                }
            } else {
                if (!checkSelectValue(1))
                    return;
            }
        }
        Log.d("param-11",param);
        // The company branch sends the company name as romelastname. The personal branch sends
        // romeLastNameEt as romefirstname and romeFirstNameEt as romelastname. Each value is
        // trimmed and percent-encoded with Uri.encode, so an '&' or '=' typed by the user stays
        // inside its own value.
        if (authType == 2) {
            param+="&romelastname="+Uri.encode(companNameEt.getText().toString().trim())+"&experience_other="+Uri.encode(experience_other.getText().toString().trim())+"&channel_other="+Uri.encode(channel_other.getText().toString().trim())+ "&industry_other="+ Uri.encode(industry_other.getText().toString().trim());
        } else {
            param+= "&romefirstname="+Uri.encode(romeLastNameEt.getText().toString().trim())+"&romelastname="+Uri.encode(romeFirstNameEt.getText().toString().trim())+"&experience_other="+Uri.encode(experience_other.getText().toString().trim())+"&channel_other="+Uri.encode(channel_other.getText().toString().trim())+ "&industry_other="+ Uri.encode(industry_other.getText().toString().trim());
        }
        Log.d("param-22",param);
        StringBuffer buffer = new StringBuffer(param);
        Log.d("param-33",buffer.toString());
        // Drops the leading '&'. param is never empty at this point, because one of the branches
        // above always appends to it. For example, '&experience=3&romelastname=ABC…' becomes
        // 'experience=3&romelastname=ABC…'.
        buffer.deleteCharAt(0);
        Log.d("params", buffer.toString());
        HttpUtil.AsyncPostRequest(this, "https://appapi.btcbox.co.jp/account/safe/upoldinfo", buffer.toString(), new HttpCallBack() {
            @Override
            public void httpCallBack(String results) {
                // A null reply, or a status other than 0 or 1, shows nothing and leaves the form
                // as it is.
                if (results != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(results);
                        Log.d("jsonObject--", jsonObject.toString());
                        if (jsonObject.getInt("status") == 1) {
                            // On status 1 the screen closes only after the user dismisses the
                            // server's message. On status 0 the message is shown and the form
                            // stays open.
                            BoxAlertDialog.getAlertDialog(kycInfoSupplementActivity.this, jsonObject.getString("msg"), getString(R.string.ok), new BoxAlertDialog.CallBack() {
                                @Override
                                public void setOnClickListener() {
                                    AppUtil.hideSoftInput(kycInfoSupplementActivity.this, v);
                                    kycInfoSupplementActivity.this.finish();
                                }
                            });
                        } else if (jsonObject.getInt("status") == 0) {
                            BoxAlertDialog.getAlertDialog(kycInfoSupplementActivity.this, jsonObject.getString("msg"), getString(R.string.ok));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
