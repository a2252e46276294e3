/*
 * Collects the receiver details for a coin withdrawal entry, lets the user pick values from wheel
 * pickers, validates them and posts them as a form before opening OutCoinInfoSubmitActivity.
 * onCreate fills selectMap with fixed two-option lists and starts three GET requests whose
 * callbacks add the country, purpose and legal-form lists. selectValue shows a picker from
 * selectMap and stores the chosen option's id in the string id fields. setUIChange shows or hides
 * the personal and company sections from receiverId, receiverTypeId, receiver_countryId and
 * AUTH_TYPE, and runs after edit data is loaded and after each pick. In edit mode the
 * "outcoininfo" JSON extra pre-fills the form in setEidt and again in each list callback, and
 * nextPage adds the record id "wid" to the post.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form state is held twice: the picker TextViews show the chosen labels, which nextPage
 * compares to decide what is missing and which case applies, while the string id fields further
 * down hold the option ids that are actually posted.
 */
public class OutCoinInfoReciverActivity extends AppCompatActivity {

    TextView receiver, receiver_type, receiver_area, purpose, purpose_coutry, northKorea, isIranKorea, isRussia;
    TextView import_country, export_country;
    EditText purposeCity, purposeCity2, purposeCity3;
    EditText import_goods_et;
    LinearLayout company_public_view, notself_noJp_company_view;
    LinearLayout pursose_specia_view, oversea_specia_view, notSelf_info_view;
    LinearLayout purpose_view, purpose_other_view, receiver_view, receiver_type_view, receiver_area_view;
    LinearLayout notself_personal_view, notself_company_view;
    LinearLayout isIranKorea_view, isRussia_view;
    LinearLayout northKorea_view;
    LinearLayout legal_view, legal_type_view;
    EditText receiver_zipcode_et, receiver_address_et;
    EditText purpose_other_et;
    EditText firstname_jp_et, lastname_jp_et;
    EditText firstname_en_et,lastname_en_et;
    EditText company_name_et, company_enName_et, company_zipcode_et, company_address_et;
    EditText controll_name_et;
    TextView supervise, legal_name_ex_text;
    LinearLayout superview_view;
    TextView actionbar_title, company_name_star, legal, legal_type;
    /**
     * Coin name from the "ename" extra; it is shown upper-cased in the action bar, sent as the
     * coin parameter and passed on to the submit screen.
     */
    String coin;
    /**
     * is_edit turns on pre-filling from the "outcoininfo" extra and adds the id parameter to the
     * post; is_oversea hides oversea_specia_view and drops the katakana name requirement for a
     * non-self personal receiver.
     */
    boolean is_edit, is_oversea;
    Intent intent;
    /**
     * Record id from the "wid" extra, read only in edit mode, then posted as id and forwarded to
     * the submit screen.
     */
    String wid;
    /**
     * Parsed copy of the "outcoininfo" extra; setEidt and the three list callbacks each parse the
     * extra again before reading stored values from it.
     */
    JSONObject outCoinInfo;
    /**
     * These labels serve both as picker option names and as the texts that nextPage, setEidt and
     * yesOrNO2Id compare against, so changing one changes what counts as a given selection
     * everywhere.
     */
    private String SELF = "本人", NOT_SELF = "本人以外", PERSONAL = "個人", COMPANY = "法人";
    private String YES = "該当する", NO = "該当しない", FRONT = "前", AFTER = "後";
    /**
     * From the "authtype" extra, 1 when absent; the value 2 selects the second rule set in
     * setUIChange, and 3 makes a self receiver take its country from the "Country" extra instead
     * of the fixed id "200".
     */
    private int AUTH_TYPE;

    /**
     * Picker option lists keyed by the names selectValue uses; the fixed lists are added
     * synchronously in initData, the country, purpose and legal lists only when their responses
     * arrive.
     */
    private Map<String,ArrayList<ProvinceBean>> selectMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initData because initData writes the fixed lists into it straight away.
        selectMap = new HashMap<>();
        // initData starts the requests before setContentView and the view lookups below; its
        // callbacks write to fields such as receiver_area, purpose and legal, so they must not run
        // before onCreate has bound those views.
        initData();
        setContentView(R.layout.activity_out_coin_info_reciver);



        //init UI
        company_public_view = (LinearLayout) findViewById(R.id.personal_company_view);
        pursose_specia_view = (LinearLayout) findViewById(R.id.pursose_view);
        notself_personal_view = (LinearLayout) findViewById(R.id.notself_presonal_view);
        notself_company_view = (LinearLayout)findViewById(R.id.notself_company_view);
        notself_noJp_company_view = (LinearLayout)findViewById(R.id.notself_company_noJp_view);
        notSelf_info_view = (LinearLayout) findViewById(R.id.self_info_view);
        // Hidden until setUIChange decides that a non-self receiver needs it.
        notSelf_info_view.setVisibility(View.GONE);
        receiver = (TextView) findViewById(R.id.receiver);
        receiver_view = (LinearLayout) findViewById(R.id.receiver_view);
        receiver_type = (TextView) findViewById(R.id.receiver_type);
        receiver_type_view = (LinearLayout) findViewById(R.id.receiver_type_view);
        receiver_area = (TextView) findViewById(R.id.receiver_area);
        receiver_area_view = (LinearLayout) findViewById(R.id.receiver_area_view);
        supervise = (TextView) findViewById(R.id.superview);
        superview_view = (LinearLayout) findViewById(R.id.supervise_view);
        northKorea_view = (LinearLayout) findViewById(R.id.northKorena_view);
        northKorea = (TextView) findViewById(R.id.northKorea);
        legal_view = (LinearLayout) findViewById(R.id.legal_view);
        legal = (TextView) findViewById(R.id.legal);
        legal_type_view = (LinearLayout) findViewById(R.id.legal_type_view);
        legal_type = (TextView) findViewById(R.id.legal_type);
        legal_name_ex_text = (TextView) findViewById(R.id.legal_name_ex_text);
        company_name_star = (TextView) findViewById(R.id.company_name_star);
        purpose_view = (LinearLayout) findViewById(R.id.purpose_view);
        purpose = (TextView) findViewById(R.id.purpose);
        purpose_other_view = (LinearLayout) findViewById(R.id.purpose_other_view);
        purpose_other_et = (EditText) findViewById(R.id.purpose_other);
        purpose_coutry = (TextView) findViewById(R.id.purpose_coutry);
        import_country = (TextView) findViewById(R.id.import_goods_area);
        export_country = (TextView) findViewById(R.id.export_goods_area);
        purposeCity = (EditText) findViewById(R.id.purpose_city);
        purposeCity2 = (EditText) findViewById(R.id.import_goods_city);
        purposeCity3 = (EditText) findViewById(R.id.export_goods_city);
        isIranKorea_view = (LinearLayout) findViewById(R.id.iran_korea_view);
        isIranKorea = (TextView) findViewById(R.id.iran_korea);
        isRussia_view = (LinearLayout) findViewById(R.id.russia_view);
        isRussia = (TextView) findViewById(R.id.russia);
        // The watchers on this field, the katakana names and the company name delete each
        // character iSMatchesSpeciaChar flags; the English name watchers work the other way and
        // keep only characters iSMatches or iSMatchesCompanyEnName accept.
        controll_name_et = (EditText) findViewById(R.id.controll_name);
        //输入时删除特殊符号
        controll_name_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each character is tested as a one-character string; setText inside the loop
                // fires this watcher again on the shortened text, so that nested call rescans it,
                // and setSelection(i) leaves the cursor where the removed character was. Example:
                // typing "AB#" removes index 2, leaving "AB" with the cursor at 2.
                for (int i = 0; i<controll_name_et.getText().toString().length(); i++) {
                    if (iSMatchesSpeciaChar("" + controll_name_et.getText().toString().charAt(i))) {
                        StringBuffer stringBuffer = new StringBuffer(controll_name_et.getText().toString());
                        stringBuffer.deleteCharAt(i);
                        controll_name_et.setText(stringBuffer.toString());
                        controll_name_et.setSelection(i);
                        Log.d("iSMatchesSpeciaChar", stringBuffer.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        import_goods_et = (EditText) findViewById(R.id.import_goods_name);
        firstname_jp_et = (EditText) findViewById(R.id.firstName_jp);
        firstname_jp_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same strip-and-reposition loop as the controlling-name field, so "ヤマ#ダ" ends up
                // as "ヤマダ" with the cursor at index 2.
                for (int i = 0; i<firstname_jp_et.getText().toString().length(); i++) {
                    if (iSMatchesSpeciaChar("" + firstname_jp_et.getText().toString().charAt(i))) {
                        StringBuffer stringBuffer = new StringBuffer(firstname_jp_et.getText().toString());
                        stringBuffer.deleteCharAt(i);
                        firstname_jp_et.setText(stringBuffer.toString());
                        firstname_jp_et.setSelection(i);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        lastname_jp_et = (EditText) findViewById(R.id.lastName_jp);
        lastname_jp_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same symbol-stripping loop for the katakana last name.
                for (int i = 0; i<lastname_jp_et.getText().toString().length(); i++) {
                    if (iSMatchesSpeciaChar("" + lastname_jp_et.getText().toString().charAt(i))) {
                        StringBuffer stringBuffer = new StringBuffer(lastname_jp_et.getText().toString());
                        stringBuffer.deleteCharAt(i);
                        lastname_jp_et.setText(stringBuffer.toString());
                        lastname_jp_et.setSelection(i);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        firstname_en_et = (EditText) findViewById(R.id.firstNameEN);
        lastname_en_et = (EditText) findViewById(R.id.lastNameEN);
        lastname_en_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitelist instead of blacklist: any character iSMatches rejects is deleted.
                // Example: "Tarō1" loses "ō" at index 3, the nested call then removes "1", and
                // "Tar" remains.
                for (int i = 0; i<lastname_en_et.getText().toString().length(); i++) {
                    if (!iSMatches("" + lastname_en_et.getText().toString().charAt(i))) {
                        StringBuffer stringBuffer = new StringBuffer(lastname_en_et.getText().toString());
                        stringBuffer.deleteCharAt(i);
                        lastname_en_et.setText(stringBuffer.toString());
                        lastname_en_et.setSelection(i);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        firstname_en_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same whitelist loop for the English first name, so digits and non-ASCII letters
                // are removed as they are typed.
                for (int i = 0; i<firstname_en_et.getText().toString().length(); i++) {
                    if (!iSMatches("" + firstname_en_et.getText().toString().charAt(i))) {
                        StringBuffer stringBuffer = new StringBuffer(firstname_en_et.getText().toString());
                        stringBuffer.deleteCharAt(i);
                        firstname_en_et.setText(stringBuffer.toString());
                        firstname_en_et.setSelection(i);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        receiver_zipcode_et = (EditText) findViewById(R.id.reciver_zipcode);
        receiver_address_et = (EditText) findViewById(R.id.receiver_address);
        company_name_et = (EditText) findViewById(R.id.company_name);
        company_name_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same symbol-stripping loop for the company name; a removed "." or "_" also
                // counts, since iSMatchesSpeciaChar lists both.
                for (int i = 0; i<company_name_et.getText().toString().length(); i++) {
                    if (iSMatchesSpeciaChar("" + company_name_et.getText().toString().charAt(i))) {
                        StringBuffer stringBuffer = new StringBuffer(company_name_et.getText().toString());
                        stringBuffer.deleteCharAt(i);
                        company_name_et.setText(stringBuffer.toString());
                        company_name_et.setSelection(i);
                        Log.d("iSMatchesSpeciaChar", stringBuffer.toString());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        company_enName_et = (EditText) findViewById(R.id.company_name_en);
        company_enName_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Digits are allowed here, unlike the personal English names, so "ABC 2 Ltd."
                // stays as typed while a kanji such as "株" is removed.
                for (int i = 0; i<company_enName_et.getText().toString().length(); i++) {
                    if (!iSMatchesCompanyEnName("" + company_enName_et.getText().toString().charAt(i))) {
                        StringBuffer stringBuffer = new StringBuffer(company_enName_et.getText().toString());
                        stringBuffer.deleteCharAt(i);
                        company_enName_et.setText(stringBuffer.toString());
                        company_enName_et.setSelection(i);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        company_zipcode_et = (EditText) findViewById(R.id.company_zipcode);
        company_address_et = (EditText) findViewById(R.id.company_address);
        oversea_specia_view = (LinearLayout) findViewById(R.id.oversea_specia_view);


        // The company and personal sections start hidden; setUIChange later reveals the ones
        // matching the receiver choice.
        company_public_view.setVisibility(View.GONE);
        pursose_specia_view.setVisibility(View.GONE);
        notself_personal_view.setVisibility(View.GONE);
        notself_company_view.setVisibility(View.GONE);

        // Kept in a field because setEidt, selectValue and all three list callbacks read extras
        // from it later.
        intent = getIntent();
        coin =intent.getStringExtra("ename");
        is_oversea = intent.getBooleanExtra("IS_OVERSEA",false);
        is_edit = intent.getBooleanExtra("edit",false);
        AUTH_TYPE = intent.getIntExtra("authtype", 1);

        // Runs only after every view is bound, since it writes their texts; those writes pass
        // through the watchers above, so stored names lose any characters the filters reject.
        if (is_edit) {
            setEidt();
        }
        actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        // toUpperCase is called on the extra directly, so the "ename" extra must be present.
        actionbar_title.setText(coin.toUpperCase());


    }

    /// 被允许的正则表达式
    public static boolean iSMatches(String input) {
        // Matches exactly one character: an ASCII letter, a whitespace character, or one of ' , .
        // - ( ) _ ". Callers pass single characters, so "a" gives true and "1" or "é" gives false.
        Pattern p = Pattern.compile("^[a-zA-Z',.\\-()_\\s\"]$");
        Matcher m = p.matcher(input);
        return m.matches();
    }
    /// 法人英文名称允许的正则表达式
    public static boolean iSMatchesCompanyEnName(String input) {
        // The same single-character check as iSMatches with the digits 0-9 added, so "7" gives
        // true here but false in iSMatches.
        Pattern p = Pattern.compile("^[0-9a-zA-Z',.\\-()_\\s\"]$");
        Matcher m = p.matcher(input);
        return m.matches();
    }

    /**
     * 判断字符串以及特殊符号包含
     */
    public static boolean iSMatchesSpeciaChar(String input) {
        // The leading and trailing .* let any string containing at least one listed symbol match;
        // callers pass one character, so it returns true for symbols such as "#", "." or "_" and
        // false for letters, digits and kana.
        Pattern p = Pattern.compile(".*[`\\-~!@#$%^&*()+=|{}':;',\\[\\].<>_/?~@#%&*——+|{}\"\\\\]+.*");
        Matcher m = p.matcher(input);
        return m.matches();
    }


    /**
     * Pre-fills the form from the "outcoininfo" JSON extra; the country, purpose and legal-form
     * labels are filled later by the list callbacks, because mapping those ids to names needs the
     * server lists.
     */
    private void setEidt() {
        wid = intent.getStringExtra("wid");
        String outCoinInfoStr = intent.getStringExtra("outcoininfo");
        Log.d("outCoinInfoStr", outCoinInfoStr);


        try {
            outCoinInfo = new JSONObject(outCoinInfoStr);

            // These three ids are set before setUIChange, which reads all three to choose the
            // visible sections.
            receiverId = outCoinInfo.getString("accept");
            receiverTypeId = outCoinInfo.getString("accept_type");
            receiver_countryId = outCoinInfo.getString("accept_country");
            setUIChange();

            Log.d("outCoinInfoStr", receiverId);
            // A stored "1" maps to the first option label and any other value to the second,
            // matching the ids initData gives the options.
            receiver.setText(receiverId.equals("1") ? SELF : NOT_SELF);
            receiver_type.setText(receiverTypeId.equals("1") ? PERSONAL : COMPANY);
            isIranKorea.setText(outCoinInfo.getString("y_c_trade").equals("1") ? YES : NO);
            isRussia.setText(outCoinInfo.getString("e_b_trade").equals("1") ? YES : NO);
            // getString throws when a key is missing, and the catch only prints the trace, so one
            // missing key leaves every later field unfilled.
            firstname_jp_et.setText(outCoinInfo.getString("accept_jfirstname"));
            lastname_jp_et.setText(outCoinInfo.getString("accept_jlastname"));
            firstname_en_et.setText(outCoinInfo.getString("accept_firstname_en"));
            lastname_en_et.setText(outCoinInfo.getString("accept_lastname_en"));
            receiver_zipcode_et.setText(outCoinInfo.getString("accept_zipcode"));
            receiver_address_et.setText(outCoinInfo.getString("accept_address"));
            controll_name_et.setText(outCoinInfo.getString("control_name"));
            supervise.setText(outCoinInfo.getString("control_supervise").equals("1") ? YES : NO);
            northKorea.setText(outCoinInfo.getString("control_north_korea").equals("1") ? YES : NO);
            company_name_et.setText(outCoinInfo.getString("accept_company_name"));
            // Only "1" and "2" set a label; any other stored value leaves legal_type as it was,
            // while legalTypeId below still takes the stored value.
            if (outCoinInfo.getString("accept_legal_type").equals("1")) {
                legal_type.setText(FRONT);
            }
            else if (outCoinInfo.getString("accept_legal_type").equals("2")) {
                legal_type.setText(AFTER);
            }
            // Kept as ids so nextPage resends them unchanged even if the user never reopens these
            // pickers.
            legalId = outCoinInfo.getString("accept_legal");
            legalTypeId = outCoinInfo.getString("accept_legal_type");

            // Company and city fields are filled whatever the receiver type; sections that
            // setUIChange hides simply keep the text.
            company_enName_et.setText(outCoinInfo.getString("accept_company_name_en"));
            company_zipcode_et.setText(outCoinInfo.getString("company_zipcode"));
            company_address_et.setText(outCoinInfo.getString("company_address"));
            purposeCity.setText(outCoinInfo.getString("company_purpose_city"));
            purposeCity2.setText(outCoinInfo.getString("goods_address_city"));
            purposeCity3.setText(outCoinInfo.getString("goods_address_deliver_city"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the fixed two-option lists with ids 1 and 2, e.g. yesOrNo gives YES id 1 and NO id 2,
     * the same codes yesOrNO2Id produces, then starts the three requests that fill the remaining
     * keys.
     */
    private void initData() {
        ArrayList<ProvinceBean> authTypes = new ArrayList<>();
        ProvinceBean self = new ProvinceBean(1, SELF, "", "");
        ProvinceBean notself = new ProvinceBean(2, NOT_SELF, "", "");

        authTypes.add(self);
        authTypes.add(notself);
        selectMap.put("receiver", authTypes);

        ArrayList<ProvinceBean> receiver_type = new ArrayList<>();
        ProvinceBean personal = new ProvinceBean(1, PERSONAL, "", "");
        ProvinceBean company = new ProvinceBean(2, COMPANY, "", "");

        receiver_type.add(personal);
        receiver_type.add(company);
        selectMap.put("receiver_type", receiver_type);

        ArrayList<ProvinceBean> yesOrNO = new ArrayList<>();
        ProvinceBean yes = new ProvinceBean(1, YES, "", "");
        ProvinceBean no = new ProvinceBean(2, NO, "", "");
        yesOrNO.add(yes);
        yesOrNO.add(no);
        selectMap.put("yesOrNo", yesOrNO);

        ArrayList<ProvinceBean> legalType = new ArrayList<>();
        ProvinceBean front = new ProvinceBean(1, FRONT, "", "");
        ProvinceBean after = new ProvinceBean(2, AFTER, "", "");
        legalType.add(front);
        legalType.add(after);
        selectMap.put("frontAfter", legalType);


        // These calls return before their responses arrive; until then selectMap has no "country",
        // "purpose_country", "import_country", "export_country", "purpose" or "legal" entry.
        getCoutryList();
        getOutCoinPurpose();
        getLegalList();

    }


    /**
     * Opens a one-column picker for the tapped row: the view id selects the selectMap key and the
     * TextView that receives the chosen label. The four yes/no rows share the "yesOrNo" list and
     * differ only in their target id.
     */
    public void selectValue(final View view) {
        AppUtil.hideSoftInput(OutCoinInfoReciverActivity.this, view);
        String key = "";
        int id = 0;
        switch (view.getId()) {
            case R.id.receiver_view:
                key = "receiver";
                id = R.id.receiver;
                break;
            case R.id.receiver_type_view:
                key = "receiver_type";
                id = R.id.receiver_type;
                break;
            case R.id.receiver_area_view:
                key = "country";
                id = R.id.receiver_area;
                break;
            case R.id.purpose_view:
                key = "purpose";
                id = R.id.purpose;
                break;
            case R.id.purpose_country_view:
                key = "purpose_country";
                id = R.id.purpose_coutry;
                break;
            case R.id.import_goods_area_view:
                key = "import_country";
                id = R.id.import_goods_area;
                break;
            case R.id.export_goods_area_view:
                key = "export_country";
                id = R.id.export_goods_area;
                break;
            case R.id.supervise_view:
                key = "yesOrNo";
                id = R.id.superview;
                break;
            case R.id.northKorena_view:
                key = "yesOrNo";
                id = R.id.northKorea;
                break;
            case R.id.iran_korea_view:
                key = "yesOrNo";
                id = R.id.iran_korea;
                break;
            case R.id.russia_view:
                key = "yesOrNo";
                id = R.id.russia;
                break;
            case R.id.legal_view:
                key = "legal";
                id = R.id.legal;
                break;
            case R.id.legal_type_view:
                key = "frontAfter";
                id = R.id.legal_type;
                break;
        }
        // Copied into final locals because the anonymous listener below captures them.
        final String finalKey = key;
        final int finalId = id;
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int option1, int options2, int options3, View v) {
                // The list is looked up again at selection time; a key whose list has not arrived
                // or came back empty makes the pick do nothing.
                ArrayList<ProvinceBean> choose = selectMap.get(finalKey);
                if (choose == null || choose.isEmpty()) {
                    return;
                }
                // option1 indexes that same list, so the label written here and the id stored
                // below come from one entry.
                String s = choose.get(option1).getName();
                // A purpose whose label contains the trade-payment text opens the trade section,
                // the fields nextPage validates when purposeId is "2".
                if (finalKey == "purpose") {
                    if (s.contains("貿易に係る物品購入代金の支払")) {
                        pursose_specia_view.setVisibility(View.VISIBLE);
                    }
                    else {

                        pursose_specia_view.setVisibility(View.GONE);
                    }
                }

                ((TextView) findViewById(finalId)).setText(s);

                // Picking the option with id 1 also forces receiverTypeId "1" with the 個人 label
                // and fills the country, so receiver type and country need no separate pick for
                // this receiver.
                if (finalKey == "receiver") {
                    receiverId = "" + choose.get(option1).getId();
                    if (receiverId.equals("1")) {
                        receiverTypeId = "1";
                        receiver_type.setText("個人");
                        // With AUTH_TYPE 3 the country id comes from the "Country" extra and its
                        // label is looked up in countriesArr; an extra of "45" shows the
                        // ja_JP_name of the entry whose key is "45". If countriesArr is still null
                        // or nothing matches, only the id is set.
                        if (AUTH_TYPE == 3) {
                            receiver_countryId = intent.getStringExtra("Country");

                            JSONObject jsonObject = new JSONObject();
                            for (int i = 0; countriesArr != null && i < countriesArr.length(); i++) {
                                try {
                                    jsonObject = new JSONObject(countriesArr.get(i).toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (jsonObject.getString("key").equals(receiver_countryId)) {
                                        receiver_area.setText(jsonObject.getString("ja_JP_name"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            // Any other AUTH_TYPE gets the fixed id "200" together with the label
                            // 日本.
                            receiver_countryId = "200";
                            receiver_area.setText("日本");
                        }
                    }
                } else if (finalKey == "receiver_type") {
                    // The remaining keys only record the chosen option id, and these ids are what
                    // nextPage puts into the form body.
                    receiverTypeId = "" + choose.get(option1).getId();
                } else if (finalKey == "country") {
                    receiver_countryId = "" + choose.get(option1).getId();
                } else if (finalKey == "purpose") {
                     // A purpose labelled その他 reveals the free-text field, which nextPage then
                     // requires to be non-empty.
                     purposeId = ""+choose.get(option1).getId();
                    if (choose.get(option1).getName().equals("その他")) {
                        purpose_other_view.setVisibility(View.VISIBLE);
                    }
                    else {
                        purpose_other_view.setVisibility(View.GONE);
                    }
                } else if (finalKey == "purpose_country") {
                    purpose_countryId = ""+ choose.get(option1).getId();
                } else if (finalKey == "import_country") {
                    import_countryId = ""+ choose.get(option1).getId();
                } else if (finalKey == "export_country") {
                    export_countryId = ""+ choose.get(option1).getId();
                }
                else if (finalKey == "legal") {
                    Log.d("selectMap666", selectMap.get(finalKey).toString());
                    legalId = choose.get(option1).getId()+"";
                    // The label just written is checked, so a legal form containing その他 forces
                    // legalTypeId "2" with the 後 label and locks the front/after row; choosing
                    // another form unlocks the row but keeps the earlier front/after value.
                    if (((TextView) findViewById(finalId)).getText().toString().contains("その他")) {
                        legalTypeId = "2";
                        legal_type.setText("後");
                        legal_type_view.setClickable(false);
                    }
                    else {
                        legal_type_view.setClickable(true);
                    }
                }
                else if (finalKey == "frontAfter") {
                    legalTypeId = ""+choose.get(option1).getId();
                }

                // Visibility is re-evaluated after every pick, since the receiver, type and
                // country choices all feed setUIChange.
                setUIChange();

            }
        }).setTitleText("城市选择")//标题文字
                .setSubmitText("Ok")//确定按钮文字
                .setContentTextSize(20)//设置滚轮文字大小
                .setDividerColor(Color.LTGRAY)
                .setSelectOptions(0, 0)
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

        pvOptions.setSelectOptions(0, 0);
        // The list is read when the picker opens, so it shows whatever selectMap holds for the key
        // at that moment.
        pvOptions.setPicker(selectMap.get(key));//一级选择器
        pvOptions.show();
    }

    /**
     * Two rule sets. For AUTH_TYPE other than 2, receiver id "2" decides the sections and anything
     * else hides them all; for AUTH_TYPE 2 each receiver/type pair has its own branch. Example:
     * AUTH_TYPE 1, receiverId "2", type "2", country "45" shows the company sections without
     * notself_noJp_company_view and hides legal_name_ex_text.
     */
    private void setUIChange() {
        if (AUTH_TYPE != 2) {
            if (receiverId.equals("2")) {
                if (receiverTypeId.equals("2")) {
                    notSelf_info_view.setVisibility(View.VISIBLE);
                    // Country "200" additionally shows notself_noJp_company_view and
                    // legal_name_ex_text, matching the extra company-name and legal-form checks
                    // nextPage makes only for that country.
                    if (receiver_countryId.equals("200")) {
                        //本人以外日本公司
                        Log.d("params","本人以外日本公司");
                        company_public_view.setVisibility(View.VISIBLE);
                        notself_company_view.setVisibility(View.VISIBLE);
                        notself_noJp_company_view.setVisibility(View.VISIBLE);
                        notself_personal_view.setVisibility(View.GONE);
                        company_name_star.setText("*");
                        legal_name_ex_text.setVisibility(View.VISIBLE);
                    }
                    else {
                        //本人以外非日本公司
                        Log.d("params","本人以外非日本公司");
                        company_public_view.setVisibility(View.VISIBLE);
                        notself_company_view.setVisibility(View.VISIBLE);
                        notself_noJp_company_view.setVisibility(View.GONE);
                        notself_personal_view.setVisibility(View.GONE);
                        company_name_star.setText("*");
                        legal_name_ex_text.setVisibility(View.GONE);
                    }
                } else {
                    // For a non-self personal receiver only the personal block is shown, with
                    // oversea_specia_view following is_oversea.
                    notSelf_info_view.setVisibility(View.VISIBLE);
                    //本人以外 个人
                    company_public_view.setVisibility(View.GONE);
                    notself_company_view.setVisibility(View.GONE);

                    notself_noJp_company_view.setVisibility(View.GONE);
                    notself_personal_view.setVisibility(View.VISIBLE);

                    Log.d("isoversea", is_oversea + "");
                    // When is_oversea is true the section is hidden, and nextPage likewise skips
                    // the katakana name check.
                    if (is_oversea) {
                        oversea_specia_view.setVisibility(View.GONE);
                    } else {
                        oversea_specia_view.setVisibility(View.VISIBLE);
                    }


                }
            } else {
                // Receiver id "1" and the initial "" both land here, so nothing extra shows before
                // a non-self receiver is picked.
                company_public_view.setVisibility(View.GONE);
                notself_company_view.setVisibility(View.GONE);
                notself_noJp_company_view.setVisibility(View.GONE);
                notself_personal_view.setVisibility(View.GONE);
                notSelf_info_view.setVisibility(View.GONE);
            }


        }
        else {
            // With AUTH_TYPE 2 only three pairs have branches; every other pair, including the
            // initial empty ids, leaves visibility as it was.
            if (receiverId.equals("1") && receiverTypeId.equals("1")) {
                //本人 个人
                company_public_view.setVisibility(View.VISIBLE);
                notself_company_view.setVisibility(View.GONE);
                notself_noJp_company_view.setVisibility(View.GONE);
                notself_personal_view.setVisibility(View.GONE);
                notSelf_info_view.setVisibility(View.GONE);
            }
            else if (receiverId.equals("2") && receiverTypeId.equals("2")) {
                //公司 + 公司所在国家
                Log.d("receiver_countryId", receiver_countryId);
                notSelf_info_view.setVisibility(View.VISIBLE);
                if (receiver_countryId.equals("200")) {
                    //本人以外日本公司
                    Log.d("params","本人以外日本公司");
                    company_public_view.setVisibility(View.VISIBLE);
                    notself_company_view.setVisibility(View.VISIBLE);
                    notself_noJp_company_view.setVisibility(View.VISIBLE);
                    notself_personal_view.setVisibility(View.GONE);
                    company_name_star.setText("*");
                    legal_name_ex_text.setVisibility(View.VISIBLE);
                }
                else {
                    //本人以外非日本公司
                    Log.d("params","本人以外非日本公司");
                    company_public_view.setVisibility(View.VISIBLE);
                    notself_company_view.setVisibility(View.VISIBLE);
                    notself_noJp_company_view.setVisibility(View.GONE);
                    notself_personal_view.setVisibility(View.GONE);
                    company_name_star.setText("*");
                    legal_name_ex_text.setVisibility(View.GONE);
                }
            }
            else if (receiverId.equals("2") && receiverTypeId.equals("1")) {
                notSelf_info_view.setVisibility(View.VISIBLE);

                company_public_view.setVisibility(View.GONE);
                notself_company_view.setVisibility(View.GONE);

                notself_noJp_company_view.setVisibility(View.GONE);
                notself_personal_view.setVisibility(View.VISIBLE);

                Log.d("isoversea", is_oversea + "");
                if (is_oversea) {
                    oversea_specia_view.setVisibility(View.GONE);
                } else {
                    oversea_specia_view.setVisibility(View.VISIBLE);
                }
            }
        }


    }

    /**
     * Selected option ids as decimal strings; "" means nothing chosen yet and is posted as an
     * empty parameter value.
     */
    String receiverId ="", receiverTypeId = "", receiver_countryId = "";
    String purposeId = "", purpose_countryId = "", import_countryId = "", export_countryId = "";
    String legalId = "", legalTypeId = "";

    public void back(View view) {
        finish();
    }

    /**
     * Country array from getCoutryList, null until that response arrives; selectValue searches it
     * for the AUTH_TYPE 3 country label.
     */
    JSONArray countriesArr;
    /**
     * Checks the common pickers in order and shows the first missing one in a dialog, then builds
     * the form body for one of four receiver/type cases, applies the purpose checks and posts it.
     */
    public void nextPage(View view) {

        // A picker label still reading its prompt text counts as not chosen.
        if (receiver.getText().toString().equals("受取人を選択してください")) {
            BoxAlertDialog.getAlertDialog(this, "受取人を選択してください", getString(R.string.ok));
            return;
        }
        if (receiver_type.getText().equals("受取人の種類を選択してください")) {
            BoxAlertDialog.getAlertDialog(this, "受取人の種類を選択してください", getString(R.string.ok));
            return;
        }
        if (receiver_area.getText().equals("選択してください")) {
            BoxAlertDialog.getAlertDialog(this, "受取人の所在国または所在地を選択してください", getString(R.string.ok));
            return;
        }
        if (isIranKorea.getText().equals("選択してください")) {
            BoxAlertDialog.getAlertDialog(this, "イラン・北朝鮮関連取引について選択してください", getString(R.string.ok));
            return;
        }
        if (isRussia.getText().equals("選択してください")) {
            BoxAlertDialog.getAlertDialog(this, "ロシア・ベラルーシ関連取引について選択してください", getString(R.string.ok));
            return;
        }

        // The case is chosen from the displayed labels, not the id fields; the bodies differ in
        // which receiver blocks they carry, while all carry the purpose, goods and trade answers.
        String params = "";
        // Self plus personal needs no further input; the control fields are still sent, and
        // yesOrNO2Id turns unanswered ones into "".
        if (receiver.getText().equals(SELF) && receiver_type.getText().equals(PERSONAL)) {
            //本人 + 个人
            params = "purpose_other=" + Uri.encode(purpose_other_et.getText().toString()) + "&coin=" + coin + "&accept=" + receiverId + "&accept_type=" + receiverTypeId + "&accept_country=" + receiver_countryId + "&purpose=" + purposeId + "&company_purpose=" + purpose_countryId + "&goods_name=" + Uri.encode(import_goods_et.getText().toString().trim()) + "&goods_address=" + import_countryId + "&goods_address_deliver=" + export_countryId + "&y_c_trade=" + yesOrNO2Id(isIranKorea.getText().toString()) + "&e_b_trade=" + yesOrNO2Id(isRussia.getText().toString())+"&company_purpose_city="+Uri.encode(purposeCity.getText().toString())+"&goods_address_city="+Uri.encode(purposeCity2.getText().toString())+"&goods_address_deliver_city="+Uri.encode(purposeCity3.getText().toString())+"&control_name="+controll_name_et.getText().toString().trim()+"&control_supervise="+yesOrNO2Id(supervise.getText().toString())+"&control_north_korea="+yesOrNO2Id(northKorea.getText().toString());
        }
        else if (receiver.getText().equals(SELF) && receiver_type.getText().equals(COMPANY)) {
            //本人 + 公司
            if (controll_name_et.getText().length() == 0) {
                // A company receiver, self or not, must give the controlling-person name and both
                // yes/no answers; each gap shows the same message.
                BoxAlertDialog.getAlertDialog(this, "実質的支配者情報を入力してください", getString(R.string.ok));
                return;
            }
            if (supervise.getText().toString().equals("選択してください")) {
                BoxAlertDialog.getAlertDialog(this, "実質的支配者情報を入力してください", getString(R.string.ok));
                return;
            }
            if (northKorea.getText().toString().equals("選択してください")) {
                BoxAlertDialog.getAlertDialog(this, "実質的支配者情報を入力してください", getString(R.string.ok));
                return;
            }

            params = "purpose_other=" + Uri.encode(purpose_other_et.getText().toString()) + "&coin=" + coin + "&accept=" + receiverId + "&accept_type=" + receiverTypeId + "&accept_country=" + receiver_countryId +
                    "&control_name="+controll_name_et.getText().toString().trim()+"&control_supervise="+yesOrNO2Id(supervise.getText().toString())+"&control_north_korea="+yesOrNO2Id(northKorea.getText().toString())+
                    "&purpose=" + purposeId + "&company_purpose=" + purpose_countryId + "&goods_name=" + Uri.encode(import_goods_et.getText().toString().trim()) +
                    "&goods_address=" + import_countryId + "&goods_address_deliver=" + export_countryId + "&y_c_trade=" + yesOrNO2Id(isIranKorea.getText().toString()) +
                    "&e_b_trade=" + yesOrNO2Id(isRussia.getText().toString())+"&company_purpose_city="+Uri.encode(purposeCity.getText().toString())+"&goods_address_city="+Uri.encode(purposeCity2.getText().toString())+"&goods_address_deliver_city="+Uri.encode(purposeCity3.getText().toString());
        }
        else if (receiver.getText().equals(NOT_SELF) && receiver_type.getText().equals(PERSONAL)) {
            //本人以外 + 个人

            if (!is_oversea) {
                // Katakana names are required only when is_oversea is false; English names,
                // zipcode and address are always required in this case.
                if (firstname_jp_et.getText().toString().length() == 0 || lastname_jp_et.getText().toString().length() == 0) {
                    BoxAlertDialog.getAlertDialog(this, "受取人の氏名（カタカナ）を入力してください", getString(R.string.ok));
                    return;
                }
            }
            if (firstname_en_et.getText().toString().length() == 0 || lastname_en_et.getText().toString().length() == 0) {
                BoxAlertDialog.getAlertDialog(this, "受取人の氏名（アルファベット）を入力してください", getString(R.string.ok));
                return;
            }
            if (receiver_zipcode_et.getText().toString().length() == 0) {
                BoxAlertDialog.getAlertDialog(this, "受取人の郵便番号を入力してください", getString(R.string.ok));
                return;
            }
            if (receiver_address_et.getText().toString().length() == 0) {
                BoxAlertDialog.getAlertDialog(this, "受取人住所を入力してください", getString(R.string.ok));
                return;
            }

            // Free-text address and goods fields go through Uri.encode so characters such as "&"
            // or spaces do not split the form body.
            params = "purpose_other=" + Uri.encode(purpose_other_et.getText().toString()) + "&coin=" + coin + "&accept=" + receiverId + "&accept_type=" + receiverTypeId + "&accept_country=" + receiver_countryId +
                    "&accept_jfirstname=" + firstname_jp_et.getText().toString().trim() + "&accept_jlastname=" + lastname_jp_et.getText().toString().trim() +
                    "&accept_firstname_en=" + firstname_en_et.getText().toString().trim() + "&accept_lastname_en=" + lastname_en_et.getText().toString().trim() +
                    "&accept_zipcode=" + receiver_zipcode_et.getText().toString().trim() + "&accept_address=" + Uri.encode(receiver_address_et.getText().toString().trim()) +
                    "&purpose=" + purposeId + "&company_purpose=" + purpose_countryId + "&goods_name=" + Uri.encode(import_goods_et.getText().toString().trim()) +
                    "&goods_address=" + import_countryId + "&goods_address_deliver=" + export_countryId + "&y_c_trade=" + yesOrNO2Id(isIranKorea.getText().toString()) +
                    "&e_b_trade=" + yesOrNO2Id(isRussia.getText().toString())+"&company_purpose_city="+Uri.encode(purposeCity.getText().toString())+"&goods_address_city="+Uri.encode(purposeCity2.getText().toString())+"&goods_address_deliver_city="+Uri.encode(purposeCity3.getText().toString());
        }
        else if (receiver.getText().equals(NOT_SELF) && receiver_type.getText().equals(COMPANY) && receiver_countryId.equals("200")) {
            //本人以外 + 日本公司
            if (controll_name_et.getText().length() == 0) {
                BoxAlertDialog.getAlertDialog(this, "実質的支配者情報を入力してください", getString(R.string.ok));
                return;
            }
            if (supervise.getText().toString().equals("選択してください")) {
                BoxAlertDialog.getAlertDialog(this, "実質的支配者情報を入力してください", getString(R.string.ok));
                return;
            }
            if (northKorea.getText().toString().equals("選択してください")) {
                BoxAlertDialog.getAlertDialog(this, "実質的支配者情報を入力してください", getString(R.string.ok));
                return;
            }
            if (company_name_et.getText().toString().length() == 0) {
                BoxAlertDialog.getAlertDialog(this, "法人名称を入力してください", getString(R.string.ok));
                return;
            }
            if (legal.getText().toString().equals("法人格を選択してください")) {
                BoxAlertDialog.getAlertDialog(this, "法人格を選択してください", getString(R.string.ok));
                return;
            }
            if (legal_type.getText().toString().equals("法人格（前後）を選択してください")) {
                BoxAlertDialog.getAlertDialog(this, "法人格（前後）を選択してください", getString(R.string.ok));
                return;
            }
            if (company_enName_et.getText().toString().length() == 0) {
                BoxAlertDialog.getAlertDialog(this, "法人名称（アルファベット）を入力してください", getString(R.string.ok));
                return;
            }
            if (company_zipcode_et.getText().toString().length() == 0) {
                BoxAlertDialog.getAlertDialog(this, "法人の郵便番号を入力してください", getString(R.string.ok));
                return;
            }
            if (company_address_et.getText().toString().length() == 0) {
                BoxAlertDialog.getAlertDialog(this, "受取人の法人住所を入力してください", getString(R.string.ok));
                return;
            }

            // Only this case sends the company name, legalId and legalTypeId; the case below omits
            // them.
            params = "purpose_other=" + Uri.encode(purpose_other_et.getText().toString()) + "&coin=" + coin + "&accept=" + receiverId + "&accept_type=" + receiverTypeId + "&accept_country=" + receiver_countryId+
                    "&control_name="+controll_name_et.getText().toString().trim()+"&control_supervise="+yesOrNO2Id(supervise.getText().toString())+"&control_north_korea="+yesOrNO2Id(northKorea.getText().toString())+
                    "&accept_company_name=" + company_name_et.getText().toString().trim() + "&accept_legal=" + legalId + "&accept_legal_type=" + legalTypeId +
                    "&accept_company_name_en=" + company_enName_et.getText().toString().trim() + "&company_zipcode=" + company_zipcode_et.getText().toString().trim() + "&company_address=" + Uri.encode(company_address_et.getText().toString().trim()) +
                    "&purpose=" + purposeId + "&company_purpose=" + purpose_countryId + "&goods_name=" + Uri.encode(import_goods_et.getText().toString().trim()) +
                    "&goods_address=" + import_countryId + "&goods_address_deliver=" + export_countryId + "&y_c_trade=" + yesOrNO2Id(isIranKorea.getText().toString()) +
                    "&e_b_trade=" + yesOrNO2Id(isRussia.getText().toString())+"&company_purpose_city="+Uri.encode(purposeCity.getText().toString())+"&goods_address_city="+Uri.encode(purposeCity2.getText().toString())+"&goods_address_deliver_city="+Uri.encode(purposeCity3.getText().toString());
        }
        else if (receiver.getText().equals(NOT_SELF) && receiver_type.getText().equals(COMPANY) && !receiver_countryId.equals("200")) {
            //本人以外 + 非日本公司
            if (controll_name_et.getText().length() == 0) {
                BoxAlertDialog.getAlertDialog(this, "実質的支配者情報を入力してください", getString(R.string.ok));
                return;
            }
            if (supervise.getText().toString().equals("選択してください")) {
                BoxAlertDialog.getAlertDialog(this, "実質的支配者情報を入力してください", getString(R.string.ok));
                return;
            }
            if (northKorea.getText().toString().equals("選択してください")) {
                BoxAlertDialog.getAlertDialog(this, "実質的支配者情報を入力してください", getString(R.string.ok));
                return;
            }

            if (company_enName_et.getText().toString().length() == 0) {
                BoxAlertDialog.getAlertDialog(this, "法人名称（アルファベット）を入力してください", getString(R.string.ok));
                return;
            }
            if (company_zipcode_et.getText().toString().length() == 0) {
                BoxAlertDialog.getAlertDialog(this, "法人の郵便番号を入力してください", getString(R.string.ok));
                return;
            }
            if (company_address_et.getText().toString().length() == 0) {
                BoxAlertDialog.getAlertDialog(this, "受取人の法人住所を入力してください", getString(R.string.ok));
                return;
            }


            params = "purpose_other=" + Uri.encode(purpose_other_et.getText().toString()) + "&coin=" + coin + "&accept=" + receiverId + "&accept_type=" + receiverTypeId + "&accept_country=" + receiver_countryId+
                    "&control_name="+controll_name_et.getText().toString().trim()+"&control_supervise="+yesOrNO2Id(supervise.getText().toString())+"&control_north_korea="+yesOrNO2Id(northKorea.getText().toString())+
                    "&accept_company_name_en=" + company_enName_et.getText().toString().trim() + "&company_zipcode=" + company_zipcode_et.getText().toString().trim() + "&company_address=" + Uri.encode(company_address_et.getText().toString().trim()) +
                    "&purpose=" + purposeId + "&company_purpose=" + purpose_countryId + "&goods_name=" + Uri.encode(import_goods_et.getText().toString().trim()) +
                    "&goods_address=" + import_countryId + "&goods_address_deliver=" + export_countryId + "&y_c_trade=" + yesOrNO2Id(isIranKorea.getText().toString()) +
                    "&e_b_trade=" + yesOrNO2Id(isRussia.getText().toString())+"&company_purpose_city="+Uri.encode(purposeCity.getText().toString())+"&goods_address_city="+Uri.encode(purposeCity2.getText().toString())+"&goods_address_deliver_city="+Uri.encode(purposeCity3.getText().toString());

        }

        // Purpose id "2" requires the purpose country, goods name, both goods countries and all
        // three city fields, each gap reusing one message; these checks run after params is built
        // but before the post, so a gap still stops sending.
        if (purposeId.equals("2")) {
            if (purpose_coutry.getText().toString().equals("選択してください")) {
                BoxAlertDialog.getAlertDialog(this, "出金目的を選択してください", getString(R.string.ok));
                return;
            }

            if (import_goods_et.getText().toString().length() == 0) {
                BoxAlertDialog.getAlertDialog(this, "出金目的を選択してください", getString(R.string.ok));
                return;
            }

            if (import_country.getText().toString().equals("選択してください")) {
                BoxAlertDialog.getAlertDialog(this, "出金目的を選択してください", getString(R.string.ok));
                return;
            }

            if (export_country.getText().toString().equals("選択してください")) {
                BoxAlertDialog.getAlertDialog(this, "出金目的を選択してください", getString(R.string.ok));
                return;
            }

            if (purposeCity.getText().toString().length() == 0) {
                BoxAlertDialog.getAlertDialog(this, "出金目的を選択してください", getString(R.string.ok));
                return;
            }

            if (purposeCity2.getText().toString().length() == 0) {
                BoxAlertDialog.getAlertDialog(this, "出金目的を選択してください", getString(R.string.ok));
                return;
            }

            if (purposeCity3.getText().toString().length() == 0) {
                BoxAlertDialog.getAlertDialog(this, "出金目的を選択してください", getString(R.string.ok));
                return;
            }
        }

        // Matched by the displayed purpose label, not by purposeId.
        if (purpose.getText().toString().equals("その他") && purpose_other_et.getText().toString().length() == 0) {
            BoxAlertDialog.getAlertDialog(this, "出金目的を選択してください", getString(R.string.ok));
            return;
        }

        // Appended last so it follows whichever case body was built; the same wid is forwarded to
        // the submit screen below.
        if (is_edit) {
            params = params + "&id=" + wid;
        }
        Log.d("params", params);

        HttpUtil.AsyncPostRequest(this, "https://api.exchange.example" + "/ajax/wallet/walletInfoAdd/page/3", params, new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                // A null response is ignored; status 1 opens OutCoinInfoSubmitActivity with coin
                // and, in edit mode, the edit flag and wid, status 0 shows the server's msg, and
                // any other status does nothing.
                if (response != null) {
                    Log.d("params", response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("status") == 1) {
                            Intent intent = new Intent(OutCoinInfoReciverActivity.this, OutCoinInfoSubmitActivity.class);
                            intent.putExtra("ename", coin);
                            if (is_edit) {
                                intent.putExtra("edit", true);
                                intent.putExtra("wid", wid);
                            }

                            OutCoinInfoReciverActivity.this.startActivity(intent);
                        } else if (jsonObject.getInt("status") == 0) {
                            BoxAlertDialog.getAlertDialog(OutCoinInfoReciverActivity.this, jsonObject.getString("msg"), getString(R.string.ok));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Maps the yes/no labels to the ids initData gives them: YES gives "1", NO gives "2", and
     * anything else, such as a prompt text, gives "".
     */
    private String yesOrNO2Id(String s) {
        if (s.equals(YES)) {
            return "1";
        } else if (s.equals(NO)) {
            return "2";
        }
        return "";
    }

    /**
     * Fetches the country list; on status "1" each entry's "key" becomes the option id and
     * "ja_JP_name" its label, so keys are expected to be integer strings for Integer.parseInt.
     */
    private void getCoutryList() {
        HttpUtil.AsyncGetRequest(this, "https://api.exchange.example"+"/api/user/getCountries" + "/lang" + "?db=1", new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.d("selectmap", jsonObject.toString());
                    ArrayList<ProvinceBean> list = new ArrayList<ProvinceBean>();
                    if (jsonObject.get("status").toString().equals("1")) {
                        JSONObject data = new JSONObject(jsonObject.get("data").toString());
                        JSONArray countries = new JSONArray(data.get("countries").toString());
                        // Saved for the AUTH_TYPE 3 label lookup in selectValue.
                        countriesArr = countries;

                        JSONObject countriesItem = new JSONObject();
                        if (is_edit) {

                            // Parsed again here because the loop below reads accept_country from
                            // it.
                            String outCoinInfoStr = intent.getStringExtra("outcoininfo");

                            try {
                                outCoinInfo = new JSONObject(outCoinInfoStr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        for (int i=0;i<countries.length();i++) {

                            countriesItem = new JSONObject(countries.get(i).toString());
                            Log.d("selectmap---",countriesItem.getString("key"));
                            list.add(new ProvinceBean(Integer.parseInt(countriesItem.getString("key")), (String) countriesItem.get("ja_JP_name"), countriesItem.get("key").toString(), ""));

                            // In edit mode the stored accept_country is copied into
                            // receiver_countryId on each pass and its label shown when the keys
                            // match, so a stored "45" shows the label of the entry keyed "45".
                            if (is_edit) {
                                receiver_countryId = outCoinInfo.getString("accept_country");
                                if (receiver_countryId.equals(countriesItem.getString("key"))) {
                                    receiver_area.setText(countriesItem.get("ja_JP_name").toString());
                                }
                            }

                        }


                    }
                    // One list object backs all four country pickers; a status other than "1"
                    // stores an empty list, which makes a later pick do nothing.
                    selectMap.put("country", list);
                    selectMap.put("purpose_country", list);
                    selectMap.put("import_country", list);
                    selectMap.put("export_country", list);
                    Log.d("selectmap", selectMap.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fetches purposes as a values object keyed by id plus a sort array giving the display order;
     * each sorted key becomes an option id and its value the label. Example: sort ["3","1"] lists
     * values["3"] before values["1"].
     */
    private void getOutCoinPurpose() {
        HttpUtil.AsyncGetRequest(this, "https://api.exchange.example"+"/ajax/Wallet/purpose", new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ArrayList<ProvinceBean> list = new ArrayList<ProvinceBean>();
                    if (jsonObject.get("status").toString().equals("1")) {
                        JSONObject data = new JSONObject(jsonObject.get("data").toString());
                        JSONObject values = data.getJSONObject("values");
                        JSONArray sort = data.getJSONArray("sort");
                        int len = sort.length();
                        for (int i = 0; i<len; i++) {
                            String key = sort.getString(i);
                            String value = values.get(key).toString();
                            list.add(new ProvinceBean(Integer.parseInt(key), value, "", ""));

                            if (is_edit) {
                                String outCoinInfoStr = intent.getStringExtra("outcoininfo");

                                try {
                                    outCoinInfo = new JSONObject(outCoinInfoStr);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The empty-purposeId test restores the stored purpose only once
                                // and never over a pick made before the response arrived; it also
                                // restores the three country ids and opens the trade or その他
                                // sections the stored label calls for.
                                if (purposeId.equals("") && key.equals(outCoinInfo.optString("purpose"))) {
                                    purposeId = key;
                                    purpose.setText(value);
                                    purpose_countryId = outCoinInfo.optString("company_purpose");
                                    import_countryId = outCoinInfo.optString("goods_address");
                                    export_countryId = outCoinInfo.optString("goods_address_deliver");
                                    if (value.contains("貿易に係る物品購入代金の支払")) {
                                        pursose_specia_view.setVisibility(View.VISIBLE);
                                    }
                                    if (value.equals("その他")) {
                                        purpose_other_view.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                        Log.d("dddd", values.toString());
                    }

                    // Stored even when status is not "1", then as an empty list.
                    selectMap.put("purpose", list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Fetches legal forms as an object mapping id to label and turns each entry into an option, in
     * the order the keys iterator yields them.
     */
    private void getLegalList() {
        HttpUtil.AsyncGetRequest(this, "https://api.exchange.example"+"/ajax/wallet/legal", new HttpCallBack() {
            @Override
            public void httpCallBack(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ArrayList<ProvinceBean> list = new ArrayList<ProvinceBean>();
                    if (jsonObject.get("status").toString().equals("1")) {
                        JSONObject data = new JSONObject(jsonObject.get("data").toString());

                        if (is_edit) {
                            String outCoinInfoStr = intent.getStringExtra("outcoininfo");

                            try {
                                outCoinInfo = new JSONObject(outCoinInfoStr);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        Iterator<String> keys = data.keys();
                        Log.d("dddd", data.keys().toString());
                        String key = "";
                        while (keys.hasNext()) {
                            key = "" + keys.next();
                            String value = data.get(key).toString();
                            Log.d("key--1", key);
                            Log.d("key--2", value);
                            // Keys must be integer strings, since each becomes the option id
                            // through Integer.parseInt and is compared with the stored
                            // accept_legal.
                            list.add(new ProvinceBean(Integer.parseInt(key), value, "", ""));

                            if (is_edit) {
                                String storedReceiverId = outCoinInfo.getString("accept");
                                String storedReceiverTypeId = outCoinInfo.getString("accept_type");
                                String storedCountryId = outCoinInfo.getString("accept_country");
                                // The stored legal form is shown only for a saved non-self company
                                // with country "200", the one case whose post includes
                                // accept_legal; a label containing その他 also fixes the 後 label and
                                // locks the front/after row, as selectValue does.
                                if (storedReceiverId.equals("2") && storedReceiverTypeId.equals("2") &&
                                        storedCountryId.equals("200") && outCoinInfo.getInt("accept_legal") == Integer.parseInt(key)) {
                                    legal.setText(value);

                                    if (value.contains("その他")) {
                                        legal_type.setText(AFTER);
                                        legal_type_view.setClickable(false);
                                    }
                                }
                            }

                        }

                    }
                    // Put even when status is not "1", then as an empty list.
                    selectMap.put("legal", list);
                    Log.d("selectmap", selectMap.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
