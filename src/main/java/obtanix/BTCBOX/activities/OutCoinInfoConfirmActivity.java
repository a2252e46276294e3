/*
 * Shows a read-only confirmation of a coin withdrawal and submits it once the user has answered
 * the radio question, ticked both checkboxes and entered a trade password, plus a Google two-step
 * code when the account needs one. onCreate binds the views, wires the radio and checkbox handlers
 * in initCtr, then calls getdata. getdata fills the amounts and purpose from the launching Intent
 * and fetches the wallet address details. That response sets accept and acceptType before calling
 * getUserInfo, which may in turn call getCoutryList, so the three requests run as a chain that
 * shares authType, accept and acceptType. commit checks the flags in a fixed order, posts the
 * withdrawal form and turns the server's answer into a dialog that may lead to a password reset,
 * password setup or a browser page.
 */
package obtanix.BTCBOX.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field below is filled in onCreate or in later request callbacks, so views are only valid
 * after setContentView has run.
 */
public class OutCoinInfoConfirmActivity extends BaseActivity {

    /**
     * Display-only labels for the withdrawal, sender, receiver and purpose sections; each one is
     * written by getdata, getUserInfo or getCoutryList depending on accept, acceptType and
     * authType.
     */
    TextView actionbar_title, rule, out_number, out_fee, out_infact_count, out_tag, out_address, out_country, out_id,
            apply_name, kycAddress, apply_zipcode, receiver_name, receiver_country, receiver_zipcode, receiver_address,
            controll_name, controll_supervise, controll_northkorea, purpose, purpose_country, goods_name
            , import_country, export_country, purpose_city1, purpose_city2, purpose_city3, iran_northKorea, russia
            , commit, apply_name_en;
    /**
     * purpose_specia_view is shown only for the trade-goods purpose; ga_view is shown only when
     * the two-step setting is "1".
     */
    LinearLayout purpose_specia_view,ga_view;
    /**
     * Hidden when accept is "1"; in that case the receiver country comes from getCoutryList
     * instead.
     */
    RelativeLayout receiver_coutry_view;
    /**
     * yes and no act as one radio pair driving yeOrNo; checkbox drives rule_check and checkbox1
     * drives newest.
     */
    ImageButton yes, no, checkbox, checkbox1;
    /**
     * yeOrNo is 0 until a choice is made, 1 for yes and 2 for no; rule_check and newest toggle
     * between 0 and 1. commit refuses to submit while any of them is 0 and sends all three as form
     * values.
     */
    int yeOrNo = 0, rule_check = 0, newest = 0;
    EditText pwd_et, ga_et;
    Intent intent;
    /**
     * authType is copied from the Intent in getdata, and accept and acceptType are copied from the
     * wallet response; getUserInfo reads all three later, so it must run after they are set. Each
     * starts as "" so equals checks are false before the data arrives.
     */
    String accept = "", acceptType = "", authType = "";
    ImageView trade_pw_des_imgv;
    TextView gaTitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or every lookup returns null.
        setContentView(R.layout.activity_out_coin_info_confirm);
        // Kept as a field so getdata can read the extras after onCreate has finished binding
        // views.
        intent = getIntent();
        actionbar_title = (TextView) findViewById(R.id.actionbar_title);
        rule = (TextView) findViewById(R.id.rule);
        out_number = (TextView) findViewById(R.id.out_numer);
        out_fee = (TextView) findViewById(R.id.fee);
        out_infact_count = (TextView) findViewById(R.id.infact_count);
        out_tag = (TextView) findViewById(R.id.out_address_tag);
        out_address = (TextView) findViewById(R.id.out_address);
        out_country = (TextView) findViewById(R.id.out_country);
        out_id = (TextView) findViewById(R.id.id);
        apply_name = (TextView) findViewById(R.id.apply_name_jp);
        kycAddress = (TextView) findViewById(R.id.kycAddress);
        receiver_coutry_view = (RelativeLayout) findViewById(R.id.receiver_country_view);
        apply_zipcode = (TextView) findViewById(R.id.apply_zipcode);
        receiver_name = (TextView) findViewById(R.id.receiver_name);
        receiver_country = (TextView) findViewById(R.id.receiver_country);
        receiver_zipcode = (TextView) findViewById(R.id.receiver_zipcode);
        receiver_address = (TextView) findViewById(R.id.receiver_address);
        controll_name = (TextView) findViewById(R.id.controll_name);
        controll_supervise = (TextView) findViewById(R.id.controll_supervise);
        controll_northkorea = (TextView) findViewById(R.id.controll_northkorea);
        purpose = (TextView) findViewById(R.id.purpose);
        purpose_country = (TextView) findViewById(R.id.purpose_country);
        goods_name = (TextView) findViewById(R.id.goods_name);
        import_country = (TextView) findViewById(R.id.import_country);
        export_country = (TextView) findViewById(R.id.export_country);
        purpose_city1 = (TextView) findViewById(R.id.purpose_City1);
        purpose_city2 = (TextView) findViewById(R.id.purpose_City2);
        purpose_city3 = (TextView) findViewById(R.id.purpose_city3);
        iran_northKorea = (TextView) findViewById(R.id.iran_korea);
        russia = (TextView) findViewById(R.id.russia);
        yes = (ImageButton) findViewById(R.id.yes);
        no = (ImageButton) findViewById(R.id.no);
        checkbox = (ImageButton) findViewById(R.id.checkbox);
        checkbox1 = (ImageButton) findViewById(R.id.checkbox1);
        purpose_specia_view = (LinearLayout) findViewById(R.id.purpose_specica_view);
        pwd_et = (EditText) findViewById(R.id.pwd_text);
        ga_et = (EditText) findViewById(R.id.confirm_ga_et);
        ga_view = (LinearLayout) findViewById(R.id.ga_view);
        commit = (TextView) findViewById(R.id.commit);

        // The same "1" check is repeated in commit, so the field being visible and the code being
        // required always go together.
        if (UserHelper.getTransferGA().equals("1")) {
            //show
            ga_view.setVisibility(View.VISIBLE);
        } else {
            //not show
            ga_view.setVisibility(View.GONE);
        }

        trade_pw_des_imgv = (ImageView) findViewById(R.id.trade_pw_des);

        // The info icon opens a two-button dialog explaining the trade password.
        trade_pw_des_imgv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                BoxAlertDialog.getAlertDialog(OutCoinInfoConfirmActivity.this, "取引パスワードは日本円や暗号資産の出金、定期購入など、資産に関する重要な操作を行う際に必要なパスワードです。ログインパスワードとは異なります。取引パスワードを忘れた場合、「リセット」を押すと取引パスワードのリセットが可能です。", "閉じる", "リセット", new BoxAlertDialog.DialogBothCallBack() {
                    @Override
                    public void setLeftOnClickListener(Dialog dialog, View left) {
                        // The left button only closes the dialog and keeps this screen.
                        dialog.dismiss();
                    }

                    @Override
                    public void setROnClickListener(Dialog dialog, View left) {
                        // The right button dismisses the dialog, opens the trade-password change
                        // screen and finishes this activity, so returning does not come back to
                        // the half-filled confirmation.
                        dialog.dismiss();
                        Intent intent = new Intent(OutCoinInfoConfirmActivity.this, ChangeTradePwActivity.class);
                        startActivity(intent);
                        OutCoinInfoConfirmActivity.this.finish();
                    }
                });

            }
        });

        // initCtr must run first because it reads the rule label's current text before the span is
        // applied.
        initCtr();
        // Starts the request chain; getUserInfo and getCoutryList are only reached from inside its
        // callback.
        getdata();


    }

    /**
     * jsonObject is the wallet "data" from getdata's response, needed here only for the company
     * name when authType is "2". This method fills the sender name, address and zip code, and when
     * accept is "1" also the receiver name, zip code and country.
     */
    private void getUserInfo(final JSONObject jsonObject) {
        String url = "https://appapi.coinbroker.example/api/user/getUserAuth";
        HttpUtil.AsyncGetRequest(OutCoinInfoConfirmActivity.this, url, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    Log.d("userinfo-", result);
                    // On any status other than "1" nothing is shown and the labels keep their
                    // layout defaults.
                    if (object.get("status").toString().equals("1")) {
                        JSONObject data = new JSONObject(object.get("data").toString());
                        // 申请人信息
                        if (authType.equals("1")) {
                            // For authType "1" the address is city, county and address joined with
                            // no separator, followed by a fixed note that the address can only be
                            // changed on the PC site.
                            kycAddress.setText(data.getString("city")+data.getString("county")+data.getString("address")+"（住所を更新される場合はPCサイトをご利用ください）");
                            // An empty Japanese first name puts "--" on the first line instead of
                            // the Japanese name.
                            if(data.getString("jfirstname").length()==0){
                                // The inner capitalize raises the first name and the outer one
                                // raises the start of the joined string: "yamada" and "taro"
                                // become "yamadaTaro" and then "YamadaTaro", with no space between
                                // them.
                                apply_name.setText("--"+"\n"+
                                        capitalize(data.getString("romelastname") + capitalize(data.getString("romefirstname"))));
                            }else{
                                apply_name.setText(data.getString("jfirstname")+data.getString("jlastname")+"\n"+
                                        capitalize(data.getString("romelastname") + capitalize(data.getString("romefirstname"))));
                            }

                        } else if (authType.equals("3")) {
                            kycAddress.setText(data.getString("address")+"（住所を更新される場合はPCサイトをご利用ください）");
                            apply_name.setText(capitalize(data.getString("romelastname") + capitalize(data.getString("romefirstname"))));
                        } else if (authType.equals("2")) {
                            kycAddress.setText(data.getString("address")+"（住所を更新される場合はPCサイトをご利用ください）");
                            // Company applicants take the company name from the wallet record and
                            // put the romanized last-name field from the user record on the second
                            // line.
                            apply_name.setText( jsonObject.getString("apply_company_name")+"\n"+data.getString("romelastname"));
                        }
                        // Written for every authType, including values outside "1", "2" and "3".
                        apply_zipcode.setText(data.getString("zipcode"));
                        // 接收人信息
                        if (accept.equals("1")) {
                            // Starts a separate request; the receiver country label fills in only
                            // when that second response arrives.
                            getCoutryList(data.getString("countries"));
                            // The receiver is built from the user's own name fields only for
                            // acceptType "1" or "2"; any other value leaves the receiver name and
                            // zip code untouched.
                            if (acceptType.equals("1") || acceptType.equals("2")) {
                                if (authType.equals("3")) {
                                    // For authType "3" the capitalized English names come first
                                    // and the romanized names follow on a second line unchanged.
                                    receiver_name.setText(capitalize(data.getString("efirstname")) + capitalize(data.getString("elastname")) + "\n" + data.getString("romefirstname") + data.getString("romelastname"));
                                } else if (authType.equals("1")) {
                                    if(data.getString("jfirstname").length()==0){
                                        receiver_name.setText("--"+"\n"+capitalize(data.getString("efirstname"))+capitalize(data.getString("elastname")));
                                    }else{
                                        receiver_name.setText(data.getString("jfirstname") + data.getString("jlastname") + "\n" + capitalize(data.getString("efirstname")) + capitalize(data.getString("elastname")));
                                    }

                                } else if (authType.equals("2")) {
                                    receiver_name.setText(data.getString("efirstname")+"\n"+data.getString("elastname"));
                                }

                                // acceptType "2" shows "--" here, matching what getdata sets for
                                // the same case, so the order in which the two callbacks finish
                                // does not change the result.
                                if (acceptType.equals("2")) {
                                    receiver_zipcode.setText("--");
                                } else {
                                    receiver_zipcode.setText(data.getString("zipcode"));
                                }
                            }
                        }
                    } else {
                        Log.d("exception", "获取用户信息失败");
                    }
                } catch (Exception e) {
                    // Any missing key throws here and ends the callback, so labels set before the
                    // failing key keep their values and the later ones stay blank.
                    Log.d("exception", e.toString());
                }
            }
        });
    }


    /**
     * Reads the Intent extras "id", "number", "final", "fee", "coin", "purpose" and "authType";
     * "coin" must be present because toUpperCase is called on it directly.
     */
    public void getdata() {

        final String id = intent.getStringExtra("id");
        // "number" is the amount requested, "final" is shown as the amount actually sent, and
        // "fee" is the fee; only "number" and "fee" are sent again by commit.
        String coin_number = intent.getStringExtra("number");
        String fee = intent.getStringExtra("final");
        String fee_count = intent.getStringExtra("fee");
        String coin_type = intent.getStringExtra("coin");
        String purpose_str = intent.getStringExtra("purpose");
        // authType has to be stored before the wallet request starts, because getUserInfo reads it
        // from inside that request's callback.
        authType = intent.getStringExtra("authType");

        actionbar_title.setText(coin_type.toUpperCase() + "出金");
        out_number.setText(coin_number + " " + coin_type.toUpperCase());
        out_fee.setText(fee_count + " " + coin_type.toUpperCase());
        out_infact_count.setText(fee);
        // 出金目的
        progressDialogShow();
        purpose.setText(purpose_str);

        // When the chosen purpose is "その他" (other), the free-text "purpose_other" extra replaces
        // it.
        if (purpose.getText().toString().equals("その他")) {
            purpose.setText(intent.getStringExtra("purpose_other"));
        }

        // The trade-goods payment purpose unlocks an extra section with the goods name, three
        // countries and three cities, all read from Intent extras.
        if (purpose_str.contains("貿易に係る物品購入代金の支払")) {
            purpose_specia_view.setVisibility(View.VISIBLE);
            purpose_country.setText(intent.getStringExtra("countryName1"));
            goods_name.setText(intent.getStringExtra("goods_name"));
            import_country.setText(intent.getStringExtra("countryName2"));
            purpose_city1.setText(intent.getStringExtra("city1"));
            purpose_city2.setText(intent.getStringExtra("city2"));
            purpose_city3.setText(intent.getStringExtra("city3"));
            export_country.setText(intent.getStringExtra("countryName3"));
        } else {
            Log.d("params", "no-purpose");
            purpose_specia_view.setVisibility(View.GONE);

        }

        // id is the wallet id taken from the Intent and is inserted into the path unencoded.
        String url = String.format("https://appapi.coinbroker.example/ajax/wallet/userWalletInfo/wid/%s/detailed/ture", id);

        HttpUtil.AsyncGetRequest(OutCoinInfoConfirmActivity.this, url, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                // 出金アドレス
                Log.d("params", result);
                progressDialogDismiss();
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getString("status").equals("1")) {

                        JSONObject data = object.getJSONObject("data");
                        // Any address_type other than 0 turns the address, the tag and both of
                        // their titles red.
                        if (data.getInt("address_type") != 0) {
                            //address tag red display

                            out_address.setTextColor(Color.RED);
                            out_tag.setTextColor(Color.RED);

                            ((TextView) findViewById(R.id.outaddresstext)).setTextColor(Color.RED);
                            ((TextView) findViewById(R.id.out_tag_title)).setTextColor(Color.RED);


                        }
                        // These are stored before getUserInfo is called on the next lines, since
                        // that callback branches on them.
                        accept = data.getString("accept");
                        acceptType = data.getString("accept_type");

                        // 送付依頼人
                        getUserInfo(data);

                        out_address.setText(data.getString("address"));
                        // 出金取引所
                        if (data.getString("area").equals("1") || data.getString("area").equals("2")) {
                            out_tag.setText(data.getString("exchange"));

                            if (out_tag.getText().toString().equals("その他")) {
                                out_tag.setText(data.getString("exchange_other"));
                            }
                        } else if (data.getString("area").equals("3")) {
                            out_tag.setText(data.getString("area_other"));
                        }

                        // trade_type "3" overrides whatever the area branch wrote with
                        // "area_other".
                        if (data.getString("trade_type").equals("3")) {
                            out_tag.setText(data.getString("area_other"));
                        }

                        // area "2" shows the server's country, area "1" always shows Japan, and
                        // any other value shows "--".
                        if (data.getString("area").equals("2")) {
                            out_country.setText(data.getString("country"));
                        } else if (data.getString("area").equals("1")) {
                            out_country.setText("日本");
                        } else {
                            out_country.setText("--");
                        }
                        out_id.setText(UserHelper.getInstance().getUid());


                        // accept "1" hides the receiver country row and shows "--" as the address;
                        // getUserInfo supplies the name and zip code for this case.
                        if (accept.equals("1")) {

                            receiver_coutry_view.setVisibility(View.GONE);
                            receiver_address.setText("--");
                            if (acceptType.equals("2")) {
                                receiver_zipcode.setText("--");
                                controll_name.setText(data.getString("control_name"));
                                // Each control flag shows "該当する" (applies) when the value is "1"
                                // and "該当しない" (does not apply) for anything else, including "0"
                                // and "".
                                controll_supervise.setText(data.getString("control_supervise").equals("1") ? "該当する" : "該当しない");
                                controll_northkorea.setText(data.getString("control_north_korea").equals("1") ? "該当する" : "該当しない");
                            }
                        } else if (accept.equals("2") && acceptType.equals("1")) {
                            receiver_zipcode.setText(data.getString("accept_zipcode"));
                            receiver_address.setText(data.getString("accept_address"));
                            if (authType.equals("3")) {
                                receiver_name.setText(capitalize(data.getString("accept_firstname_en")) + capitalize(data.getString("accept_lastname_en")));
                            } else {
                                receiver_name.setText(data.getString("accept_jfirstname") + data.getString("accept_jlastname") + "\n"+capitalize(data.getString("accept_firstname_en")) + capitalize(data.getString("accept_lastname_en")));
                            }
                        } else if (accept.equals("2") && acceptType.equals("2")) {
                            receiver_zipcode.setText(data.getString("company_zipcode"));
                            receiver_address.setText(data.getString("company_address"));
                            receiver_name.setText(data.getString("control_name"));
                            receiver_name.setText(data.getString("accept_company_name") + "\n" + data.getString("accept_company_name_en"));
                            controll_name.setText(data.getString("control_name"));
                            controll_supervise.setText(data.getString("control_supervise").equals("1") ? "該当する" : "該当しない");
                            controll_northkorea.setText(data.getString("control_north_korea").equals("1") ? "該当する" : "該当しない");
                        }


                        // When authType is "2" the control fields are also filled for accept "1",
                        // whatever acceptType is.
                        if (authType.equals("2") && accept.equals("1")) {
                            controll_name.setText(data.getString("control_name"));
                            controll_supervise.setText(data.getString("control_supervise").equals("1") ? "該当する" : "該当しない");
                            controll_northkorea.setText(data.getString("control_north_korea").equals("1") ? "該当する" : "該当しない");
                        }

                        // Whenever accept is not "1", the country comes straight from the wallet
                        // record and getCoutryList is not called.
                        if (!accept.equals("1")) {
                            receiver_country.setText(data.getString("accept_country"));
                        }

                        // "1" in y_c_trade and e_b_trade maps to "applies"; every other value maps
                        // to "does not apply".
                        iran_northKorea.setText(data.getString("y_c_trade").equals("1") ? "該当する" : "該当しない");
                        russia.setText(data.getString("e_b_trade").equals("1") ? "該当する" : "該当しない");
                    }

                } catch (JSONException e) {
                    // Only JSON errors are caught; the labels set before the failure remain on
                    // screen.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * countryId is the user's country key; the method loads the full country list and writes the
     * Japanese name of the entry whose key matches.
     */
    private void getCoutryList(final String countryId) {
        String url = "https://appapi.coinbroker.example/api/user/getCountries/lang?db=1";
        HttpUtil.AsyncGetRequest(OutCoinInfoConfirmActivity.this, url, new HttpCallBack() {
            @Override
            public void httpCallBack(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    Log.d("selectmap", object.toString());
                    new ArrayList<>();
                    if (object.get("status").toString().equals("1")) {

                        JSONObject data = new JSONObject(object.get("data").toString());

                        JSONArray jsonArray = new JSONArray(data.get("countries").toString());
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Keys are compared as integers, so "081" and "81" both match 81; a
                            // key that is not numeric throws NumberFormatException, which this
                            // catch does not handle.
                            int id1 = Integer.parseInt(jsonObject.getString("key"));
                            int id2 = Integer.parseInt(countryId);

                            Log.d("countryid-", "" + id1);
                            Log.d("countryid2-", "" + id2);

                            // Every entry is checked, so if several share the key the last one
                            // wins, and with no match the country label stays as it was.
                            if (id1 == id2) {
                                receiver_country.setText(jsonObject.get("ja_JP_name").toString());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //将首字母转换成大写

    public static String capitalize(String s) {
        // null and "" are returned unchanged.
        if (s == null || (s.length()) == 0) {
            return s;
        }

        char first = s.charAt(0);
        // Uses title case instead of upper case, which differs only for a few digraph characters.
        char capitalized = Character.toTitleCase(first);
        // If the first character is already title case, the same string is returned with no copy
        // made.
        if (first == capitalized) {
            return s;
        } else {
            // Copies the rest of the characters after the new first one, so "abc" becomes "Abc".
            char[] c = new char[s.length()];
            c[0] = capitalized;
            s.getChars(1, s.length(), c, 1);
            return String.valueOf(c);
        }
    }

    public void initCtr() {
        String text = rule.getText().toString();
        SpannableStringBuilder str = new SpannableStringBuilder(text);
        // Colours characters 7 to 15 of the rule label green, so the label's text must be at least
        // 16 characters long or setSpan throws.
        str.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_green)), 7, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rule.setText(str);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing yes stores 1 and swaps the two icons; the radio drawable marks the
                // chosen button and kq marks the other.
                yeOrNo = 1;
                yes.setImageDrawable(getDrawable(R.drawable.radio));
                no.setImageDrawable(getDrawable(R.drawable.kq));
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                yeOrNo = 2;
                no.setImageDrawable(getDrawable(R.drawable.radio));
                yes.setImageDrawable(getDrawable(R.drawable.kq));
            }
        });

        checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips rule_check between 1 and 0 and swaps the icon to match.
                if (rule_check == 1) {
                    rule_check = 0;
                    checkbox.setImageDrawable(getDrawable(R.drawable.kq));
                } else {
                    checkbox.setImageDrawable(getDrawable(R.drawable.radio));
                    rule_check = 1;
                }
            }
        });

        checkbox1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkbox1 works the same way for newest, the confirmation that the sender's
                // address is current.
                if (newest == 1) {
                    newest = 0;
                    checkbox1.setImageDrawable(getDrawable(R.drawable.kq));
                } else {
                    checkbox1.setImageDrawable(getDrawable(R.drawable.radio));
                    newest = 1;
                }
            }
        });
    }

    /**
     * Opens the terms page in whichever app handles ACTION_VIEW; the View parameter is not used.
     */
    public void ruleTap(View view) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://blog.coinbroker.example/jp-usage-agreement#7"));
        startActivity(intent);
    }


    /**
     * Closes the screen without submitting; the View parameter is not used.
     */
    public void back(View view) {
        finish();
    }

    public void commit(View view) {

        Log.d("msg0-", "lio");
        // The checks run in a fixed order and only the first failing one is reported: radio
        // answer, current-address checkbox, terms checkbox, trade password, then the two-step code
        // when it is required.
        if (yeOrNo == 0) {
            BoxAlertDialog.getAlertDialog(this, "受取人以外からの送付依頼についてご確認ください", getString(R.string.ok));
        } else if (newest == 0) {
            BoxAlertDialog.getAlertDialog(this, "送付依頼人の住所が最新の住所であることを確認しました。", getString(R.string.ok));
        } else if (rule_check == 0) {
            BoxAlertDialog.getAlertDialog(this, "利用規約第8条7項をご確認ください", getString(R.string.ok));
        } else if (pwd_et.getText().length() == 0) {
            BoxAlertDialog.getAlertDialog(this, "取引パスワードを入力下さい", getString(R.string.ok));
        } else if (UserHelper.getTransferGA().equals("1") && ga_et.getText().toString().trim().length() == 0) {
            BoxAlertDialog.getAlertDialog(this, "Google2段階認証を入力してください", getString(R.string.ok));
        }else {
            // Disabling and greying the button stops a second submit while the request is running;
            // the callback turns it back on for every response it receives.
            commit.setEnabled(false);
            commit.setBackgroundResource(R.drawable.bg_gray_button);
            progressDialogShow();
            // 可以去提交请求
            Intent intent = getIntent();
            String id = intent.getStringExtra("id");
            String number = intent.getStringExtra("number");
            String fee = intent.getStringExtra("fee");
            String ga = ga_et.getText().toString().trim();
            String pwd = pwd_et.getText().toString().trim();
            //添加参数
            String param = String.format("wid=%s&number=%s&pwtrade=%s&ga=%s&coin=%s&transfee=%s&apply_other=%s&rule_determine=%s&newest=%s&purpose=%s", id,
                    number, Uri.encode(pwd), Uri.encode(ga), intent.getStringExtra("coin"), fee, yeOrNo, rule_check, newest, intent.getStringExtra("purposeId"));
            // The prepared special-purpose fields are appended to the form body exactly as the
            // previous screen supplied them.
            param += intent.getStringExtra("specialPurposeParam");

            Map<String, String> parMap = new HashMap<>();
            parMap.put("number", number.trim());

            String url = "https://appapi.coinbroker.example/ajax/transfer/coinout/";

            HttpUtil.AsyncPostRequest(OutCoinInfoConfirmActivity.this, url, param, new HttpCallBack() {
                @Override
                public void httpCallBack(String result) {

                    // Restored before parsing, so the user can try again after both an error and a
                    // success.
                    commit.setEnabled(true);
                    commit.setBackgroundResource(R.drawable.bg_green_shape);

                    progressDialogDismiss();
                    try {
                        JSONObject object = new JSONObject(result);
                        String status = object.getString("status");
                        // On success, pressing OK opens MainActivity; this activity is not
                        // finished here.
                        if (status.equals("1")) {
                            Log.d("msg0-", "999");
                            BoxAlertDialog.getAlertDialog(OutCoinInfoConfirmActivity.this, getString(R.string.out_money_dialog_ts), getString(R.string.ok), new BoxAlertDialog.CallBack() {
                                @Override
                                public void setOnClickListener() {

                                    Intent intent = new Intent(OutCoinInfoConfirmActivity.this, MainActivity.class);
                                    startActivity(intent);
                                }
                            });
                        } else if (status.equals("0")) {
                            Log.d("msg9-", object.getString("data").toString());
                            // data is read as a string first: an empty string or "ga" means a
                            // plain message dialog, and any other value is parsed below as an
                            // object.
                            if (object.getString("data").length() == 0) {
                                BoxAlertDialog.getAlertDialog(OutCoinInfoConfirmActivity.this, object.getString("msg"), getString(R.string.ok));

                            } else if (object.getString("data").equals("ga")) {
                                BoxAlertDialog.getAlertDialog(OutCoinInfoConfirmActivity.this, object.getString("msg"), getString(R.string.ok));

                            } else {

                                // The object form carries msg, a sign code and, when sign is 1, a
                                // num value found inside msg.
                                JSONObject data = object.getJSONObject("data");
                                String tMsg = data.getString("msg");
                                int sign = data.getInt("sign");
                                int tIndex = 0;
                                // With sign 1, tIndex is the position of num inside msg, so that
                                // single character is highlighted; for other signs tIndex stays 0
                                // and the first character is marked.
                                if (sign == 1) {
                                    tIndex = tMsg.indexOf(data.getString("num"));
                                }
                                SpannableStringBuilder tSb = new SpannableStringBuilder(tMsg);

                                String leftbutton = "リセット";
                                // The right button's label follows sign: 0 gives "設定する" (set), 1
                                // gives "リセット" (reset) and 2 gives "確定" (confirm); any other sign
                                // keeps the reset label.
                                if (sign == 0) {
                                    leftbutton = "設定する";

                                } else if (sign == 1) {
                                    leftbutton = "リセット";
                                } else if (sign == 2) {
                                    leftbutton = "確定";
                                }

                                ForegroundColorSpan span = null;
                                // Red is used only for sign 1; every other sign colours the marked
                                // character black.
                                if (sign == 1) {
                                    span = new ForegroundColorSpan(getResources().getColor(R.color.red));
                                } else {
                                    span = new ForegroundColorSpan(getResources().getColor(R.color.black));
                                }
                                // The span covers exactly one character; for sign 1, if num is not
                                // found in msg, tIndex is -1 and setSpan throws.
                                tSb.setSpan(span, tIndex, tIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                                BoxAlertDialog.getAlertDialog(OutCoinInfoConfirmActivity.this, tSb, "閉じる", leftbutton, new BoxAlertDialog.DialogBothCallBack() {
                                    @Override
                                    public void setLeftOnClickListener(Dialog dialog, View left) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void setROnClickListener(Dialog dialog, View right) {
                                        dialog.dismiss();
                                        // The right button chooses its action by sign: 2 opens the
                                        // server's url in a browser, 1 opens the trade-password
                                        // change screen and 0 opens the trade-password SMS screen.
                                        if (sign == 2) {
                                            String url = null;
                                            try {
                                                url = data.getString("url");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                            // url is null only when the "url" key is missing,
                                            // because that JSONException is caught just above.
                                            Uri uri = Uri.parse(url);
                                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(it);
                                        } else if (sign == 1) {
                                            Intent intent = new Intent(OutCoinInfoConfirmActivity.this, ChangeTradePwActivity.class);
                                            startActivity(intent);

                                        } else if (sign == 0) {

                                            Intent intent = new Intent(OutCoinInfoConfirmActivity.this, TradePwGetSmsActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                });


                            }

                        }

                    } catch (JSONException e) {
                        // A status other than "1" or "0" falls through with no dialog, and a JSON
                        // error is only printed, though the button has already been restored.
                        e.printStackTrace();
                    }
                }
            });

        }

    }

}
