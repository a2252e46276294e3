/*
 * Collects who is sending coins into a wallet, posts it to walletInfo page 2, and then opens
 * IntoCoinAddress3Activity. The user picks a sender type from a fixed list. For the second type
 * ("本人以外"), the user also enters a name and an address and picks a country from a list loaded by
 * initData. Both picker lists are kept in selectMap under "type" and "country", and selectValue
 * opens whichever one matches the tapped row. In edit mode, the "outcoininfo" extra prefills the
 * fields, and the record id wid is sent with the post and passed on to the next page.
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

public class IntoCoinAddress2Activity extends AppCompatActivity {
    /**
     * Holds the name, country and address inputs, and is visible only while sender type 2 is
     * chosen.
     */
    LinearLayout benrenYiwaiView;
    LinearLayout  typeView,countryView;
    /**
     * The "type" list is filled in onCreate and the "country" list when the countries request
     * answers; until a list exists, its picker will not open.
     */
    private Map<String, ArrayList<ProvinceBean>> selectMap;
    TextView typeTv,countryTv;
    EditText nameEt,addressEt;
    Intent intent;
    String coin,wid;
    /**
     * Both hold the id of the chosen ProvinceBean; countryCode is sent only for sender type 2.
     */
    int countryCode,typeId;
    boolean is_edit;
    /**
     * Parsed in setEdit; in edit mode initData reads its senderl_country to label countryTv.
     */
    JSONObject IntoCoinInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_into_coin_address2);
        selectMap = new HashMap<>();
        intent = getIntent();
        coin = intent.getStringExtra("ename");
        wid = intent.getStringExtra("wid");
        is_edit = intent.getBooleanExtra("edit",false);
        benrenYiwaiView = (LinearLayout)findViewById(R.id.benrenYiwaiView);
        // Starts the countries request; its callback fills selectMap's "country" entry.
        initData();
        typeView = (LinearLayout)findViewById(R.id.typeView);
        countryView = (LinearLayout)findViewById(R.id.countryView);
        typeTv = (TextView)findViewById(R.id.typeTv);
        countryTv = (TextView)findViewById(R.id.countryTv);
        nameEt = (EditText) findViewById(R.id.nameEt);
        addressEt = (EditText)findViewById(R.id.addressEt);
        if(is_edit){
            wid = intent.getStringExtra("wid");
            setEdit();

        }
        // The ids 1, 2 and 3 match the senderl_type values that nextPage sends for each label.
        ArrayList<ProvinceBean> list = new ArrayList<>();
        ProvinceBean tempBean = new ProvinceBean(1,"本人","","");
        ProvinceBean tempBean2 = new ProvinceBean(2,"本人以外","","");
        ProvinceBean tempBean3 = new ProvinceBean(3,"不明","","");
        list.add(tempBean);
        list.add(tempBean2);
        list.add(tempBean3);
        selectMap.put("type",list);
    }

    private void setEdit(){
        String JsonStr = intent.getStringExtra("outcoininfo");
        if(is_edit){
            wid = intent.getStringExtra("wid");
            try {
                IntoCoinInfo = new JSONObject(JsonStr);
                Log.d("IntoCoinInfo",JsonStr);
                // senderl_type arrives as a string; for example "2" gives typeId 2, shows the
                // extra block, fills name and address, and keeps senderl_country as countryCode,
                // while the country label is set later by initData.
                typeId = Integer.parseInt(IntoCoinInfo.getString("senderl_type"));
                if(typeId == 1 || typeId == 3){
                    benrenYiwaiView.setVisibility(View.GONE);
                    typeTv.setText((typeId == 1)?"本人":"不明");
                }  else {
                    typeTv.setText("本人以外");
                    benrenYiwaiView.setVisibility(View.VISIBLE);
                    nameEt.setText(IntoCoinInfo.getString("senderl_lastname"));
                    addressEt.setText(IntoCoinInfo.getString("senderl_address"));
                    countryCode = Integer.parseInt(IntoCoinInfo.getString("senderl_country"));
                }
            } catch (JSONException e) {
                // If parsing fails, the fields keep their layout defaults.
                e.printStackTrace();
            }

        }
    }

    /**
     * Maps the tapped row to a selectMap key and the TextView that shows the choice; any other
     * view leaves the key as "", which has no list, so the method returns at the emptiness check.
     */
    public void selectValue(View v){
        AppUtil.hideSoftInput(this,v);
        String key = "";
        int findId = 0;
        int vid = v.getId();
        switch (vid) {
            case R.id.typeView:
                key = "type";
                findId = R.id.typeTv;
                break;
            case R.id.countryView:
                key = "country";
                findId = R.id.countryTv;
            default:
                break;
        }
        final String finalKey = key;
        final int finalId = findId;
        if(selectMap.get(finalKey) == null || selectMap.get(finalKey).isEmpty()) return;

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 indexes the same list that setPicker was given, so it selects the
                // tapped bean.
                ArrayList<ProvinceBean> beans = selectMap.get(finalKey);
                String val = beans.get(options1).getName();
                TextView textView = (TextView)findViewById(finalId);
                textView.setText(val);
                // A country pick only stores its id; a type pick also shows or hides the extra
                // block based on its label.
                if(finalKey == "country")
                    countryCode = (int)beans.get(options1).getId();
                else if(finalKey == "type"){
                    typeId = (int)beans.get(options1).getId();
                    if(val.equals("本人") || val.equals("不明")){
                        benrenYiwaiView.setVisibility(View.GONE);
                    } else {
                        benrenYiwaiView.setVisibility(View.VISIBLE);
                    }
                }

            }
        })

                .setTitleText("城市选择")
                .setSubmitText("Ok")
                .setContentTextSize(20)
                .setDividerColor(Color.LTGRAY)
                .setSelectOptions(0, 0)  //设置默认选中项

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
                    public void onOptionsSelectChanged (int options1, int options2, int options3) {
                    }
                })
                .build();
        // Each opening starts at the first item.
        pvOptions.setSelectOptions(0,0);
        pvOptions.setPicker(selectMap.get(finalKey));//添加数据
        pvOptions.show();
    }

    public void back(View view){finish();};

    public void nextPage(View view){
        // The placeholder text "選択してください" means nothing has been picked; for sender type 2 the
        // name, country and address must all be filled, in that order, before anything is sent.
        if(typeTv.getText().toString().equals("選択してください")){
            BoxAlertDialog.getAlertDialog(this,"送付元情報を選択してください",getString(R.string.ok));
            return;
        } else if(typeTv.getText().toString().equals("本人以外")){
            if(nameEt.getText().toString().length() == 0){
                BoxAlertDialog.getAlertDialog(this,"送付人氏名を入力してください",getString(R.string.ok));
                return;
            } else if(countryTv.getText().toString().equals("選択してください")){
                BoxAlertDialog.getAlertDialog(this,"送付人の所在国および所在地を選択してください",getString(R.string.ok));
                return;
            } else if(addressEt.getText().toString().length() == 0){
                BoxAlertDialog.getAlertDialog(this,"送付人住所を入力してください",getString(R.string.ok));
                return;
            }
        }
        // The body is chosen by the visible type label, and only the free-text name and address
        // are URI-encoded; for example, "本人" with coin btc gives "coin=btc&senderl_type=1".
        String info = "";
        if(typeTv.getText().equals("本人")){
            info = "coin="+coin+"&senderl_type=1";
        } else if(typeTv.getText().equals("本人以外")){
            info = "coin="+coin+"&senderl_type=2&senderl_lastname="+Uri.encode(nameEt.getText().toString())+"&senderl_address="+Uri.encode(addressEt.getText().toString())+"&senderl_country="+countryCode;
        } else if(typeTv.getText().equals("不明")){
            info = "coin="+coin+"&senderl_type=3";
        }
        // The id tells the server to update the record being edited.
        if(is_edit)  info += "&id="+wid;
        Log.d("params",info);
        HttpUtil.AsyncPostRequest(this, "https://appapi.exchange.example/ajax/Walletin/walletInfo/page/2", info, new HttpCallBack() {
            @Override
            public void httpCallBack(String json) {
                Log.d("params",json);
                if(json != null){
                    try {
                        JSONObject resObj = new JSONObject(json);
                        // Status 1 moves on and carries the coin and, when editing, wid; status 0
                        // shows the server's msg; any other status does nothing.
                        if(resObj.getInt("status") == 1){
                            Intent intent = new Intent(IntoCoinAddress2Activity.this, IntoCoinAddress3Activity.class);
                            intent.putExtra("ename",coin);
                            if(is_edit){
                                intent.putExtra("edit",true);
                                intent.putExtra("wid",wid);
                            }
                            startActivity(intent);
                        } else if(resObj.getInt("status") == 0){
                            BoxAlertDialog.getAlertDialog(IntoCoinAddress2Activity.this,resObj.getString("msg"),getString(R.string.ok));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            }
        });
    }

    /**
     * Loads the country list; each entry's "key" becomes both the bean id and its string field,
     * and "ja_JP_name" becomes its display name.
     */
    private void initData(){
        HttpUtil.AsyncGetRequest(this, "https://appapi.exchange.example/api/user/getCountries/lang?db=1", new HttpCallBack() {
            @Override
            public void httpCallBack(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    Log.d("selectmap",jsonObject.toString());
                    ArrayList<ProvinceBean> beans = new ArrayList<>();
                    // When the status is not "1", an empty list is still stored, so the country
                    // picker will not open.
                    if(jsonObject.get("status").toString().equals("1")){
                        JSONObject data = new JSONObject(jsonObject.get("data").toString());
                        JSONArray contries = new JSONArray(data.get("countries").toString());
                        JSONObject temp = new JSONObject();
                        for(int i = 0;i<contries.length();i++){
                            temp = new JSONObject(contries.get(i).toString());
                            ProvinceBean provinceBean = new ProvinceBean(Integer.parseInt(temp.getString("key")),(String)temp.get("ja_JP_name"), temp.get("key").toString(),"");
                            beans.add(provinceBean);
                            // In edit mode, the entry whose key equals the saved senderl_country
                            // supplies the label for countryTv.
                            if(is_edit == true && IntoCoinInfo.getString("senderl_country").equals(temp.getString("key")))
                                countryTv.setText(temp.getString("ja_JP_name"));
                        }
                    }
                    selectMap.put("country",beans);
                    Log.d("selectmap",selectMap.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
