/*
 * Lets the user register or edit a source address for depositing a coin. It collects the address,
 * a name for it and where the coins come from: an exchange, which is domestic or overseas with a
 * country, or a free-text other. It validates these and posts them to the server before opening
 * IntoCoinAddress2Activity. onCreate starts three asynchronous fetches (countries, user auth type
 * and exchange lists) that fill selectMap, the shared store of picker choices keyed by name, and
 * selectValue shows a picker from it and writes the chosen id into countryCode, exchangeCode,
 * outAreaCode or overseaCoutryCode. In edit mode getOutCoinInfo fetches the existing record three
 * times: once on a delay for the plain fields, then once as each list arrives, to turn the stored
 * ids back into labels. setUIChange recomputes which sections are visible from the current label
 * texts after each change.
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

public class IntoCoinAddressActivity extends AppCompatActivity {
    Intent intent;
    TextView actionbar_title;
    EditText outAddressEt;
    EditText outAddressTagEt;
    EditText otherEt;
    EditText exchangeOtherEt;
    LinearLayout exchange_other_view;
    LinearLayout other_view;
    LinearLayout exchange_layout;
    LinearLayout oversea_country_view;
    LinearLayout coutry_view;
    LinearLayout country_layout;
    LinearLayout outCountryView;
    LinearLayout exchange_view;
    TextView address_record;
    TextView recharge_record;
    TextView country_text;
    TextView cutry_text;
    TextView oversea_country_lab;
    TextView exchangeTv;
    String coin;
    String authType;
    /**
     * Id of the chosen entry in the country picker list: 1 for the domestic and 2 for the overseas
     * exchange entry. It stays 0 until chosen or loaded and is sent as area.
     */
    int countryCode;
    /**
     * Id of the chosen exchange, taken from the keys of the exchange list for the current area,
     * and sent as exchange.
     */
    int exchangeCode;
    /**
     * Id of the chosen out_area entry: 1 for HOME and 3 for OTHER. nextPage treats 3 as the
     * free-text branch and any other value as the exchange branch, and sends it as trade_type.
     */
    int outAreaCode;
    /**
     * Country key from the countrylist picker or from the loaded record, sent as country; it is 0
     * when none was chosen.
     */
    int overseaCoutryCode;
    boolean is_edit;
    String wid;
    /**
     * The data object of the record being edited. nextPage refuses to continue in edit mode while
     * it is null and passes it as a string to the next screen.
     */
    JSONObject IntoCoinInfo;
    JSONObject exchangeObj;//交易所
    JSONObject exchangeObj_abroad;//国外交易所
    /**
     * HOME is the same text that setUIChange checks to show the exchange sections, and OTHER is
     * the text it checks to show the free-text field instead.
     */
    final String HOME="暗号資産交換業者";
    final String OTHER="その他";
    /**
     * Picker option lists keyed by out_area, country, countrylist, exchange and exchange_abroad;
     * selectValue looks a list up by the same key.
     */
    private Map<String, ArrayList<ProvinceBean>>  selectMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fetches start here and finish later through callbacks. Their handlers read is_edit,
        // which setEdit sets at the end of this method.
        initData();
        getExchangeList();
        setContentView(R.layout.activity_into_coin_address);
        intent=getIntent();
        coin=intent.getStringExtra("ename");
        Log.d("isedit--",is_edit+"");
        actionbar_title =findViewById(R.id.actionbar_title);
        // coin comes from the ename extra and must be present, because toUpperCase on a null value
        // throws.
        actionbar_title.setText(coin.toUpperCase());
        Log.d("paramssssss",coin);
        // address_record and recharge_record are both bound to the same view id.
        address_record=findViewById(R.id.recharge_record);
        outAddressEt=findViewById(R.id.out_address);
        String str = coin.toUpperCase() + "アドレスを入力してください";
        SpannableString ss = new SpannableString(str);
        outAddressEt.setHint(ss);
        outAddressTagEt=findViewById(R.id.out_address_tag);
        exchange_view=findViewById(R.id.exchange_view);
        exchangeTv=findViewById(R.id.exchangeTv);
        exchange_other_view=findViewById(R.id.exchange_other_view);
        exchangeOtherEt=findViewById (R.id.exchange_other);
        country_layout=findViewById(R.id.coutry_view);
        coutry_view=findViewById(R.id.country);
        exchange_layout=findViewById(R.id.exchange_layout);
        cutry_text=findViewById(R.id.cutry_text);
        outCountryView=findViewById(R.id.out_country);
        country_text=findViewById(R.id.country_text);
        other_view=findViewById(R.id.other_view);
        otherEt=findViewById(R.id.other_et);
        oversea_country_view=findViewById(R.id.oversea_country_view);
        oversea_country_lab=findViewById(R.id.oversea_country_lab);
        // The overseas country row, area row, other-text field and exchange section start hidden;
        // setUIChange reveals them once an out_area choice is made.
        oversea_country_view.setVisibility(View.GONE);
        recharge_record=findViewById(R.id.recharge_record);
        country_layout.setVisibility(View.GONE);
        other_view.setVisibility(View.GONE);
        exchange_layout.setVisibility(View.GONE);
        selectMap=new HashMap<>();
        // Fixed choices: out_area has ids 1 and 3 (there is no 2), and country has ids 1 and 2.
        // These ids become outAreaCode and countryCode.
        ArrayList<ProvinceBean> outArea = new ArrayList<ProvinceBean>();
        ProvinceBean bean = new ProvinceBean(1L, HOME, "", "");
        ProvinceBean bean2 = new ProvinceBean(3L, OTHER, "", "");
        outArea.add(bean);
        outArea.add(bean2);
        selectMap.put("out_area",outArea);
        ArrayList<ProvinceBean> countrys = new ArrayList<ProvinceBean>();
        ProvinceBean countrybean1 = new ProvinceBean(1L, "国内の暗号資産交換業者", "", "");
        ProvinceBean countrybean2 = new ProvinceBean(2L, "国外の暗号資産交換業者", "", "");
        countrys.add(countrybean1);
        countrys.add(countrybean2);
        selectMap.put("country",countrys);
        setEdit();


    }
    /**
     * Reads the edit flag. For an existing record it hides the record link, schedules
     * getOutCoinInfo(0, null) 500 ms later on the looper of the thread running onCreate to fill
     * the plain fields, and applies the initial section visibility. Type 0 does no list lookups,
     * so it works before the country and exchange lists arrive.
     */
    private void setEdit(){
        is_edit=intent.getBooleanExtra("edit",false);
        if (is_edit){
            wid= intent.getStringExtra("wid");
            recharge_record.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    getOutCoinInfo(0,null);
                }
            }, 500);
            setUIChange();
        }
    }
    public void back(View view){
        finish();

    }



    /**
     * Click handler that validates the form in a fixed order, stopping at the first failure with
     * an alert. It checks the address, the address name and the out_area choice. Then it checks
     * either the other text (outAreaCode 3) or both the area and exchange picks, then the exchange
     * other text, and finally, in edit mode, that the record has loaded.
     */
    public void nextPage(View view){
        Log.d("authType",String.valueOf(authType));
        if(outAddressEt.getText().toString().length()==0){
            BoxAlertDialog.getAlertDialog(IntoCoinAddressActivity.this,"入金元アドレスを入力してください",getString(R.string.ok));
            return;
        }
        if(outAddressTagEt.getText().toString().length()==0){
            BoxAlertDialog.getAlertDialog(IntoCoinAddressActivity.this,"入金元のアドレス名を入力してください",getString(R.string.ok));
            return;
        }
        // The placeholder text still showing on this label means that no out_area choice was made.
        if(country_text.getText().toString().equals("選択してください")){
            BoxAlertDialog.getAlertDialog(IntoCoinAddressActivity.this,"入金元の情報を選択してください",getString(R.string.ok));
            return;
        }
        Log.d("outAreaCode",String.valueOf(outAreaCode));
        // Example: choosing OTHER sets outAreaCode to 3, so only the free-text field is required.
        // Choosing HOME (1) requires the area and exchange labels to differ from their
        // placeholders.
        if(outAreaCode==3){
            if(otherEt.getText().toString().length()==0){
                BoxAlertDialog.getAlertDialog(IntoCoinAddressActivity.this,"その他を入力してください",getString(R.string.ok));
                return;
            }
        }else{
            if (cutry_text.getText().toString().equals("選択してください")){
                BoxAlertDialog.getAlertDialog(IntoCoinAddressActivity.this,"入金元の情報を選択してください",getString(R.string.ok));
                return;
            }else if(exchangeTv.getText().toString().equals("取引所選択")){
                BoxAlertDialog.getAlertDialog(IntoCoinAddressActivity.this,"入金元の情報を選択してください",getString(R.string.ok));
                return;
            }
        }
        // An exchange picked under the name その他 needs its free-text name filled in.
        if(exchangeTv.getText().toString().equals("その他")&& exchangeOtherEt.getText().toString().length()==0){
            BoxAlertDialog.getAlertDialog(IntoCoinAddressActivity.this,"その他を入力してください",getString(R.string.ok));
            return;
        }
        if(is_edit && IntoCoinInfo==null){
            BoxAlertDialog.getAlertDialog(IntoCoinAddressActivity.this,"情報を読み込み中です。しばらくしてからもう一度お試しください",getString(R.string.ok));
            return;
        }
        // User-entered text is URL-encoded with Uri.encode, while coin, wid and the numeric codes
        // are appended as they are. Codes that were not chosen go out as 0. Edit mode adds id=wid
        // so the request names the existing record.
        String params;
        if(is_edit){
            params = "exchange_other="+Uri.encode(exchangeOtherEt.getText().toString())+"&id="+wid+"&coin="+coin+
                    "&address="+Uri.encode(outAddressEt.getText().toString().trim())+"&tagname="+
                    Uri.encode(outAddressTagEt.getText().toString().trim())+"&area="+countryCode+"&exchange="+exchangeCode
                + "&country="+ overseaCoutryCode +
                    "&area_other="+Uri.encode(otherEt.getText().toString().trim())+"&trade_type="+outAreaCode;
        }else{
            params = "coin="+coin+
                    "&address="+Uri.encode(outAddressEt.getText().toString().trim())+"&tagname="+
                    Uri.encode(outAddressTagEt.getText().toString().trim())+"&area="+countryCode+"&exchange="+exchangeCode
                    + "&country="+ overseaCoutryCode +
                    "&area_other="+Uri.encode(otherEt.getText().toString().trim())+"&exchange_other="+Uri.encode(exchangeOtherEt.getText().toString().trim())+"&trade_type="+outAreaCode;
        }
        Log.d("params",params);
        String url="https://appapi.wallet-service.example/ajax/Walletin/walletInfo/page/1";
        // The response status decides the outcome: 1 opens the second step and 0 shows the
        // server's msg. Any other status or a null result does nothing, and unparsable JSON only
        // prints a stack trace.
        HttpUtil.AsyncPostRequest(IntoCoinAddressActivity.this, url, params,new HttpCallBack(){
            @Override
            public void httpCallBack(String result) {
                Log.d("params",String.valueOf(result));
                if(result!=null){
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        if(jsonObject.getInt("status")==1){
                            //保存成功，进入下一步
                            Intent intent =new Intent(new Intent(IntoCoinAddressActivity.this, IntoCoinAddress2Activity.class));
                            intent.putExtra("ename",coin);
                            intent.putExtra("edit",false);
                            if(is_edit){
                                intent.putExtra("outcoininfo",IntoCoinInfo.toString());
                                intent.putExtra("edit",true);
                                intent.putExtra("wid",wid);

                            }
                            startActivity(intent);
                        }else if(jsonObject.getInt("status")==0){
                            BoxAlertDialog.getAlertDialog(IntoCoinAddressActivity.this,jsonObject.getString("msg"),getString(R.string.ok));
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }


    /**
     * Click handler shared by the four selector rows. It maps the clicked view to a selectMap key
     * and the label to update, then shows a single-column picker over that list. If the list is
     * missing, for example an exchange list whose fetch has not finished or an unknown view whose
     * key stays "", it returns without showing anything.
     */
    public  void selectValue(View v){
        AppUtil.hideSoftInput(this,v);
        String text="";
        int tv_id=0;
        switch (v.getId()) {
            case R.id.country://海外か／それ以外
                text="country";
                tv_id=R.id.cutry_text;
                break;
            case R.id.out_country:
                text="out_area";
                tv_id=R.id.country_text;
                break;
            case R.id.exchange_view:
                // The exchange list depends on the area label: any text containing 国外 selects the
                // overseas list.
                if(cutry_text.getText().toString().contains("国外")){
                    text="exchange_abroad";
                }else{
                    text="exchange";
                }
                tv_id=R.id.exchangeTv;
                break;
            case R.id.oversea_country_select_view:
                text="countrylist";
                tv_id=R.id.oversea_country_lab;
                break;
            default:
                break;
        }
        Log.d("selectmap-1",text);
        // finalText always holds one of the string literals assigned above, so the == comparisons
        // in the listener match those literals.
        String finalText = text;
        int finalTv_id = tv_id;
        //返回的分别是三个级别的选中位置
        OnOptionsSelectListener listener = new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                ArrayList<ProvinceBean> p = selectMap.get(finalText);
                String content = p.get(options1).getName();
                TextView tv =  findViewById(finalTv_id);
                // Changing the area clears the exchange choice, because exchange ids come from a
                // different list per area. Example: with countryCode 1, picking id 2 is a
                // mismatch, so the label resets to 取引所選択. When an exchange label is set but the
                // area label still shows its placeholder, the exchange is kept only if the
                // domestic entry is picked.
                if(finalText=="country"){
                    if ((!exchangeTv.getText().toString().equals("取引所選択")) && cutry_text.getText().toString().equals("選択してください")){
                        if (!content.equals("国内の暗号資産交換業者")){
                            exchangeTv.setText("取引所選択");
                        }
                    }else{
                        if (countryCode != (int)p.get(options1).getId()){
                            exchangeTv.setText("取引所選択");

                        }
                    }
                    countryCode= (int)p.get(options1).getId();
                    if (content.contains("国外")){
                        Log.e("data23",content);
                        oversea_country_view.setVisibility(View.VISIBLE);
                    }else{
                        oversea_country_view.setVisibility(View.GONE);
                    }
                }else if(finalText=="exchange"||finalText=="exchange_abroad"){
                    exchangeCode=(int)p.get(options1).getId();
                    Log.e("data23", String.valueOf(exchangeCode));
                    Log.e("data23",content);

                    // Only an exchange named その他 reveals the free-text exchange name field.
                    if(content.equals("その他")){
                        exchange_other_view.setVisibility(View.VISIBLE);
                    }else{
                        exchange_other_view.setVisibility(View.GONE);
                    }
                }else if(finalText=="out_area"){
                    outAreaCode=(int)p.get(options1).getId();

                }else if (finalText == "countrylist") {
                    overseaCoutryCode=(int)p.get(options1).getId();
                }
                // The label is updated before the checks below and before setUIChange, which read
                // label texts rather than codes.
                tv.setText(content);
                // An exchange reset by an area change also hides its free-text field.
                if(exchangeTv.getText().toString().equals("取引所選択")){
                    exchange_other_view.setVisibility(View.GONE);
                }

                setUIChange();
            }
        };
        // Returning here leaves the earlier labels and codes untouched.
        if(selectMap.get(text)==null){
            return;
        }
        //构建它
        OptionsPickerView pvOptions = new
                OptionsPickerBuilder(IntoCoinAddressActivity.this,listener)
                .setTitleText("城市选择")//标题文字
                .setSubmitText("Ok")//选项器底部右侧提交文字
                .setContentTextSize(20)//文字大小
                .setDividerColor(Color.LTGRAY)//分割线颜色
                .setSelectOptions(0, 0)//默认选中项
                .setBgColor(Color.WHITE) //整体背景色
                .setTitleBgColor(Color.LTGRAY)  //标题背景色
                .setTitleColor(Color.LTGRAY)    //标题颜色
                .setCancelColor(Color.BLACK)  //取消颜色
                .setSubmitColor(Color.BLACK)    //提交颜色
                .setTextColorCenter(Color.LTGRAY)    //选中行颜色
                .isRestoreItem(true)    //切换时是否还原，设置默认选中第一项。
                .isCenterLabel(false)   //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setOutSideColor(0x00000000) //外部背景色
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                                @Override
                                public void onOptionsSelectChanged(int options1, int options2, int options3) {
                                }
                            })
                .build();

        // The picker opens on the first entry each time, whatever the current choice is.
        pvOptions.setSelectOptions(0, 0);
        pvOptions.setPicker(selectMap.get(text));
        pvOptions.show();
    }
    /**
     * Derives section visibility from the current label texts, not from the stored codes, so it
     * must run after a label changes. Example: country_text showing 暗号資産交換業者 shows the area and
     * exchange sections and hides the other-text field. その他 does the opposite and also hides the
     * exchange other field and the overseas country row. Any other text, such as the placeholder,
     * leaves those sections as they were, while the overseas row still follows the area label.
     */
    private void setUIChange(){
        if (cutry_text.getText().toString().contains("国外")){
            oversea_country_view.setVisibility(View.VISIBLE);
        }else{
            oversea_country_view.setVisibility(View.GONE);
        }
        if (country_text.getText().equals("暗号資産交換業者")){
            other_view.setVisibility(View.GONE);
            country_layout.setVisibility(View.VISIBLE);
            exchange_layout.setVisibility(View.VISIBLE);
        }else if(country_text.getText().equals("その他")){
            country_layout.setVisibility(View.GONE);
            other_view.setVisibility(View.VISIBLE);
            exchange_layout.setVisibility(View.GONE);
            exchange_other_view.setVisibility(View.GONE);
            oversea_country_view.setVisibility(View.GONE);
        }
    }
    /**
     * Starts two GET requests: the country list, stored as countrylist, and the user record, whose
     * authtype fills authType. In edit mode the country response is also passed to
     * getOutCoinInfo(1, ...) to resolve the overseas country name.
     */
    private void initData(){
        String url="https://appapi.wallet-service.example/api/user/getCountries/lang?db=1";
        HttpUtil.AsyncGetRequest(IntoCoinAddressActivity.this, url, new HttpCallBack(){
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    Log.d("selectmap",jsonObject.toString());
                    ArrayList<ProvinceBean> p1 = new ArrayList<>();
                    // A status other than 1 still stores an empty countrylist, so that picker
                    // opens with no entries.
                    if(jsonObject.get("status").toString().equals("1")){
                        JSONObject jsonObject1 =  new JSONObject(jsonObject.get("data").toString());
                        JSONArray jsonArray = new JSONArray(jsonObject1.get("countries").toString());
                        if(is_edit){
                            getOutCoinInfo(1,jsonObject1);

                        }

                        JSONObject object = new JSONObject();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            object = new JSONObject(jsonArray.get(i).toString());
                            // Each entry's key is parsed as the int id and also kept as a string,
                            // and ja_JP_name is the shown text. A non-numeric key raises
                            // NumberFormatException, which is not a JSONException.
                            ProvinceBean provinceBean = new ProvinceBean(Integer.parseInt(object.getString("key")),(String) object.get("ja_JP_name"), object.get("key").toString(), "");
                            p1.add(provinceBean);
                        }

                    }
                    selectMap.put("countrylist",p1);
                    Log.d("selectmap",selectMap.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        String url2="https://appapi.wallet-service.example/ajax/user/user";
        HttpUtil.AsyncGetRequest(IntoCoinAddressActivity.this, url2, new HttpCallBack(){
            @Override
            public void httpCallBack(String result) {
                Log.d("authType-",result);
                Gson gson=new Gson();
                // Gson maps the raw response onto UserBean. In this class authType is read only by
                // the log call in nextPage.
                UserBean userBean=gson.fromJson(result,UserBean.class);
                authType=userBean.getData().getAuthtype();
            }});
    }
    /**
     * Fetches the exchange lists. data holds object "1" for domestic exchanges and "2" for
     * overseas ones, each mapping an exchange id string to its name. Each pair becomes a picker
     * entry under exchange or exchange_abroad, and the raw objects are kept in exchangeObj and
     * exchangeObj_abroad. In edit mode the same data goes to getOutCoinInfo(2, ...) so that the
     * stored exchange id can be turned back into its name.
     */
    private void getExchangeList(){
        String url = "https://appapi.wallet-service.example/ajax/wallet/area";
        HttpUtil.AsyncGetRequest(IntoCoinAddressActivity.this, url, new HttpCallBack(){
            @Override
            public void httpCallBack(String result) {
                try {
                    Log.d("selectmap1",result);
                    JSONObject jsonObject = new JSONObject(result);
                    Log.d("selectmap",jsonObject.toString());
                    ArrayList<ProvinceBean> p1 = new ArrayList<>();
                    ArrayList<ProvinceBean> p2 = new ArrayList<>();

                    if(jsonObject.get("status").toString().equals("1")){
                        JSONObject jsonObject1 =  new JSONObject(jsonObject.get("data").toString());
                        if(is_edit){
                            Log.d("data224",jsonObject1.toString());
                            getOutCoinInfo(2,jsonObject1);

                        }

                        // This local countryCode holds the domestic exchange object and hides the
                        // field of the same name inside this callback.
                        JSONObject countryCode =  new JSONObject(jsonObject1.get("1").toString());
                        exchangeObj=countryCode;
                        Iterator iterator = countryCode.keys();
                        while (iterator.hasNext()){
                            // Example: {"7": "Name"} yields an entry with id 7 and name Name.
                            // Entries appear in the order keys() returns them.
                            String key = iterator.next() + "";
                            String value = (String) countryCode.get(key).toString();
                            ProvinceBean provinceBean=new ProvinceBean(Integer.parseInt(key),value, "", "");
                            p1.add(provinceBean);
                        }
                        selectMap.put("exchange",p1);

                        JSONObject countryCode2 =  new JSONObject(jsonObject1.get("2").toString());
                        exchangeObj_abroad=countryCode2;
                        iterator = countryCode2.keys();
                        while (iterator.hasNext()){
                            String key = iterator.next() + "";
                            String value = (String) countryCode2.get(key).toString();
                            ProvinceBean provinceBean=new ProvinceBean(Integer.parseInt(key),value, "", "");
                            p2.add(provinceBean);
                        }
                        selectMap.put("exchange_abroad",p2);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Opens the record list for this coin, passing the raw coin as name and a capitalized form as
     * jpname. Example: coin btc gives btccoin, then Btccoin.
     */
    public void address_record(View view) {
        Intent intent =new Intent(this, IntoCoinItemActivity.class);
        String name=coin+"coin";
        String uppname=name.substring(0, 1).toUpperCase()+name.substring(1);
        intent.putExtra("name",coin);
        intent.putExtra("jpname",uppname);
        startActivity(intent);

    }
    /**
     * Loads the record by wid and fills the form from it, and type sets how much is resolved. Type
     * 0 fills only the plain fields, type 2 also the exchange name from the exchange data in
     * jsonObject1, and type 1 the overseas country name from its countries array. Each call
     * fetches the record again and rewrites the fields and labels it covers.
     */
    private void getOutCoinInfo (int type,JSONObject jsonObject1){
        String url = "https://appapi.wallet-service.example/ajax//walletIn/userWalletInfo/wid//"+wid;
        HttpUtil.AsyncGetRequest(IntoCoinAddressActivity.this, url, new HttpCallBack() {
            @Override
            public void httpCallBack(String results) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(results);
                    Log.d("out_coin_info", jsonObject.toString());
                    if (jsonObject.get("status").toString().equals("1")) {
                        // The record's fields are read from the copy made on the next line.
                        IntoCoinInfo = (JSONObject) jsonObject.get("data");
                        JSONObject data =new JSONObject(jsonObject.get("data").toString());
                        outAddressEt.setText(data.getString("address"));
                        outAddressTagEt.setText(data.getString("tagname"));
                        outAreaCode=data.getInt("trade_type");
                        // trade_type 1 shows the exchange branch. Any other value is shown as
                        // OTHER and fills the free-text field instead.
                        country_text.setText(outAreaCode==1?"暗号資産交換業者":OTHER);
                        if(outAreaCode==1){
                            exchangeCode=Integer.parseInt(data.getString("exchange"));
                            countryCode=data.getInt("area");
                            // area 1 is domestic and any other value is overseas, matching the ids
                            // of the country picker list.
                            if(countryCode==1){
                                cutry_text.setText("国内の暗号資産交換業者");
                                if(type==2){
                                    JSONObject JSONObject2=new JSONObject(jsonObject1.get("1").toString());
                                    Log.d("data2225", JSONObject2.toString());
                                    Log.d("data2225exchangeid", data.getString("exchange"));
                                    // The exchange name is looked up with exchangeCode as the key.
                                    // getString throws JSONException if that id is absent, and the
                                    // catch below then skips the rest of this update.
                                    String exName= (String) JSONObject2.getString(String.valueOf(exchangeCode));
                                    exchangeTv.setText(exName);
                                }
                            }else{
                                cutry_text.setText("国外の暗号資産交換業者");
                                if(type==2) {//海外取引所信息
                                    JSONObject JSONObject2=new JSONObject(jsonObject1.get("2").toString());
                                    String exName= JSONObject2.getString(String.valueOf(exchangeCode));
                                    exchangeTv.setText(exName);
                                }if(type==1){
                                    // Only the type 1 call carries the countries array. The label
                                    // is set from the entry whose key equals the stored country
                                    // string.
                                    JSONArray jsonArray = new JSONArray(jsonObject1.get("countries").toString());

                                    JSONObject object = new JSONObject();
                                    String countryId=data.getString("country");
                                    overseaCoutryCode=Integer.parseInt(countryId);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        object = new JSONObject(jsonArray.get(i).toString());
                                        if(object.getString("key").equals(countryId)){
                                            oversea_country_lab.setText(object.get("ja_JP_name").toString());
                                        }
                                    }

                                }
                            }

                        }else{
                            otherEt.setText(data.getString("area_other"));
                        }
                        // exchangeOtherEt is filled when the label contains その他, but the field's
                        // visibility is settled by the exact-match check below.
                        if (exchangeTv.getText().toString().contains("その他")){
                            exchange_other_view.setVisibility(View.VISIBLE);
                            exchangeOtherEt.setText(data.getString("exchange_other"));
                        }else{
                            exchange_other_view.setVisibility(View.GONE);
                        }
                        if (cutry_text.getText().toString().contains("国外")){
                            oversea_country_view.setVisibility(View.VISIBLE);
                        }else{
                            oversea_country_view.setVisibility(View.GONE);
                        }
                        if (exchangeTv.getText().toString().equals(OTHER)){
                            exchange_other_view.setVisibility(View.VISIBLE);
                        }else{
                            exchange_other_view.setVisibility(View.GONE);
                        }
                        // The placeholder exchange label always hides the exchange other field.
                        if(exchangeTv.getText().toString().equals("取引所選択")){
                            exchange_other_view.setVisibility(View.GONE);
                        }
                        setUIChange();
                        }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
