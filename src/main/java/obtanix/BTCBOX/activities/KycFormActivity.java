/*
 * Collects a personal-data registration form (names, sex, nationality, residence card date,
 * birthday, address, profession and other profile choices, plus three agreement documents), checks
 * it field by field and posts it as a form body to the server. getSelectValue fills the shared
 * selectMap with picker options, partly from a local list and partly from asynchronous requests.
 * selectValue reads that map when a picker row is tapped, and its callback stores two values per
 * choice: an id or key that checkForm posts, and a display name that postForm passes on. On a
 * reply with status "1", postForm opens KycConfirmActivity with those names. onResume closes the
 * screen whenever the stored auth status is not "0".
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.ProvinceBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.CustomAlertDialog;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.RuleAlertDialog;
import obtanix.BTCBOX.utils.UserHelper;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KycFormActivity extends BaseActivity {

    /**
     * The two romanized name inputs, kept as fields so their text watchers can read and rewrite
     * them.
     */
    EditText romefistnameEt;
    EditText romelastnameEt;
    private Button confirmButton;
    /**
     * Toggled by clickForeigner to pick the icon; checkForm does not read it.
     */
    private Boolean foreignerSelect = false;
    private ImageButton foreigner;
    //选择 我是外国人
    private String foreignerString = "";
    //选择 必读的三个doc
    private Boolean docReadSelect1 = false;
    /**
     * The three agreement flags (docReadSelect1 above) must all be true for checkForm's document
     * rows to pass; clickReadDoc sets them from the dialog result, and clickReadDoc2 and
     * clickReadDoc3 toggle the second and third directly.
     */
    private Boolean docReadSelect2 = false;
    private Boolean docReadSelect3 = false;
    //存储选择值
    private String sex  ="";
    /**
     * Option ids or keys chosen in the pickers; checkForm posts these instead of the text shown in
     * the row.
     */
    private String countries = "";
    private String professionalStr = "";
    private String purposesStr = "";
    private String fancialsStr = "";
    private String experienceStr = "";
    private String channelStr = "";

    /**
     * Display names of the chosen options, sent as extras to the confirmation screen; checkForm
     * may overwrite some with free text typed into an その他 box.
     */
    private String countriesConfirm = "";
    private String professionalStrConfirm = "";
    private String purposesStrConfirm = "";
    private String fancialsStrConfirm = "";
    private String experienceStrConfirm = "";
    private String channelStrConfirm = "";
    //点击select公用
    private Map<String, ArrayList<ProvinceBean>> selectMap;


    /**
     * Sets up the screen, creates the option map, starts loading picker options and attaches
     * character filters to the romanized name inputs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc);
        setBarTitle(getString(R.string.real_name_renzheng));
        setBackVisible(new SettingActivity());
        setOption(10);
        initView();

        // Must be created before getSelectValue, which stores the prefecture list right away and
        // has its callbacks write into the map later.
        selectMap = new HashMap<>();
        confirmButton = (Button) findViewById(R.id.confirmButton);

        getSelectValue();

        //弹出警告 日本 开户 非 未成年人
        CustomAlertDialog.normalAlert("","スマホアプリからの登録申請は、国内在住の個人で成年者のみとなります。\n" +
                "未成年/海外/法人のお客様はEXAMPLEEXCHANGEのウェブページより登録申請を行なってっください。","確認",KycFormActivity.this);

        romefistnameEt = (EditText)findViewById(R.id.romefirstname);

        romelastnameEt = (EditText)findViewById(R.id.romelastname);

        // After each change, scans the text and removes the first character that iSMatches
        // rejects. setText fires this watcher again, so the scan repeats on the shortened text
        // until every character passes. Example: typing "Tá" gives "T" with the cursor at index 1.
        romefistnameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                    //删除不允许的字符
                    for(int i = 0 ;i < romefistnameEt.getText().toString().length();i++){
                        if(!iSMatches(""+romefistnameEt.getText().toString().charAt(i))){
                            StringBuffer s1 = new StringBuffer(romefistnameEt.getText().toString());
                            s1.deleteCharAt(i);
                            romefistnameEt.setText(s1.toString());
                            romefistnameEt.setSelection(i);
                        }
                    }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });



        romelastnameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Logs the whole last-name text on each change.
                Log.d("romefist",romelastnameEt.getText().toString());


                // Same filter as the first-name watcher: each removal calls setText, which
                // re-enters this watcher on the new text.
                for(int i = 0 ;i < romelastnameEt.getText().toString().length();i++){
                    if(!iSMatches(""+romelastnameEt.getText().toString().charAt(i))){
                        StringBuffer s1 = new StringBuffer(romelastnameEt.getText().toString());
                         s1.deleteCharAt(i);
                        romelastnameEt.setText(s1.toString());
                        romelastnameEt.setSelection(i);
                    }
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * Tests one character given as a string. The pattern is a single bracketed class between ^ and
     * $, so only a one-character string can match: ASCII digits and letters, apostrophe, comma,
     * period, hyphen, parentheses, underscore, whitespace or double quote. An empty or longer
     * string returns false. The pattern is recompiled on each call.
     */
    public static boolean iSMatches(String str) {
        Pattern pattern = Pattern.compile("^[0-9a-zA-Z',.\\-()_\\s\"]$");
        return pattern.matcher(str).matches();

    }
    /**
     * Runs on every resume, the first one after onCreate included, so the form stays open only
     * while the stored auth status is exactly "0".
     */
    @Override
    protected void onResume() {
        super.onResume();


        //判断实名登陆状态
        if (!UserHelper.getInstance().getAuthStatus().equals("0")) {
            //页面跳出
           finish();
        }
    }

    /**
     * Switches the tapped icon and flips foreignerSelect. foreignerString becomes "select" on the
     * first tap and stays non-empty after later taps, and checkForm tests only that string.
     */
    public void clickForeigner(View view){
        ImageButton imageButton = (ImageButton)view;
        imageButton.setImageResource(foreignerSelect ? R.drawable.radio_white:R.drawable.radio);
        foreignerSelect = !foreignerSelect;
        foreignerString = "select";

    }

    /**
     * Shared by both sex buttons: the tapped one gets the selected icon, the other the plain one.
     * sex becomes "1" for the man button and "2" for any other caller, and checkForm appends it at
     * the end.
     */
    public void clickSex(View view){

        ImageButton imageButton = (ImageButton)findViewById(R.id.man);
        imageButton.setImageResource(view.getId() != R.id.man ? R.drawable.radio_white:R.drawable.radio);
        imageButton = (ImageButton)findViewById(R.id.women);
        imageButton.setImageResource(view.getId() == R.id.man ? R.drawable.radio_white:R.drawable.radio);

        sex = view.getId() == R.id.man ? "1" : "2";


    }

    /**
     * Looks up an address from the two postal code parts, joined with no separator (e.g. "123" and
     * "4567" become "1234567"). Both parts must be non-empty, otherwise the postal code error
     * alert is shown and nothing is sent.
     */
    public void getZipAddress(View view){
        TextView tv1 = (TextView) findViewById(R.id.zip_code1);
        TextView tv2 = (TextView) findViewById(R.id.zip_code2);
        if(!tv1.getText().toString().equals("") && !tv2.getText().toString().equals("")){
            String zipCode = tv1.getText().toString() + tv2.getText().toString();
            HttpUtil.AsyncGetRequest(this,"https://appapi.exchange.example/api/user/getAddress/zip/" + zipCode,new HttpCallBack() {
                @Override
                public void httpCallBack(String result) {
                    try{
                        JSONObject jsonObject = new JSONObject(result);
                        // Only a status of "1" fills the fields. Any parse failure or missing key
                        // is caught below and only logged, which leaves both address fields as
                        // they were.
                        if(jsonObject.get("status").toString().equals("1")){
                            String dataArray = jsonObject.getString("data");
                            JSONObject jsonObjectData = new JSONObject(dataArray);
                            String addressObject = jsonObjectData.getString("address");
                            JSONObject address= new JSONObject(addressObject);
                            String results =  address.getString("results");
                            JSONArray jsonArray = new JSONArray(results);
                            // Takes the first entry of the results array, whose address1 and
                            // address2 values fill the two address rows; an empty array throws and
                            // ends in the catch.
                            JSONObject jsonObject1 = new JSONObject(jsonArray.get(0).toString());
                            jsonObject1.get("address3").toString();
                            TextView address1 = (TextView) findViewById(R.id.address1);
                            address1.setText(jsonObject1.get("address1").toString());
                            TextView address2 = (TextView) findViewById(R.id.address2);
                            address2.setText(jsonObject1.get("address2").toString());
                            Gson gson = new Gson();
                            Log.d("result",results);

                        }
                    }catch (Exception e){
                        Log.d("exception",e.toString());

                    }
                }
            });


        }else{
            //弹出提示
            CustomAlertDialog.normalAlert("","郵便番号入力エラー","確認",KycFormActivity.this);


        }


    }

    /**
     * Starts one request per option type, plus one for countries. The replies come back in no
     * fixed order, and each list is stored in selectMap only when its reply arrives and parses.
     * Until then selectValue finds no list for that key and returns without showing a picker.
     */
    public void getSelectValue(){
        ArrayList<String> selectHasArr = new ArrayList<>(Arrays.asList("professional","income","purposes","fancials","experience","channel"));
        for(final String selectType:selectHasArr) {
            // selectType is final so each callback stores its list under its own type name.
            HttpUtil.AsyncGetRequest(this,"https://appapi.exchange.example/api/user/getSelInfo/type/"+selectType,new HttpCallBack() {
                @Override
                public void httpCallBack(String result) {

                    try{
                        JSONObject jsonObject = new JSONObject(result);
                        if(jsonObject.get("status").toString().equals("1")){
                            JSONObject dataArray = new JSONObject(jsonObject.get("data").toString());
                            JSONObject retSel = new JSONObject(dataArray.get("retSel").toString());
                            ArrayList<ProvinceBean> arrayList = new ArrayList<ProvinceBean>();
                            Iterator<String> it = retSel.keys();
                            while(it.hasNext()){
                                String key = it.next();
                                // For "income" every entry gets id 0; for other types the JSON key
                                // must parse as an int, otherwise the exception stops the whole
                                // list and that type is never stored.
                                ProvinceBean provinceBean = new ProvinceBean(selectType.equals("income") ? Long.parseLong("0"):Integer.parseInt(key),(String)retSel.get(key),"","");
                                arrayList.add(provinceBean);
                            }
                                // Replaces any earlier list for the type; a reply without status
                                // "1" leaves the map unchanged for it.
                                selectMap.put(selectType,arrayList);


                        }
                    }catch (Exception e){
                        Log.d("exception",e.toString());

                    }

                }
            });
        }

        //都道府県 本地固定
         String areaString =  "北海道,青森県,秋田県,岩手県,山形県,宮城県,福島県,茨城県,栃木県,群馬県,埼玉県,神奈川県,千葉県,東京都,山梨県,長野県,新潟県,富山県,石川県,福井県,岐阜県,静岡県,愛知県,三重県,滋賀県,京都府,大阪府,兵庫県,奈良県,和歌山県,鳥取県,島根県,岡山県,広島県,山口県,徳島県,香川県,愛媛県,高知県,福岡県,佐賀県,長崎県,熊本県,大分県,宮崎県,鹿児島県,沖縄県";
         // The prefecture names are fixed locally: 47 entries split on commas, with ids 0 to 46 in
         // list order. They are stored under "city" at once, so that picker works before any
         // request returns.
         ArrayList<String> cities  = new ArrayList<String>(Arrays.asList(areaString.split(",")));
         ArrayList<ProvinceBean> cityBeans = new ArrayList<ProvinceBean>();
         for (int i =0 ;i < cities.size();i++){
                   cityBeans.add(new ProvinceBean(i,cities.get(i),"",""));
         }

        //enter cityBeans
        selectMap.put("city",cityBeans);

        //get countries

        HttpUtil.AsyncGetRequest(this,"https://appapi.exchange.example/api/user/getCountries/lang?db=1",new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {

                // Each country becomes a bean whose id is the parsed iso value, whose name is the
                // Japanese name and whose description is the key. selectValue later shows the name
                // and keeps the key in countries for posting.
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    ArrayList<ProvinceBean> arrayList = new ArrayList<ProvinceBean>();
                    if(jsonObject.get("status").toString().equals("1")){
                        JSONObject dataArray = new JSONObject(jsonObject.get("data").toString());
                        JSONArray countriesArray = new JSONArray(dataArray.get("countries").toString());
                        JSONObject jsonObject1 = new JSONObject();
                        for(int i = 0; i<countriesArray.length();i++){
                            jsonObject1 = new JSONObject(countriesArray.get(i).toString());
                            // A non-numeric iso makes Integer.parseInt throw
                            // NumberFormatException, which the JSONException catch below does not
                            // handle.
                            ProvinceBean provinceBean = new ProvinceBean(Integer.parseInt(jsonObject1.getString("iso")),(String)jsonObject1.get("ja_JP_name"),jsonObject1.get("key").toString(),"");
                            arrayList.add(provinceBean);
                        }

                    }
                    // Stored even when status is not "1", so then the country key holds an empty
                    // list rather than none.
                    selectMap.put("country",arrayList);

                }catch (JSONException e){

                    e.printStackTrace();

                }

            }
        });





    }

    /**
     * Opens an agreement dialog for one of the three document buttons, choosing its title and page
     * address by button id. Any other id leaves both empty.
     */
    public void clickReadDoc(View view){
        ImageButton imageButton = (ImageButton)view;
        String titleName = "";
        String url = "";
        switch (view.getId()){
            case R.id.doc1:
                titleName = getString(R.string.rule_register_title);
                url = "https://appapi.exchange.example/riyou.html";
                break;
            case R.id.doc2:
                titleName = "反社会的勢力";
                url = "https://appapi.exchange.example/baoli.html";
                break;
            case R.id.doc3:
                titleName = "契約締結前交付書面";
                url = "https://appapi.exchange.example/qiyue.html";
                break;
        }
        // The agree callback picks which flag to set by matching this title. The first case
        // matches only when the rule_register_title resource reads 利用規約.
        final String ruleName = titleName;
        RuleAlertDialog ruleAlertDialog = new RuleAlertDialog(this).init(titleName, url, new RuleAlertDialog.DialogRuleCallBack() {
            @Override
            public void onCancel() {

            }

            @Override
            public void isAgree(boolean isAgree) {

                // Agreeing shows the selected icon and declining the plain one, so the icon always
                // follows the latest answer for that flag.
                imageButton.setImageResource(isAgree ? R.drawable.radio:R.drawable.radio_white);
                switch (ruleName){
                    case "利用規約":
                        docReadSelect1 = isAgree;
                        break;
                    case "反社会的勢力":
                        docReadSelect2 = isAgree;
                        break;
                    case "契約締結前交付書面":
                        docReadSelect3 = isAgree;
                        break;
                }
            }

            @Override
            public void onScrollToBottom() {
            }
        });
        ruleAlertDialog.show();

    }

    /**
     * Toggles the second agreement flag and its icon directly, without opening a dialog.
     */
    public void clickReadDoc2(View view){
        ImageButton imageButton = (ImageButton)view;
        imageButton.setImageResource(docReadSelect2 ? R.drawable.radio_white:R.drawable.radio);
        docReadSelect2 = !docReadSelect2;

    }
    /**
     * Toggles the third agreement flag and its icon directly, without opening a dialog.
     */
    public void clickReadDoc3(View view){

        ImageButton imageButton = (ImageButton)view;
        imageButton.setImageResource(docReadSelect3 ? R.drawable.radio_white:R.drawable.radio);
        docReadSelect3 = !docReadSelect3;
    }
    //local check form
    public void checkForm(View view){
        // Disabled so a second tap cannot start another submission. It is enabled again below when
        // a check fails, or by postForm once the reply arrives.
        confirmButton.setEnabled(false);
        String postData = "";
        String checkTestResult = "";
        // Rows are checked in this order, and each row's position is its index into textAlert (25
        // messages, one per row) and into checkPostArr. checkPostArr has 22 names, which covers
        // indices 0 to 21. The three document rows at 22 to 24 never look up a post name. Example:
        // faminyName is index 0, so it fails with the first message or posts as efirstname.
        ArrayList<Integer> checkArr  = new ArrayList<Integer>( Arrays.asList(R.id.faminyName,R.id.lastName,R.id.faminyNameKata,R.id.lastNameKata,
                                                R.id.romefirstname ,R.id.romelastname,R.id.man,R.id.country_text,
                R.id.card_text,R.id.birthday_text,R.id.foreigner,R.id.zip_code1,R.id.zip_code2,
                R.id.address1,R.id.address2,R.id.address3,R.id.profession_text,R.id.income_text,R.id.purpose_text,R.id.fancials_text,R.id.experience_text,R.id.channel_text,R.id.doc1,
                R.id.doc2,R.id.doc3));
        String[] textAlert = {
                "姓入力エラー",
                "名入力エラー",
                "セイ入力エラー",
                "メイ入力エラー",
                "ローマ字名入力エラー",
                "ローマ字姓入力エラー",
                "性別入力エラー",
                "国籍入力エラー",
                "在留カード入力エラー",
                "生年月日入力エラー",
                "外国PEPsの箇所をチェックして下さい",
                "郵便番号入力エラー",
                "郵便番号入力エラー",
                "都道府県入力エラー",
                "市区町村入力エラー",
                "番地入力エラー",
                "職業入力エラー",
                "年収入力エラー",
                "取引目的入力エラー",
                "保有金融資産入力エラー",
                "投資経験入力エラー",
                "申込経路入力エラー",
                "利用契約書を確認してください",
                "「反社会的勢力」同意書を確認してください",
                "<暗号資産交換業者に関する内閣府令第16条及び第17条に基づく契約締結前交付書面>をご確認ください"


        };
        ArrayList<String> checkPostArr = new ArrayList<String>(Arrays.asList("efirstname","elastname","jfirstname","jlastname","romelastname","romefirstname","sex","countries","staycardtime","birthday","","postcode1",
                "postcode2","city","county","address","professional[]","income","purposes[]","fancials","experience","channel"));

        // Stops at the first failing row: it shows that row's message and sets checkTestResult,
        // and that non-empty value blocks the post after the loop.
        for(Integer ele:checkArr){

            // EditText extends TextView, so this test must come before the general TextView
            // branch; otherwise text inputs would be handled as display rows.
            if(this.findViewById(ele) instanceof EditText){


                String str = ((EditText)findViewById(ele)).getText().toString();
                if(str.equals("")){

                    checkTestResult = textAlert[checkArr.indexOf(ele)];

                    CustomAlertDialog.normalAlert("",checkTestResult,"確認",KycFormActivity.this);
                    break;
                }else{
                    // Input text is encoded with Uri.encode here. Values appended in the other
                    // branches and after the loop go in as they are.
                    postData = postData+"&"+checkPostArr.get(checkArr.indexOf(ele))+"="+Uri.encode(str);
                }
            }else if(ele == R.id.man){
                // Sex is only checked here; its value is appended after the loop.
                if(sex.equals("")){
                    checkTestResult = textAlert[checkArr.indexOf(ele)];
                    CustomAlertDialog.normalAlert("",checkTestResult,"確認",KycFormActivity.this);
                    break;
                }
            }else if(!((TextView)findViewById(R.id.country_text)).getText().equals("日本") && ele == R.id.card_text){

                // Reached only while the country row does not read 日本. The card row must have left
                // its placeholder text, and its date is then posted as staycardtime. For 日本 the
                // row falls through to the TextView branch, which skips card_text.
                if(((TextView)findViewById(R.id.card_text)).getText().equals("有効期間を選択してください")){
                    checkTestResult = textAlert[checkArr.indexOf(ele)];
                    CustomAlertDialog.normalAlert("",checkTestResult,"確認",KycFormActivity.this);
                    break;
                }
                postData = postData+"&"+checkPostArr.get(checkArr.indexOf(ele))+"="+((TextView)findViewById(ele)).getText();

            } else if(ele == R.id.foreigner){

                // Checks only that the foreigner button was tapped at least once; nothing is
                // posted for this row.
                if(foreignerString.equals("")){
                    checkTestResult = textAlert[checkArr.indexOf(ele)];
                    CustomAlertDialog.normalAlert("",checkTestResult,"確認",KycFormActivity.this);
                    break;
                }
            }else if(R.id.doc1 == ele || R.id.doc2 == ele || R.id.doc3 == ele){

                // Each of the three document rows tests all three flags, so the first document row
                // reached fails if any flag is false, and its message is the one shown.
                if(!(docReadSelect1&&docReadSelect2&&docReadSelect3)){
                    checkTestResult = textAlert[checkArr.indexOf(ele)];
                    CustomAlertDialog.normalAlert("",checkTestResult,"確認",KycFormActivity.this);
                    break;
                }
            }else if(this.findViewById(ele) instanceof TextView){
                //TextView
               if(ele != R.id.card_text){

                   // Any picker row with empty text fails with its own message, which also covers
                   // a picker that was never opened.
                   TextView textView = (TextView)findViewById(ele);
                   // For picker rows the posted value is the stored option id, not the text shown.
                   // Country sends its key and the rest send the id as a string. Rows without a
                   // stored id, such as prefecture and birthday, post their displayed text (the
                   // card date is posted above, outside 日本 only).
                   if(!textView.getText().equals("")){
                       if(ele == R.id.profession_text){
                           postData = postData+"&"+checkPostArr.get(checkArr.indexOf(ele))+"="+professionalStr;
                       }else if(ele == R.id.purpose_text){
                           postData = postData+"&"+checkPostArr.get(checkArr.indexOf(ele))+"="+purposesStr;
                       }else if(ele == R.id.experience_text){
                           postData = postData+"&"+checkPostArr.get(checkArr.indexOf(ele))+"="+experienceStr;
                       }else if(ele == R.id.fancials_text){
                           postData = postData+"&"+checkPostArr.get(checkArr.indexOf(ele))+"="+fancialsStr;
                       }else if(ele == R.id.channel_text){
                           postData = postData+"&"+checkPostArr.get(checkArr.indexOf(ele))+"="+channelStr;
                       }else if(ele == R.id.country_text){
                           postData = postData+"&"+checkPostArr.get(checkArr.indexOf(ele))+"="+countries;
                       }else{
                           postData = postData+"&"+checkPostArr.get(checkArr.indexOf(ele))+"="+textView.getText();
                       }

                   }else{
                       checkTestResult = textAlert[checkArr.indexOf(ele)];

                       CustomAlertDialog.normalAlert("",checkTestResult,"確認",KycFormActivity.this);
                       break;
                   }
               }

            }

        }
        // An empty checkTestResult means every row passed, so the fixed and extra fields are
        // appended and the body is sent.
        if(checkTestResult.equals("")){


            postData+="&authtype=user";
            // The house number comes from address4, which the loop does not check, and may be
            // empty.
            postData +="&housenumber="+((TextView)findViewById(R.id.address4)).getText();
            postData +="&peps=2";
            // Joins the two postal code parts with a hyphen, e.g. "123-4567", in addition to
            // postcode1 and postcode2 posted from the loop.
            postData+="&zipcode="+((TextView)findViewById(R.id.zip_code1)).getText()+"-"+((TextView)findViewById(R.id.zip_code2)).getText();

            //同意 契约
            postData+="&agree_contract=1&agree_used=1&agree_explain=1";
            // The four free-text fields are always appended and are empty when その他 was not chosen.
            postData+="&professional_other="+((EditText)findViewById(R.id.profession_text_edit)).getText();
            postData+="&purposes_other="+((EditText)findViewById(R.id.purpose_text_edit)).getText();
            postData+="&experience_other="+((EditText)findViewById(R.id.experience_text_edit)).getText();
            postData+="&channel_other="+((EditText)findViewById(R.id.channel_text_edit)).getText();

            //确认专用字符串

            if(!((EditText)findViewById(R.id.profession_text_edit)).getText().toString().equals("")){
                // When free text was typed, it replaces the option name that goes to the
                // confirmation screen.
                professionalStrConfirm = ((EditText)findViewById(R.id.profession_text_edit)).getText().toString();
            }

            if(!((EditText)findViewById(R.id.purpose_text_edit)).getText().toString().equals("")){
                purposesStrConfirm = ((EditText)findViewById(R.id.purpose_text_edit)).getText().toString();
            }
            if(!((EditText)findViewById(R.id.experience_text_edit)).getText().toString().equals("")){
                experienceStrConfirm =  ((EditText)findViewById(R.id.experience_text_edit)).getText().toString();
            }
            if(!((EditText)findViewById(R.id.channel_text_edit)).getText().toString().equals("")){
                channelStrConfirm =  ((EditText)findViewById(R.id.channel_text_edit)).getText().toString();
            }
            //分解生日 给服务器
            String birthdayStr = ((TextView)findViewById(R.id.birthday_text)).getText().toString();
            // The birthday row holds the picker's yyyy-M-dd text, so splitting on "-" gives year,
            // month and day, e.g. "1990-3-05" posts user_year=1990, user_month=3 and user_day=05.
            String[] dateStrArray = birthdayStr.split("-");

            postData+="&user_year="+birthdayStr.split("-")[0];
            postData+="&user_month="+birthdayStr.split("-")[1];
            postData+="&user_day="+birthdayStr.split("-")[2];
            // Sex is appended here because its loop branch only checks it.
            postData+="&sex="+sex;

            //deleted first &
            StringBuffer s1 = new StringBuffer(postData);
            // Every pair was added with a leading "&", so removing the first character turns
            // "&a=1&b=2" into "a=1&b=2".
            s1.deleteCharAt(0);

            postForm(s1.toString());
        }else {
            // A failed check never sends a request, so the button is enabled again here.
            confirmButton.setEnabled(true);
        }

    }

    /**
     * Posts the built body. A reply with status "1" opens the confirmation screen with the stored
     * display names; any other status shows the server's msg text in an alert.
     */
    public void postForm(String params){
        HttpUtil.AsyncPostRequest(this,"https://appapi.exchange.example/ajax/user/addnameinfo",params,new HttpCallBack(){
            @Override
            public void httpCallBack(String result) {
                try{
                    JSONObject jsonObject = new JSONObject(result);

                    if(jsonObject.get("status").toString().equals("1")){
                        Log.d("response",result);

                        Intent intent = new Intent(KycFormActivity.this, KycConfirmActivity.class);
                        intent.putExtra("professional",professionalStrConfirm);
                        intent.putExtra("purposes",purposesStrConfirm);
                        intent.putExtra("experience",experienceStrConfirm);
                        intent.putExtra("fancials",fancialsStrConfirm);
                        intent.putExtra("channel",channelStrConfirm);
                        intent.putExtra("countries",countriesConfirm);
                        // Takes whatever the card row shows at reply time, which for 日本 is the
                        // row's unchanged text.
                        intent.putExtra("staycardtime",((TextView)findViewById(R.id.card_text)).getText().toString());

                        startActivity(intent);

                    }else{

                        CustomAlertDialog.normalAlert("",jsonObject.get("msg").toString(),"確認",KycFormActivity.this);

                    }
                    // The button is re-enabled after any reply, success or error, including a
                    // reply that is not JSON.
                    confirmButton.setEnabled(true);
                }catch (JSONException e){

                    e.printStackTrace();
                    confirmButton.setEnabled(true);

                }
        }});

    }


    /**
     * Opens a date picker for either the birthday or the residence card row, picked by whether the
     * caller is the card button. The chosen date is written into the matching text row.
     */
    public void selectBirthday(View view){
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        int textSoruceId;
        //步骤2:通过Calendar获取系统时间，建立时间跨度
        if(view.getId() != R.id.card){
            // The birthday range runs from 75 years before today to 18 years before today on the
            // same calendar day. If today is day D of year Y, it runs from D of Y-75 to D of Y-18.
            startDate.add(Calendar.YEAR,-75);//设置起始年份
            textSoruceId = R.id.birthday_text;
            endDate.add(Calendar.YEAR,-18);//设置终点年份
            endDate.add(Calendar.DAY_OF_MONTH,0);
            // Adding zero days and setting the date to its own fields leaves the date unchanged
            // and does not touch the time of day.
            endDate.set(endDate.get(Calendar.YEAR),endDate.get(Calendar.MONTH),endDate.get(Calendar.DAY_OF_MONTH));
        }else{
            String[]timeArray = new SimpleDateFormat("yyyy-M-dd").format(new Date()).split("-");
            selectedDate =Calendar.getInstance();
            //绑定 要修改的time
            startDate.set(selectedDate.get(Calendar.YEAR),selectedDate.get(Calendar.MONTH),selectedDate.get(Calendar.DAY_OF_MONTH));
            textSoruceId = R.id.card_text;
            endDate.add(Calendar.YEAR,7);
            endDate.add(Calendar.DAY_OF_MONTH,0);
            endDate.set(endDate.get(Calendar.YEAR),endDate.get(Calendar.MONTH),endDate.get(Calendar.DAY_OF_MONTH));
        }

        //步骤三:初始化时间选择控件的构造器，传入当前上下文Context,以及"确定"按钮的响应事件的监听器
        TimePickerBuilder timePickerBuilder = new TimePickerBuilder(KycFormActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                //步骤6：点击弹窗中的"确定"时，将当前用户选中的的时间显示到对应的TextView控件上
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-dd");
                TextView birthdayText = (TextView) findViewById(textSoruceId);
                birthdayText.setText(simpleDateFormat.format(date));

            }
        }).setRangDate(startDate,endDate);
        //步骤四:创建时间选择控件并设置时间范围
        TimePickerView pvTime = timePickerBuilder.build();
        //步骤五:显示时间选择的弹窗
        pvTime.show();

    }

    /**
     * Maps the tapped row to its selectMap key and to the text row that shows the choice. The
     * prefecture row writes into address1. An unknown id leaves the key empty, and the map lookup
     * below then returns null.
     */
    public void selectValue(View view){
        String optionKey = "";
        int keySelect = 0;
        switch (view.getId()){
            case R.id.channel:

                optionKey = "channel";
                keySelect = R.id.channel_text;
                break;

            case R.id.city:

                optionKey = "city";
                keySelect = R.id.address1;
                break;

            case R.id.country:

                optionKey = "country";
                keySelect = R.id.country_text;
                break;

            case R.id.experience:

                optionKey = "experience";
                keySelect = R.id.experience_text;
                break;

            case R.id.fancials:

                optionKey = "fancials";
                keySelect = R.id.fancials_text;
                break;

            case R.id.income:

                optionKey = "income";
                keySelect = R.id.income_text;
                break;

            case R.id.profession:

                optionKey = "professional";
                keySelect = R.id.profession_text;
                break;

            case R.id.purpose:

                optionKey = "purposes";
                keySelect = R.id.purpose_text;
                break;

        }

        final String optionKeyTemp = optionKey;
        final int keySelectTemp = keySelect;

        OptionsPickerView pvOptions = new OptionsPickerBuilder(KycFormActivity.this , new OnOptionsSelectListener(){

            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                // The list is read when a choice is made, not when the picker is built. options1
                // is the index into that list.
                ArrayList<ProvinceBean> provinceArray = (ArrayList<ProvinceBean>)selectMap.get(optionKeyTemp);
                TextView province = (TextView)findViewById(keySelectTemp);
                TextView countriesTemp = (TextView)findViewById(R.id.country_text);
                ProvinceBean provinceBeanTemp = provinceArray.get(options1);
                province.setText(provinceBeanTemp.getName());
                // Runs after every choice, not only a country choice: the card rows are hidden
                // while the country row reads 日本 and shown for any other text.
                if( !countriesTemp.getText().equals("日本")){
                    //other country
                    findViewById(R.id.card).setVisibility(View.VISIBLE);
                    findViewById(R.id.card_gap).setVisibility(View.VISIBLE);
                    findViewById(R.id.card_gap).setVisibility(View.VISIBLE);
                }else{
                    //japan
                    String country = provinceBeanTemp.getDescription();
                    findViewById(R.id.card).setVisibility(View.GONE);
                    findViewById(R.id.card_gap).setVisibility(View.GONE);
                }
                // Both sides come from the same "country" literal, and Java interns string
                // literals, so this reference comparison is true for the country row.
                if(optionKeyTemp == "country"){

                    //拼接 Countries
                    countries = provinceBeanTemp.getDescription();
                    countriesConfirm = provinceBeanTemp.getName();

                }

                // Picking その他 for profession, purpose, experience or channel hides the display row
                // and shows its free-text box. Any other choice clears and hides that box. The
                // hidden display row still holds the option name, so checkForm sees it as filled
                // and posts the stored id.
                switch (optionKeyTemp){
                    case "professional":

                        professionalStr = String.valueOf(provinceBeanTemp.getId());

                        professionalStrConfirm = String.valueOf(provinceBeanTemp.getName());
                        if (professionalStrConfirm.equals("その他")){

                            findViewById(R.id.profession_text).setVisibility(View.GONE);
                            findViewById(R.id.profession_text_edit).setVisibility(View.VISIBLE);
                            findViewById(R.id.profession_text_edit).requestFocus();

                        }else{
                            // 清空输入框
                            ((EditText) findViewById(R.id.profession_text_edit)).setText("");

                            findViewById(R.id.profession_text).setVisibility(View.VISIBLE);
                            findViewById(R.id.profession_text_edit).setVisibility(View.GONE);

                            findViewById(R.id.profession_text_edit).clearFocus();
                        }

                        break;
                    case "purposes":

                        purposesStr = String.valueOf(provinceBeanTemp.getId());

                        purposesStrConfirm = String.valueOf(provinceBeanTemp.getName());
                        if (purposesStrConfirm.equals("その他")){                            findViewById(R.id.purpose_text).setVisibility(View.GONE);
                            findViewById(R.id.purpose_text_edit).setVisibility(View.VISIBLE);
                            findViewById(R.id.purpose_text_edit).requestFocus();



                        }else{
                            findViewById(R.id.purpose_text).setVisibility(View.VISIBLE);
                            findViewById(R.id.purpose_text_edit).setVisibility(View.GONE);
                            findViewById(R.id.purpose_text_edit).clearFocus();
                            // 清空输入框
                            ((EditText) findViewById(R.id.purpose_text_edit)).setText("");

                        }

                        break;
                    case "fancials":

                        // Financial assets have no free-text option, so only the id and name are
                        // kept.
                        fancialsStr = String.valueOf(provinceBeanTemp.getId());
                        fancialsStrConfirm = String.valueOf(provinceBeanTemp.getName());

                        break;

                    case "experience":
                        experienceStr = String.valueOf(provinceBeanTemp.getId());
                        experienceStrConfirm = String.valueOf(provinceBeanTemp.getName());
                        if (experienceStrConfirm.equals("その他")){
                            findViewById(R.id.experience_text).setVisibility(View.GONE);
                            findViewById(R.id.experience_text_edit).setVisibility(View.VISIBLE);
                            findViewById(R.id.experience_text_edit).requestFocus();
                        }else{
                            // 清空输入框
                            ((EditText) findViewById(R.id.experience_text_edit)).setText("");
                            findViewById(R.id.experience_text).setVisibility(View.VISIBLE);
                            findViewById(R.id.experience_text_edit).setVisibility(View.GONE);
                            findViewById(R.id.experience_text_edit).clearFocus();
                        }

                        break;

                    case "channel":
                        channelStr = String.valueOf(provinceBeanTemp.getId());
                        channelStrConfirm = String.valueOf(provinceBeanTemp.getName());
                        if (channelStrConfirm.equals("その他")){


                            findViewById(R.id.channel_text).setVisibility(View.GONE);
                            findViewById(R.id.channel_text_edit).setVisibility(View.VISIBLE);
                            findViewById(R.id.channel_text_edit).requestFocus();

                        }else{

                            findViewById(R.id.channel_text).setVisibility(View.VISIBLE);
                            findViewById(R.id.channel_text_edit).setVisibility(View.GONE);
                            findViewById(R.id.channel_text_edit).clearFocus();
                            // 清空输入框
                            ((EditText) findViewById(R.id.channel_text_edit)).setText("");


                        }

                        break;

                }

            }
        })
                .setTitleText("城市选择")//标题
                .setSubmitText("Ok")//确定按钮文字
                .setContentTextSize(20)//滚轮文字大小
                .setDividerColor(Color.LTGRAY)//设置分割线的颜色
                .setSelectOptions(0, 0)//设置选择的三级单位
                .setBgColor(Color.WHITE)//滚轮背景颜色
                .setTitleBgColor(Color.LTGRAY)//标题背景颜色
                .setTitleColor(Color.LTGRAY)//标题文字颜色
                .setCancelColor(Color.BLACK)//取消按钮文字颜色
                .setSubmitColor(Color.BLACK)//确定按钮文字颜色
                .setTextColorCenter(Color.LTGRAY)//设置选中项的颜色
                .isRestoreItem(true)//切换时是否还原，设置默认选中第一项。
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setOutSideColor(0x00000000) //设置外部遮罩颜色
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {
                    }
                })
                .build();
        // Both picker levels start at the first item each time a picker opens.
        pvOptions.setSelectOptions(0,0);

        // The list for this key is null until its request has stored it, and always for an unknown
        // row, so the tap then does nothing.
        if (selectMap.get(optionKey) == null) {
            return;
        }
        pvOptions.setPicker(selectMap.get(optionKey));//添加数据

        pvOptions.show();
    }



    /**
     * Requests the user's info and, on status "1", opens the confirmation screen with no extras.
     * Other statuses and failures are only logged.
     */
    private void continueConfirm(View view){
        ArrayList<Integer> checkArr  = new ArrayList<Integer>( Arrays.asList(R.id.faminyName,R.id.lastName,R.id.faminyNameKata,R.id.lastNameKata,
                 R.id.man,R.id.women,R.id.country_text,
                R.id.card_text,R.id.birthday_text,R.id.foreigner,R.id.zip_code1,R.id.zip_code2,
                R.id.address1,R.id.address2,R.id.address3,R.id.address4,R.id.profession_text,R.id.income_text,R.id.purpose_text,R.id.fancials_text,R.id.experience_text));

        String[] textAlert = {
                "姓入力エラー",
                "名入力エラー",
                "セイ入力エラー",
                "メイ入力エラー"

        };



        // Reads each EditText row's text, but the comparison result is not used, so the loop does
        // not gate the request.
        for(Integer ele:checkArr){

            if(this.findViewById(ele) instanceof EditText){
                ((EditText)findViewById(ele)).getText().toString().equals("");
            }
        }

        HttpUtil.AsyncGetRequest(this,"https://appapi.exchange.example/ajax/user/comshowinfo",new HttpCallBack(){
            @Override
            public void httpCallBack(String result) {
                try{
                    JSONObject jsonObject = new JSONObject(result);
                    if(jsonObject.get("status").toString().equals("1")){


                        Intent intent = new Intent(KycFormActivity.this, KycConfirmActivity.class);

                        startActivity(intent);

                    }else{

                        Log.d("exception","获取用户信息失败");


                    }

                }catch (Exception e){
                    Log.d("exception",e.toString());
                }

            }});
    }
    /**
     * Has no body, so the call in onCreate does nothing; views are looked up directly in onCreate
     * and in the handlers.
     */
    private void initView() {

    }
}
