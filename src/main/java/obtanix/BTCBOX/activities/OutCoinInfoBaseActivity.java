/*
 * Collects and submits the destination details for a crypto-asset withdrawal address: the address,
 * the tag, the destination type, a domestic or overseas exchange, an overseas country and
 * free-text "other" fields. onCreate starts three asynchronous GET requests (country list, user
 * auth type, exchange lists), and their callbacks fill selectMap and authType. selectValue opens a
 * picker from selectMap, writes the chosen name into a label and stores the chosen id in the code
 * fields that nextPage validates and posts. On success, nextPage opens the applicant screen that
 * matches authType. In edit mode, getOutCoinInfo refills the form from the saved entry, and
 * setUIChange shows or hides sections based on the destination-type label.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.ProvinceBean;
import obtanix.BTCBOX.Bean.UserBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.utils.AppUtil;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 暗号資産出金前　・出金先Activity
 *
 */

public class OutCoinInfoBaseActivity extends AppCompatActivity {
    /**
     * Read in onCreate and again in setEdit for the "edit" and "wid" extras, so it must be
     * assigned before setEdit runs.
     */
    Intent intent;
    TextView actionbar_title;
    /**
     * Id of the saved entry being edited; set only in edit mode, appended to the fetch URL in
     * getOutCoinInfo and sent as the id parameter on submit.
     */
    String wid;
    String coin;
    /**
     * Raw JSON text of the saved entry's data, kept by getOutCoinInfo and forwarded as the
     * "outcoininfo" extra to the applicant screen in edit mode.
     */
    String outCoinInfo;
    LinearLayout coutry_view;
    LinearLayout outCountryView;
    TextView country_text;
    TextView cutry_text;
    LinearLayout exchange_view;
    LinearLayout country_layout;
    LinearLayout exchange_layout;
    TextView exchangeTv;
    LinearLayout other_view;
    LinearLayout exchange_other_view;
    EditText otherEt;
    EditText outAddressTagEt;
    EditText outAddressEt;
    EditText exchangeOtherEt;
    /**
     * Assigned in setEdit at the end of onCreate; the network callbacks started earlier read it at
     * the moment their response is handled.
     */
    boolean is_edit;
    /**
     * Picker lists keyed "out_area", "country", "countrylist", "exchange" and "exchange_abroad";
     * the first two are fixed in onCreate, the rest come from network callbacks, so selectValue
     * does nothing for a key whose list has not arrived yet.
     */
    private Map<String, ArrayList<ProvinceBean>> selectMap;
    /**
     * setUIChange and the option lists compare or show these exact strings, so the
     * destination-type label must match them character for character.
     */
    final String HOME = "暗号資産交換業者";
    final String OTHER= "その他";
    /**
     * Codes sent by nextPage: countryCode as area (1 domestic, 2 overseas), outAreaCode as
     * trade_type (1 or 3), exchangeCode and overseaCoutryCode; each stays 0 until picked or
     * loaded.
     */
    int countryCode;
    int outAreaCode;
    int exchangeCode;
    int overseaCoutryCode;
    TextView oversea_country_lab;
    /**
     * Account type from the user request; "1", "2" and "3" choose the applicant screen, and it
     * stays null if the response has no data, in which case a successful submit opens nothing.
     */
    String authType;
    /**
     * Domestic and overseas exchange maps (id key to name) as stored by getExchangeList.
     */
    JSONObject exchangeObj;
    JSONObject exchangeObj_abroad;
    LinearLayout oversea_country_view;
    TextView address_record;
    TextView recharge_record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both requests return through callbacks after this line, so selectMap lists and authType
        // may still be empty when the screen first shows.
        initData();
        getExchangeList();
        setContentView(R.layout.activity_out_coin_info_base);
        // coin comes from the "ename" extra; it is upper-cased for the title and hint, but sent
        // unchanged in request parameters.
        intent = getIntent();
        // 通貨名取得
        coin = intent.getStringExtra("ename");
        // is_edit is still false here because setEdit, called at the end of onCreate, is what
        // assigns it.
        Log.d("isedit--",""+is_edit);
        // タイトルを設置
        actionbar_title = (TextView)findViewById(R.id.actionbar_title);
        actionbar_title.setText(coin.toUpperCase());
        Log.d("paramssssss",coin);

        address_record = (TextView) findViewById(R.id.recharge_record);
        // コイン出金アドレスEditText　取得
        outAddressEt = (EditText)findViewById(R.id.out_address);
        // For coin "btc" the hint becomes "BTCアドレスを入力してください"; nextPage reuses this hint text as
        // the error message when the address is empty.
        String hintText = coin.toUpperCase() + "アドレスを入力してください";
        SpannableString hint = new SpannableString(hintText);
        outAddressEt.setHint(hint);
        // コイン出金タグ取得
        outAddressTagEt = (EditText)findViewById(R.id.out_address_tag);

        // 成絶区分View
        exchange_view = (LinearLayout)findViewById(R.id.exchange_view);
        // 成絶区分TextView
        exchangeTv = (TextView)findViewById(R.id.exchangeTv);
        // 取引所その他View
        exchange_other_view = (LinearLayout)findViewById(R.id.exchange_other_view);
        // 取引所その他EditText
        exchangeOtherEt = (EditText)findViewById(R.id.exchange_other);

        // 国選択View
        country_layout = (LinearLayout) findViewById(R.id.coutry_view);
        // 国2選択View
        coutry_view = (LinearLayout) findViewById(R.id.country);
        // 取引所View
        exchange_layout = (LinearLayout) findViewById(R.id.exchange_layout);
        // 国選択TextView
        cutry_text = (TextView) findViewById(R.id.cutry_text);
        // 仕向け区分View
        outCountryView = (LinearLayout) findViewById(R.id.out_country);
        // 仕向け区分TextView
        country_text = (TextView) findViewById(R.id.country_text);
        // その他View
        other_view = (LinearLayout) findViewById(R.id.other_view);
        // その他EditText
        otherEt = (EditText) findViewById(R.id.other_et);
        oversea_country_view = (LinearLayout) findViewById(R.id.oversea_country_view);
        oversea_country_lab = (TextView) findViewById(R.id.oversea_country_lab);
        // The overseas country row, area and exchange sections and the "other" field start hidden;
        // the picker callback, getOutCoinInfo and setUIChange reveal them.
        oversea_country_view.setVisibility(View.GONE);
        recharge_record = (TextView) findViewById(R.id.recharge_record);
        country_layout.setVisibility(View.GONE);
        other_view.setVisibility(View.GONE);
        exchange_layout.setVisibility(View.GONE);
        selectMap = new HashMap<>();
        ArrayList<ProvinceBean> outAreaList = new ArrayList<>();
        // Destination-type ids become outAreaCode and trade_type: 1 for an exchange, 3 for
        // "other"; no option has id 2.
        outAreaList.add(new ProvinceBean(1, HOME, "", ""));
        outAreaList.add(new ProvinceBean(3, OTHER, "", ""));
        selectMap.put("out_area", outAreaList);
        ArrayList<ProvinceBean> countryList = new ArrayList<>();
        // Area ids become countryCode; the overseas label contains 国外, which selectValue and the
        // picker callback test to choose the overseas exchange list and show the country row.
        countryList.add(new ProvinceBean(1, "国内の暗号資産交換業者", "", ""));
        countryList.add(new ProvinceBean(2, "国外の暗号資産交換業者", "", ""));
        selectMap.put("country", countryList);

        // 編集の場合
        setEdit();

    }

    /**
     * 編集の場合
     */
    private void setEdit() {
        // Defaults to false when the extra is absent, so a plain launch is treated as a new entry.
        is_edit = intent.getBooleanExtra("edit",false);
        if (is_edit) {
            wid = intent.getStringExtra("wid");
            recharge_record.setVisibility(View.GONE);
            // 少し遅い
            Handler handel = new Handler();
            handel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getOutCoinInfo(0,null);
                }
            },500);
            // 編集中にUIが変更しなかった為
            setUIChange();
        }
    }

    // 戻るを押下
    public void back(View v) {
        finish();
    }

    // 次へ押下
    public void nextPage(View v) {
        Log.d("authType", String.valueOf(authType));
        // Checks run in order (address, tag, destination type, then fields for that type), and the
        // first failure shows a dialog and returns without sending.
        if (outAddressEt.getText().toString().length() == 0) {
            BoxAlertDialog.getAlertDialog(this, outAddressEt.getHint().toString(), getString(R.string.ok));
            return;
        }
        if (outAddressTagEt.getText().toString().length() == 0){
            BoxAlertDialog.getAlertDialog(this, outAddressTagEt.getHint().toString(), getString(R.string.ok));
            return;
        }
        // Unselected pickers are detected by comparing the shown text with the layout's
        // placeholder, since the picker callback overwrites the label with the chosen name.
        if (country_text.getText().toString().equals("選択してください")) {
            BoxAlertDialog.getAlertDialog(this, "出金先を入力してください", getString(R.string.ok));
            return;
        }
        Log.d("outAreaCode", String.valueOf(outAreaCode));
        // For the "other" destination (code 3), only the free-text field is required; for an
        // exchange, both the area and the exchange must be chosen.
        if (outAreaCode == 3){
            if(otherEt.getText().toString().length() == 0){
                BoxAlertDialog.getAlertDialog(this, "その他を入力してください", getString(R.string.ok));
                return;
            }
        } else if (cutry_text.getText().toString().equals("選択してください")) {
            BoxAlertDialog.getAlertDialog(this, "出金先を入力してください", getString(R.string.ok));
            return;
        } else if (exchangeTv.getText().toString().equals("取引所選択")){
            BoxAlertDialog.getAlertDialog(this, "取引所入力してください", getString(R.string.ok));
            return;
        }

        // When the chosen exchange is named その他, its free-text field must also be filled.
        if (outAreaCode != 3 && exchangeTv.getText().toString().equals("その他")&&exchangeOtherEt.getText().toString().length() == 0){
            BoxAlertDialog.getAlertDialog(this, "その他を入力してください", getString(R.string.ok));
            return;
        }
        String params;


        // The edit form adds id=wid so the server targets the saved entry; text fields are encoded
        // with Uri.encode while coin and numeric codes go in raw, e.g. area 2 and exchange 5 give
        // "&area=2&exchange=5".
        if (is_edit) {
        params = "exchange_other="+ Uri.encode(exchangeOtherEt.getText().toString()) +"&id="+ wid +"&coin="+ coin +"&address=" + Uri.encode(outAddressEt.getText().toString().trim()) + "&tagname=" + Uri.encode(outAddressTagEt.getText().toString().trim()) + "&area=" + countryCode+ "&exchange=" + exchangeCode + "&country=" + overseaCoutryCode +
                        "&area_other=" + Uri.encode(otherEt.getText().toString().trim()) + "&trade_type=" + outAreaCode;
        } else {
        params = "coin="+ coin +"&address=" + Uri.encode(outAddressEt.getText().toString().trim()) + "&tagname=" + Uri.encode(outAddressTagEt.getText().toString().trim()) + "&area=" + countryCode+ "&exchange=" + exchangeCode + "&country=" + overseaCoutryCode  +
                "&area_other=" + Uri.encode(otherEt.getText().toString().trim()) +"&exchange_other="+ Uri.encode(exchangeOtherEt.getText().toString().trim())+ "&trade_type=" + outAreaCode;
        }
        Log.d("params", params);
        // A status of 1 moves on to the applicant screen, and a status of 0 shows the server's
        // msg; a null response or any other status does nothing.
        HttpUtil.AsyncPostRequest(this, "https://api.walletapp.example/ajax/wallet/walletInfoAdd/page/1", params, new HttpCallBack() {
            @Override
            public void httpCallBack(String resultJsonStr) {
                Log.d("params", resultJsonStr);
                if (resultJsonStr != null) try {

                    JSONObject resultObj = new JSONObject(resultJsonStr);
                    if (resultObj.getInt("status") == 1) {

                        // 種別１：個人
                        if ("1".equals(authType)) {
                            Intent intent = new Intent(new Intent(OutCoinInfoBaseActivity.this, OutCoinInfoApplicantPActivity.class));
                            intent.putExtra("ename", coin);
                            if (is_edit) {
                                intent.putExtra("outcoininfo", outCoinInfo);
                                intent.putExtra("edit",true);
                                intent.putExtra("wid",wid);
                            }
                            startActivity(intent);

                        // 種別２：企業
                        } else if ("2".equals(authType)) {
                            Intent intent = new Intent(OutCoinInfoBaseActivity.this, OutCoinInfoApplicantLActivity.class);
                            intent.putExtra("ename", coin);
                            if (is_edit) {
                                intent.putExtra("outcoininfo", outCoinInfo);
                                intent.putExtra("edit",true);
                                intent.putExtra("wid",wid);
                            }
                            startActivity(intent);
                        } else if("3".equals(authType)){

                            Intent intent = new Intent(OutCoinInfoBaseActivity.this, OutCoinInfoApplicantOActivity.class);
                            intent.putExtra("ename", coin);
                            if (is_edit) {
                                intent.putExtra("outcoininfo", outCoinInfo);
                                intent.putExtra("edit",true);
                                intent.putExtra("wid",wid);
                            }
                            startActivity(intent);
                        }
                    } else if (resultObj.getInt("status") == 0) {
                        BoxAlertDialog.getAlertDialog(OutCoinInfoBaseActivity.this, resultObj.getString("msg"), getString(R.string.ok));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 成絶区分・国選択・仕向け区分を選択
    public void selectValue(View global) {
        // Hides the soft keyboard so it does not cover the picker.
        AppUtil.hideSoftInput(this, global);
        String key = "";
        int resId = 0;
        switch (global.getId()) {
            // 成絶区分選択
            case R.id.exchange_view: {
                // Chooses the exchange list from the area label currently shown: text containing
                // 国外 selects the overseas list, and anything else the domestic list.
                if (cutry_text.getText().toString().contains("国外")) {
                    key = "exchange_abroad";
                } else {
                    key = "exchange";
                }
                resId = R.id.exchangeTv;
                break;

            }
            // 国選択
            case R.id.country: {
                key = "country";
                resId = R.id.cutry_text;
                break;
            }
            // 仕向け区分選択
            case R.id.out_country: {
                key = "out_area";
                resId = R.id.country_text;
                break;
            }
            case R.id.oversea_country_select_view:
                key = "countrylist";
                resId = R.id.oversea_country_lab;
                break;

        }
        // A view id not matched above leaves key empty, which has no list, so the method returns
        // without showing a picker.
        Log.d("selectmap-1", key);
        if (selectMap.get(key) == null)
            return;
        final String finalKey = key;
        final int finalId = resId;
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // 返回的分别是三个级别的选中位置

                ArrayList<ProvinceBean> data = selectMap.get(finalKey);
                final String name = data.get(options1).getName();

                ((TextView) findViewById(finalId)).setText(name);
                // Choosing a different area resets the exchange label to its placeholder, because
                // domestic and overseas exchange ids come from separate lists.
                if (finalKey == "country") {
                    if(countryCode != (int) data.get(options1).getId()){
                        exchangeTv.setText("取引所選択");
                    }
                    countryCode = (int) data.get(options1).getId();

                    if (name.contains("国外")) {
                        oversea_country_view.setVisibility ( View.VISIBLE);
                    } else {
                        oversea_country_view.setVisibility (View.GONE);
                    }
                } else if (finalKey == "exchange" || finalKey == "exchange_abroad") {
                    exchangeCode = (int) data.get(options1).getId();
                    Log.e("data23", String.valueOf(exchangeCode));
                    if(name.equals("その他")){
                        exchange_other_view.setVisibility (View.VISIBLE);
                    } else {
                        exchange_other_view.setVisibility (View.GONE);
                    }
                } else if (finalKey == "out_area") {
                    // Only the code is stored here; section visibility follows later from
                    // setUIChange reading the label that was just set.
                    outAreaCode = (int) data.get(options1).getId();
                } else if (finalKey == "countrylist") {
                    overseaCoutryCode = (int) data.get(options1).getId();
                }

                // Whenever the exchange shows its placeholder, for example right after an area
                // change, its "other" field is hidden.
                if(exchangeTv.getText().toString().equals("取引所選択")){
                    exchange_other_view.setVisibility (View.GONE);
                };

                // Recomputes which sections are shown from the destination-type label.
                setUIChange();
            }
        })
                .setTitleText("城市选择")
                .setSubmitText("Ok")
                .setContentTextSize(20)
                .setDividerColor(Color.LTGRAY)
                .setSelectOptions(0, 0)
                .setBgColor(Color.WHITE)
                .setTitleBgColor(Color.LTGRAY)
                .setTitleColor(Color.LTGRAY)
                .setCancelColor(Color.BLACK)
                .setSubmitColor(Color.BLACK)
                .setTextColorCenter(Color.LTGRAY)
                .isRestoreItem(true)
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setOutSideColor(0x00000000) //设置外部遮罩颜色
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int option2, int options3) {
                    }
                })
                .build();
        // The picker always opens at the first item, not at the current selection.
        pvOptions.setSelectOptions(0, 0);
        pvOptions.setPicker(selectMap.get(key));
        pvOptions.show();
    }

    /**
     * UI変更
     */
    private void setUIChange() {
        // Only the two destination labels are handled; any other text, such as the initial
        // placeholder, leaves visibility as it is.
        if (country_text.getText().equals("暗号資産交換業者")) {
            other_view.setVisibility(View.GONE);
            country_layout.setVisibility(View.VISIBLE);
            exchange_layout.setVisibility(View.VISIBLE);
        } else if (country_text.getText().equals("その他")) {
            country_layout.setVisibility(View.GONE);
            other_view.setVisibility(View.VISIBLE);
            exchange_layout.setVisibility(View.GONE);
            exchange_other_view.setVisibility(View.GONE);
            oversea_country_view.setVisibility(View.GONE);
        }
    }

    /**
     * データ　初期化
     */
    private void initData() {
        // Expects data.countries as an array of {key, ja_JP_name}; each entry becomes a
        // ProvinceBean whose id is the parsed key. A non-1 status stores an empty list, so the
        // country picker opens with no items.
        HttpUtil.AsyncGetRequest(this, "https://api.walletapp.example/api/user/getCountries/lang?db=1", new HttpCallBack() {
            @Override
            public void httpCallBack(String resultJsonStr) {
                try {

                    JSONObject resultObj = new JSONObject(resultJsonStr);
                    Log.d("selectmap", resultObj.toString());

                    JSONArray countryArr = null;
                    ArrayList<ProvinceBean> data = new ArrayList<>();
                    if (resultObj.get("status").toString().equals("1")) {
                        JSONObject dataObj = new JSONObject(resultObj.get("data").toString());
                        countryArr = new JSONArray(dataObj.get("countries").toString());
                        // Type 1 passes this data so the saved overseas country id can be turned
                        // into its name.
                        if (is_edit) {
                            getOutCoinInfo(1, dataObj);
                        }
                        data = new ArrayList<>();
                        JSONObject countryObj = new JSONObject();
                        for (int i = 0; i < countryArr.length(); i++) {
                            countryObj = new JSONObject(countryArr.get(i).toString());

                            data.add(new ProvinceBean(Integer.parseInt(countryObj.getString("key")),  (String) countryObj.get("ja_JP_name"), countryObj.get("key").toString(), ""));
                        }
                    }



                    selectMap.put("countrylist", data);
                    Log.d("selectmap", selectMap.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Provides authType, which nextPage uses to choose the next screen.
        HttpUtil.AsyncGetRequest(this, "https://api.walletapp.example/ajax/user/user", new HttpCallBack() {
            @Override
            public void httpCallBack(String resultJsonStr) {
                Log.d("authType-", resultJsonStr);
                Gson mGson = new Gson();
                // A response without data leaves authType unset.
                UserBean userBean = mGson.fromJson(resultJsonStr, UserBean.class);
                if (userBean == null || userBean.getData() == null) {
                    return;
                }
                authType = userBean.getData().getAuthtype();
            }
        });

    }

    /**
     * 国内 国外の取引所を取得
     */
    private void getExchangeList() {
        // Expects data with "1" (domestic) and "2" (overseas) objects mapping exchange id to name;
        // every key must parse as an int or parseInt throws.
        HttpUtil.AsyncGetRequest(this, "https://api.walletapp.example/ajax/wallet/area", new HttpCallBack() {
            @Override
            public void httpCallBack(String resultJsonStr) {
                try {
                    Log.d("selectmap1", resultJsonStr);
                    JSONObject resultObj = new JSONObject(resultJsonStr);
                    Log.d("selectmap", resultObj.toString());

                    JSONObject dataObj = null;
                    ArrayList<ProvinceBean> data = new ArrayList<>();
                    ArrayList<ProvinceBean> dataAbroad = new ArrayList<>();
                    if (resultObj.get("status").toString().equals("1")) {
                        dataObj = new JSONObject(resultObj.get("data").toString());
                        // 編集の場合
                        if(is_edit){
                            Log.d("data224",dataObj.toString());
                            // Type 2 passes this data so the saved exchange id can be turned into
                            // its name.
                            getOutCoinInfo(2,dataObj);
                        }
                        // 国内の取引所
                        JSONObject exchangeObj = new JSONObject(dataObj.get("1").toString());
                        OutCoinInfoBaseActivity.this.exchangeObj = exchangeObj;
                        Iterator it = exchangeObj.keys();
                        while (it.hasNext()) {
                            // List order follows JSONObject key iteration, which org.json does not
                            // tie to the response order.
                            String key = it.next() + "";
                            String value = exchangeObj.get(key).toString();
                            data.add(new ProvinceBean(Integer.parseInt(key), value, "", ""));
                        }
                        selectMap.put("exchange", data);

                        // 国外の取引所
                        JSONObject exchangeObjAbroad = new JSONObject(dataObj.get("2").toString());
                        OutCoinInfoBaseActivity.this.exchangeObj_abroad = exchangeObjAbroad;
                        it = exchangeObjAbroad.keys();
                        while (it.hasNext()) {
                            String key = it.next() + "";
                            String value = exchangeObjAbroad.get(key).toString();
                            dataAbroad.add(new ProvinceBean(Integer.parseInt(key), value, "", ""));
                        }
                        selectMap.put("exchange_abroad", dataAbroad);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 入金履歴画面に移動
     */
    public void address_record(View view) {
        // Opens the coin item screen; jpName capitalizes coin plus "coin", so "btc" becomes
        // "Btccoin".
        Intent intent = new Intent(this, CoinItemActivity.class);
        String tmp = coin + "coin";
        String jpName = tmp.substring(0, 1).toUpperCase() + tmp.substring(1);
        intent.putExtra("name", coin);
        intent.putExtra("jpname", jpName);
        startActivity(intent);
    }

    /**
     * 出金先情報を取得
     */
    private void getOutCoinInfo(final int type, final JSONObject sourceObj) {
         // In edit mode this runs up to three times (type 0 from the delay, 1 from the country
         // callback, 2 from the exchange callback); each run refills the same fields and adds only
         // its own name lookup.
         HttpUtil.AsyncGetRequest(OutCoinInfoBaseActivity.this, "https://api.walletapp.example/ajax/Wallet/userWalletInfo/wid/" + OutCoinInfoBaseActivity.this.wid, new HttpCallBack() {
             @Override
             public void httpCallBack(String resultJsonStr) {
                 try {
                     JSONObject resultObj = new JSONObject(resultJsonStr);
                     Log.d("out_coin_info", resultObj.toString());
                     if (resultObj.get("status").toString().equals("1")) {
                         outCoinInfo = resultObj.get("data").toString();
                         JSONObject dataObj = new JSONObject(resultObj.get("data").toString());
                         outAddressEt.setText(dataObj.getString("address"));
                         outAddressTagEt.setText(dataObj.getString("tagname"));

                         // trade_type 1 shows the exchange label, and any other value shows the
                         // "other" label and fills only the free text.
                         outAreaCode = dataObj.getInt("trade_type");
                         country_text.setText(outAreaCode == 1 ? "暗号資産交換業者" : "その他");

                         if(outAreaCode == 1){
                             // The exchange id arrives as a string and is parsed, so it can be
                             // used as the lookup key below.
                             exchangeCode = Integer.parseInt(dataObj.getString("exchange"));
                             countryCode = dataObj.getInt("area");
                             // area 1 means domestic; any other value is treated as overseas.
                             if (countryCode == 1) {
                                 // 国内の暗号資産交換業者
                                 cutry_text.setText("国内の暗号資産交換業者");
                                 if(type == 2){
                                     JSONObject exchagneNewObj = new JSONObject(sourceObj.get("1").toString());
                                     Log.d("data2225",exchagneNewObj.toString());
                                     Log.d("data2225exchangeid",dataObj.getString("exchange"));
                                     // getString throws JSONException if the saved id is missing
                                     // from the list; the catch below then skips the rest of this
                                     // refresh.
                                     String str = exchagneNewObj.getString(String.valueOf(exchangeCode));
                                     exchangeTv.setText(str);
                                 }
                             } else {
                                 // 国外の暗号資産交換業者
                                 cutry_text.setText("国外の暗号資産交換業者");
                                 if(type == 2){
                                     JSONObject exchagneNewObj = new JSONObject(sourceObj.get("2").toString());
                                     String str = exchagneNewObj.getString(String.valueOf(exchangeCode));
                                     exchangeTv.setText(str);
                                 }
                                 // 編集の場合、国コート存在のみ
                                 if(type==1){
                                     JSONArray countryArr = new JSONArray(sourceObj.get("countries").toString());
                                     JSONObject countryObj = new JSONObject();
                                     // The saved country id is compared as a string with each list
                                     // key; if nothing matches, the label keeps its previous text.
                                     String id = dataObj.getString("country");
                                     overseaCoutryCode = Integer.parseInt(id);
                                     for (int i = 0; i < countryArr.length(); i++) {
                                         countryObj = new JSONObject(countryArr.get(i).toString());
                                         if(countryObj.getString("key").equals(id)){
                                             oversea_country_lab.setText(countryObj.get("ja_JP_name").toString());
                                         }
                                     }

                                 }

                             }
                         } else {
                             otherEt.setText(dataObj.getString("area_other"));

                         }

                         // When the label contains その他, the saved free text is filled in; the
                         // exact-match check below then decides the final visibility.
                         if(exchangeTv.getText().toString().contains("その他")){
                             exchange_other_view.setVisibility (View.VISIBLE);
                             exchangeOtherEt.setText(dataObj.getString("exchange_other"));
                         } else {
                             exchange_other_view.setVisibility (View.GONE);
                         }
                         // The overseas country row is shown whenever the area label shown
                         // contains 国外.
                         if(cutry_text.getText().toString().contains("国外")){
                             oversea_country_view.setVisibility (View.VISIBLE);
                         } else {
                             oversea_country_view.setVisibility (View.GONE);
                         }
                         if(exchangeTv.getText().toString().equals("その他")){
                             exchange_other_view.setVisibility (View.VISIBLE);
                         }  else {
                             exchange_other_view.setVisibility (View.GONE);
                         }
                         if(exchangeTv.getText().toString().equals("取引所選択")){
                             exchange_other_view.setVisibility (View.GONE);
                         };

                         // Applies the section visibility for the destination type loaded from the
                         // saved entry.
                         setUIChange();
                     }

                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
             }
         });
    }
}
