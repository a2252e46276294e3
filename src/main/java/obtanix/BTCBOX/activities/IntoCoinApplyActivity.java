/*
 * Collects the details of an incoming coin deposit application and posts them to the exchange's
 * apply endpoint. onCreate reads the coin and transaction id from the launching intent, binds the
 * form views and calls initData, which seeds a yes/no option list and starts three asynchronous
 * GET requests whose callbacks fill selectMap with the address, country and purpose lists.
 * selectValue, called with one of the form's row views, opens a single-column picker over one of
 * those lists and writes the chosen name into a TextView and the chosen id into an id field. apply
 * then checks the displayed texts against their placeholder strings and, if every required field
 * is set, posts the ids and typed text as a form-encoded body.
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntoCoinApplyActivity extends AppCompatActivity {
    /**
     * Shown names of the two yes/no options; apply compares the yes/no TextViews against this same
     * literal to send "1", and sends "2" for any other text.
     */
    private String YES="該当する";
    private String NO="該当しない";
    /**
     * Option lists keyed by "yesOrNo", "addresslist", "purpose" and "country1" to "country3"; each
     * entry's name is what gets displayed and its id is what gets sent. Each key is absent until
     * the callback of its request has stored it.
     */
    private Map<String, ArrayList<ProvinceBean>> selectMap;
    LinearLayout intoAddressView,purposeView,northKoreaView,russiaView,speciaPurposeView;
    LinearLayout purposeCountryView1,purposeCountryView2,purposeCountryView3,purposeOtherView;
    TextView intoAddressTv,purposeTv,purposeCountryTv1,purposeCountryTv2,purposeCountryTv3,northKoreaTv,russiaTv;
    /**
     * Ids are filled only by picker selections, as getId()+"" strings, and stay null until then;
     * txid comes from the intent's "TID" extra.
     */
    String addressId,purposeId,purposeCountryId1,purposeCountryId2,purposeCountryId3,txid;
    EditText purposeOtherEt,purposeCity1,purposeCity2,purposeCity3;
    EditText goodNameEt;
    String coin;
    TextView navToAdd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_into_coin_apply);
        // coin is reused in the wallet list URL, in the apply body and as the "ename" extra passed
        // to the next screens.
        coin=getIntent().getStringExtra("coin");
        txid=getIntent().getStringExtra("TID");

        selectMap =new HashMap<>();
        speciaPurposeView= (LinearLayout) findViewById(R.id.specia_purpose_view);
        purposeCountryView1= (LinearLayout) findViewById(R.id.purpose_country_view1);
        purposeCountryView2= (LinearLayout) findViewById(R.id.purpose_country_view2);
        purposeCountryView3= (LinearLayout) findViewById(R.id.purpose_country_view3);
        northKoreaView= (LinearLayout) findViewById(R.id.iran_korea_view);
        russiaView= (LinearLayout) findViewById(R.id.russia_view);
        purposeCity1= (EditText) findViewById(R.id.purpose_city1);
        purposeCity2= (EditText) findViewById(R.id.purpose_city2);
        purposeCity3= (EditText) findViewById(R.id.purpose_city3);
        purposeOtherView= (LinearLayout) findViewById(R.id.purpose_other_view);
        intoAddressView= (LinearLayout) findViewById(R.id.intoaddress_view);
        purposeView=(LinearLayout) findViewById(R.id.purpose_view);
        purposeOtherEt= (EditText) findViewById(R.id.purpose_other);
        goodNameEt= (EditText) findViewById(R.id.goods_nameEt);
        intoAddressTv=(TextView) findViewById(R.id.intoaddress);
        purposeTv=(TextView) findViewById(R.id.purposeTv);
        purposeCountryTv1= (TextView) findViewById(R.id.purpose_countryTv1);
        purposeCountryTv2= (TextView) findViewById(R.id.purpose_countryTv2);
        purposeCountryTv3= (TextView) findViewById(R.id.purpose_countryTv3);

        northKoreaTv= (TextView) findViewById(R.id.iran_koreaTv);
        russiaTv= (TextView) findViewById(R.id.russiaTv);
        navToAdd= (TextView) findViewById(R.id.navToAdd);
        // Opens the address screen for the same coin without finishing this one, so returning
        // leaves the form as it was.
        navToAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(IntoCoinApplyActivity.this, IntoCoinAddressActivity.class);
                intent.putExtra("ename",coin);
                startActivity(intent);
            }
        });
        // selectMap must already exist here because every request callback started by initData
        // writes into it.
        initData();
    }

    private void initData() {
        // The yes/no ids 1 and 2 are never read, because no id field is set for the "yesOrNo" key;
        // apply derives the flag from the shown text instead.
        ArrayList<ProvinceBean>  isList=new ArrayList<>();
        ProvinceBean provinceBean1 =new ProvinceBean(1L,YES,"","");
        ProvinceBean provinceBean2 =new ProvinceBean(2L,NO,"","");
        isList.add(provinceBean1);
        isList.add(provinceBean2);
        selectMap.put("yesOrNo",isList);
        // The three requests run independently and may answer in any order; each callback replaces
        // only its own keys, so their order does not matter.
        getCoutryList();
        getCoinList();
        getOutCoinPurpose();
    }
    /**
     * Maps the tapped row to the TextView that shows the choice and the selectMap key of its
     * option list. For example, tapping purpose_view gives key "purpose" and target purposeTv.
     * Both yes/no rows use the shared "yesOrNo" list and differ only in their target TextView.
     */
    public void selectValue(View view){
        AppUtil.hideSoftInput(IntoCoinApplyActivity.this,view);
        String key="";
        int id=0;
        switch (view.getId()){
            case R.id.intoaddress_view:
                id=R.id.intoaddress;
                key="addresslist";
                break;
            case R.id.purpose_view:
                id=R.id.purposeTv;
                key="purpose";
                break;
            case R.id.iran_korea_view:
                id=R.id.iran_koreaTv;
                key="yesOrNo";
                break;
            case R.id.purpose_country_view1:
                id=R.id.purpose_countryTv1;
                key="country1";
                break;
            case R.id.purpose_country_view2:
                id=R.id.purpose_countryTv2;
                key="country2";
                break;
            case R.id.purpose_country_view3:
                id=R.id.purpose_countryTv3;
                key="country3";
                break;
            case R.id.russia_view:
                id=R.id.russiaTv;
                key="yesOrNo";
                break;

        }
        // Copied into finals so the anonymous selection listener can capture them.
        final String finalKey=key;
        final int finalId=id;
        //条件选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(IntoCoinApplyActivity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                ArrayList<ProvinceBean> msgList=selectMap.get(finalKey);
                // Ignores the selection when the list has not arrived yet (or its request failed)
                // or the index is out of range, leaving the form unchanged.
                if(msgList==null||options1<0||options1>=msgList.size()){
                    return;
                }
                String opt1tx = msgList.get(options1).getName();
                // A purpose choice decides which extra section is visible: the trade-payment label
                // shows the three country/city rows and goods name, the other exact label shows
                // the free-text field, and any other purpose hides both. finalKey always holds one
                // of the literals assigned in the switch, so identity comparison matches the same
                // constant.
                if(finalKey=="purpose"){
                    if(opt1tx.contains("貿易に係る物品購入代金の支払")){
                        speciaPurposeView.setVisibility(View.VISIBLE);
                        purposeOtherView.setVisibility(View.GONE);
                    }else if(opt1tx.equals("その他")){
                        speciaPurposeView.setVisibility(View.GONE);
                        purposeOtherView.setVisibility(View.VISIBLE);
                    }else {
                        speciaPurposeView.setVisibility(View.GONE);
                        purposeOtherView.setVisibility(View.GONE);
                    }
                }
                ((TextView) findViewById(finalId)).setText(opt1tx);
                // For addresses the id is stored first; the fallback entry that getCoinList
                // appends with id 0 then clears addressId, while any real entry has its
                // description (the wallet's wiid) checked on the server.
                if(finalKey=="addresslist"){
                    addressId=msgList.get(options1).getId()+"";
                    if(opt1tx.equals("不明")){
                        addressId="";
                    }else{
                        String addr=msgList.get(options1).getDescription()+"";
                        checkAddress(addr);
                    }
                }else if(finalKey=="purpose") {
                    purposeId=msgList.get(options1).getId()+"";
                }else if(finalKey=="country1"){
                    purposeCountryId1=msgList.get(options1).getId()+"";
                }else if(finalKey=="country2"){
                    purposeCountryId2=msgList.get(options1).getId()+"";
                }else if(finalKey=="country3"){
                    purposeCountryId3=msgList.get(options1).getId()+"";
                }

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
                .isCenterLabel(false)
                .setOutSideColor(0x00000000)
                .setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {
                    @Override
                    public void onOptionsSelectChanged(int options1, int options2, int options3) {}
                })
                .build();
        // The picker always opens on the first entry rather than on the current choice.
        pvOptions.setSelectOptions(0, 0);
        pvOptions.setPicker(selectMap.get(key));
        pvOptions.show();
    }

    /**
     * Asks the server about the chosen wallet; when status is "0" it shows the server's message
     * and puts the address placeholder text back, which apply's first check rejects, so the user
     * must pick again. addressId is not reset here; only the displayed text blocks submission.
     */
    private void checkAddress(String addr){
        HttpUtil.AsyncGetRequest(this, "https://appapi.exchange.example/ajax/wallet/transferInvaspExpire/id/"+addr, new HttpCallBack() {
            @Override
            public void httpCallBack(String data) {
                try {
                    JSONObject jsonObject=new JSONObject(data);
                    Log.d("addresscheck",""+jsonObject.toString());
                    ArrayList<ProvinceBean> isConfirm=new ArrayList<>();
                    if(jsonObject.get("status").toString().equals("0")){
                        BoxAlertDialog.getAlertDialog(IntoCoinApplyActivity.this,jsonObject.get("msg").toString(),IntoCoinApplyActivity.this.getString(R.string.ok));
                        intoAddressTv.setText("入金アドレスを選んでください");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Loads the coin's wallet addresses (type 2) into "addresslist". On status "1" each "datas"
     * element becomes an entry with the id parsed from its "id" string, the "name" as label and
     * "wiid" as description, and one fallback entry with id 0 is appended last. On any other
     * status an empty list is stored, so every later pick on it is ignored by the index guard.
     */
    private  void getCoinList(){
        HttpUtil.AsyncGetRequest(this, "https://appapi.exchange.example/ajax/user/walletlist"+"/coin/"+coin+"/type/2", new HttpCallBack() {
            @Override
            public void httpCallBack(String data) {
                try {
                    JSONObject jsonObject=new JSONObject(data);
                    Log.d("addresslist",""+jsonObject.toString());
                    ArrayList<ProvinceBean> isList=new ArrayList<>();
                    if(jsonObject.get("status").toString().equals("1")){
                            JSONObject realValue=new JSONObject(jsonObject.get("data").toString());
                            JSONArray jsonArray=new JSONArray(realValue.get("datas").toString());
                            JSONObject josnMsg=new JSONObject();
                            for(int i=0;i<jsonArray.length();i++){
                                 josnMsg=new JSONObject(jsonArray.get(i).toString());
                                 ProvinceBean provinceBean=new ProvinceBean(Integer.parseInt(josnMsg.getString("id")),(String)josnMsg.get("name"),josnMsg.get("wiid").toString(),"");
                                isList.add(provinceBean);
                            }
                        ProvinceBean provinceBean=new ProvinceBean(0L,"不明","不明","");
                        isList.add(provinceBean);
                    }
                    selectMap.put("addresslist",isList);
                    Log.d("selectmap",""+selectMap.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Loads the country list; each entry takes its numeric id from "key", its label from
     * "ja_JP_name" and keeps the key again as description.
     */
    private void getCoutryList() {
        HttpUtil.AsyncGetRequest(this, "https://appapi.exchange.example/api/user/getCountries/"+"lang?db=1", new HttpCallBack() {
            @Override
            public void httpCallBack(String data) {
                try {
                    JSONObject jsonObject=new JSONObject(data);
                    Log.d("selectmap",""+jsonObject.toString());
                    ArrayList<ProvinceBean> isList=new ArrayList<>();
                    if(jsonObject.get("status").toString().equals("1")){
                        JSONObject realValue=new JSONObject(jsonObject.get("data").toString());
                        JSONArray jsonArray=new JSONArray(realValue.get("countries").toString());
                        JSONObject josnMsg=new JSONObject();
                        for(int i=0;i<jsonArray.length();i++){
                            josnMsg=new JSONObject(jsonArray.get(i).toString());
                            ProvinceBean provinceBean=new ProvinceBean(Integer.parseInt(josnMsg.getString("key")),(String)josnMsg.get("ja_JP_name"),josnMsg.get("key").toString(),"");
                            isList.add(provinceBean);
                        }
                    }
                    // The same list instance is stored under three keys, so all three country
                    // pickers show identical options while writing to separate id fields.
                    selectMap.put("country1",isList);
                    selectMap.put("country2",isList);
                    selectMap.put("country3",isList);
                    Log.d("selectmap",""+selectMap.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Loads deposit purposes into "purpose", using "values" for the labels and "sort" for the
     * order.
     */
    private void getOutCoinPurpose() {
        HttpUtil.AsyncGetRequest(this, "https://appapi.exchange.example/ajax/Wallet/" + "purpose", new HttpCallBack() {
            @Override
            public void httpCallBack(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    ArrayList<ProvinceBean> coinPurposeList=new ArrayList<>();
                    if (jsonObject.get("status").toString().equals("1")) {
                        JSONObject realData = new JSONObject(jsonObject.get("data").toString());
                        JSONObject purposeData = realData.getJSONObject("values");
                        JSONArray sortData=realData.getJSONArray("sort");
                        int len= sortData.length();
                        // "sort" gives the display order of the keys in "values"
                        for(int i=0;i<len;i++){
                            String key= (String) sortData.getString(i);
                            String value=purposeData.get(key).toString();
                            // The key becomes the id sent as purpose. For example, sort ["3","1"]
                            // with values {"1":"A","3":"B"} yields entries (3,"B") then (1,"A").
                            ProvinceBean provinceBean=new ProvinceBean(Integer.parseInt(key),value,"","");
                            coinPurposeList.add(provinceBean);
                        }

                        Log.d("dddd",purposeData.toString());
                    }
                    // A non-"1" status stores an empty list, which leaves the purpose picker with
                    // nothing selectable.
                    selectMap.put("purpose", coinPurposeList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Closes this screen without submitting anything.
     */
    public void back(View view){
        finish();
    }
    /**
     * Validation runs top to bottom and stops at the first failure with a dialog. Each check
     * compares displayed text with a placeholder literal, so these literals must match the
     * layout's initial texts exactly, or an unselected field would pass.
     */
    public void apply(View view){

        if (intoAddressTv.getText().toString().equals("入金アドレスを選んでください")) {
            BoxAlertDialog.getAlertDialog(this,"入金アドレスを選んでください",this.getString(R.string.ok));
            return;
        }
        if (purposeTv.getText().toString().equals("入金目的を選択してください")) {
            BoxAlertDialog.getAlertDialog(this, "入金目的を選んでください", this.getString(R.string.ok));
            return;
        }
        // The free-text purpose requires a non-empty description before anything else is checked.
        if(purposeTv.getText().toString().equals("その他")){
            if(purposeOtherEt.getText().toString().length()==0){
                BoxAlertDialog.getAlertDialog(this, "入金目的を選んでください", this.getString(R.string.ok));
                return;
            }
        }
        // The trade-payment purpose requires all three countries, all three cities and the goods
        // name, in that order of checks; every one of these reports with the same purpose message.
        if(purposeTv.getText().toString().contains("貿易に係る物品購入代金の支払")){
            if(purposeCountryTv1.getText().toString().equals("選択してください")){
                BoxAlertDialog.getAlertDialog(this,"入金目的を選んでください",this.getString(R.string.ok));
                return;
            }else if(purposeCity1.getText().toString().length()==0){
                BoxAlertDialog.getAlertDialog(this,"入金目的を選んでください",this.getString(R.string.ok));
                return;
            }else if(goodNameEt.getText().toString().length()==0){
                BoxAlertDialog.getAlertDialog(this,"入金目的を選んでください",this.getString(R.string.ok));
                return;
            }else if(purposeCountryTv2.getText().toString().equals("選択してください")){
                BoxAlertDialog.getAlertDialog(this,"入金目的を選んでください",this.getString(R.string.ok));
                return;
            }else if(purposeCity2.getText().toString().length()==0){
                BoxAlertDialog.getAlertDialog(this,"入金目的を選んでください",this.getString(R.string.ok));
                return;
            }else if(purposeCountryTv3.getText().toString().equals("選択してください")){
                BoxAlertDialog.getAlertDialog(this,"入金目的を選んでください",this.getString(R.string.ok));
                return;
            }else if(purposeCity3.getText().toString().length()==0){
                    BoxAlertDialog.getAlertDialog(this,"入金目的を選んでください",this.getString(R.string.ok));
                    return;
            }
            // Both branches end with the same two required yes/no answers, which every purpose
            // must set.
            if (northKoreaTv.getText().toString().equals("選択してください")) {
                BoxAlertDialog.getAlertDialog(this, "イラン・北朝鮮関連取引について選択してください", this.getString(R.string.ok));
                return;
            }
            if (russiaTv.getText().toString().equals("選択してください")) {
                BoxAlertDialog.getAlertDialog(this, "ロシア・ベラルーシ関連取引について選択してください", this.getString(R.string.ok));
                return;
            }
        }else {
            if (northKoreaTv.getText().toString().equals("選択してください")) {
                BoxAlertDialog.getAlertDialog(this, "イラン・北朝鮮関連取引について選択してください", this.getString(R.string.ok));
                return;
            }
            if (russiaTv.getText().toString().equals("選択してください")) {
                BoxAlertDialog.getAlertDialog(this, "ロシア・ベラルーシ関連取引について選択してください", this.getString(R.string.ok));
                return;
            }
        }
        // Ids are appended without encoding, since they come from numeric ids; the flags send "1"
        // only when the shown text equals the yes label. For example, a row showing the no label
        // gives y_c_trade=2. A fallback address choice sends an empty wid.
        String params="coin="+coin
                +"&wid="+addressId+"&tid="+txid
                +"&purpose="+purposeId
                +"&y_c_trade="+(northKoreaTv.getText().toString().equals("該当する")?"1":"2")
                +"&e_b_trade="+(russiaTv.getText().toString().equals("該当する")?"1":"2")
                ;
        // Country pickers 1, 2 and 3 map to the to_, from_ and from_ship_ fields; typed text goes
        // through Uri.encode so characters such as & or = cannot split the form body.
        if(purposeTv.getText().toString().contains("貿易に係る物品購入代金の支払")){
            params+="&to_country="+purposeCountryId1
                    +"&to_city="+Uri.encode(purposeCity1.getText().toString())
                    +"&title="+Uri.encode(goodNameEt.getText().toString())
                    +"&from_country="+purposeCountryId2
                    +"&from_city="+Uri.encode(purposeCity2.getText().toString())
                    +"&from_ship_country="+purposeCountryId3
                    +"&from_ship_city="+Uri.encode(purposeCity3.getText().toString());
        }else if(purposeTv.getText().toString().contains("その他")){
            params+="&purpose_text="+Uri.encode(purposeOtherEt.getText().toString());
        }
        Log.d("params--",params);
        // Posts the body; a null response is ignored, status 1 shows the completion dialog, status
        // 0 shows the server's message, and any other status shows nothing.
        HttpUtil.AsyncPostRequest(this, "https://appapi.exchange.example/ajax/walletIn/InApply", params, new HttpCallBack() {
            @Override
            public void httpCallBack(String data) {
                if (data != null) {
                    Log.d("params", "" + data);
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.getInt("status") == 1) {
                            BoxAlertDialog.getAlertDialog(IntoCoinApplyActivity.this, "暗号資産入金申請が完了しました。当社で暗号資産入金申請情報確認後、アカウントへ反映いたします。営業時間内は順次、営業時間外は翌営業日に反映いたします。", "閉じる", new BoxAlertDialog.CallBack() {
                                @Override
                                public void setOnClickListener() {
                                    // Going to MainActivity happens only when the dialog's button
                                    // is pressed, and it passes the coin as "ename" without
                                    // finishing this screen.
                                    Intent intent=new Intent(IntoCoinApplyActivity.this,MainActivity.class);
                                    intent.putExtra("ename",coin);
                                    startActivity(intent);
                                }
                            });
                        } else if (jsonObject.getInt("status") == 0) {
                            BoxAlertDialog.getAlertDialog(IntoCoinApplyActivity.this, jsonObject.getString("msg"), IntoCoinApplyActivity.this.getString(R.string.ok));
                        }
                    } catch (JSONException e) {
                        // A response that is not valid JSON or lacks "status" is only printed, and
                        // the user sees no dialog.
                        e.printStackTrace();
                    }
                }

            }
        });
    }
}
