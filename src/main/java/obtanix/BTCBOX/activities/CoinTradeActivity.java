/*
 * Screen for trading one coin, identified by the "name" extra. It switches one shared container
 * between buy, sell and undo fragments using a three-button radio group. onCreate reads the extras
 * and inflates the layout, then initView wires the views and opens on the buy fragment priced with
 * the "sellPrice" extra. Each radio change repaints all buttons white, colours the chosen one and
 * replaces the container's fragment. The three fragments are created lazily and reused, and each
 * is given the name and the Constant.jpyName2eName code. A link line is shown for buy and sell and
 * hidden for undo.
 */
package obtanix.BTCBOX.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.fragment.BuyFragment;
import obtanix.BTCBOX.fragment.SellFragment;
import obtanix.BTCBOX.fragment.UndoFragment;
import obtanix.BTCBOX.utils.AppUtil;
import obtanix.BTCBOX.utils.Constant;
import obtanix.BTCBOX.widget.LinearLayoutForListView;

import java.text.DecimalFormat;

/**
 * 买卖币的主界面
 */
public class CoinTradeActivity extends BaseActivity {
    private static final String TAG = "COINTRADEACTIVITY";
    SellFragment sellFragment;

    BuyFragment buyFragment;

    UndoFragment undoFragment;

    RadioGroup radioGroup;

    RadioButton radioButtonBuy;

    RadioButton radioButtonSell;

    RadioButton radioButtonUndo;

    TextView tradePrice;

    Float priceLast;

    FrameLayout fragemtFrame;

    String buy;

    String sell;

    View view;

    private View option;

    LinearLayout marketPrincell;

    LinearLayoutForListView sellListll;

    LinearLayoutForListView buyListll;

    Boolean isOpen = false;

    /**
     * Two-decimal formatter with no grouping, e.g. 1234.5 formats as "1234.50" and 0.456 as
     * "0.46".
     */
    DecimalFormat df = new DecimalFormat("0.00");
    LinearLayout checkLinearLayout;
    //  是否选中
    boolean isFlag = false;
    //是否买还是卖
    String sellOrbuy = "buy";
    private FragmentTransaction transaction;
    Intent mIntent;
    String eName;
    String name;
    String sellPrice;
    TextView website_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntent = getIntent();
        name = mIntent.getStringExtra("name");
        sellPrice=mIntent.getStringExtra("sellPrice");
        // sell keeps the sellPrice extra so that re-selecting the buy tab passes the same price to
        // BuyFragment.setValue as the first display did.
        sell = sellPrice;
        // A non-empty "uri" extra is handed to AppUtil.goBrowser before the layout is set;
        // TextUtils.isEmpty skips a missing or empty one.
        if (!TextUtils.isEmpty(mIntent.getStringExtra("uri"))) {
            AppUtil.goBrowser(this, mIntent.getStringExtra("uri"));
        }
        setContentView(R.layout.activity_coin_trade);
        initView();
        initCtrl();

    }

    ImageView checkImageView;

    private void initView() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        website_text = (TextView) findViewById(R.id.website_text);
        // The three spans below cover offsets 21 to 23 (end 24 is exclusive), the characters こちら
        // in this sentence; if the text changes, the offsets must move with it.
        SpannableStringBuilder ssb = new SpannableStringBuilder("日本暗号資産取引業協会が公表する参考価格はこちらをご確認ください");

        //设置部分文字点击事件
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("https://jvcea.or.jp/refer_rate/");
                intent.setData(content_url);
                startActivity(intent);
            }
        };
        ssb.setSpan(new UnderlineSpan(),21,24,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)),21,24,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(clickableSpan, 21, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the underlined
        // text would not react.
        website_text.setMovementMethod(LinkMovementMethod.getInstance());
        website_text.setText(ssb);

        checkLinearLayout = (LinearLayout) findViewById(R.id.coin_check_linearLayout);
        checkImageView = (ImageView) findViewById(R.id.coin_check);
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        priceLast = 0.0f;
        title.setText(Constant.jpyName2eName(name).toUpperCase() + getString(R.string.main_home));
        radioGroup = (RadioGroup) findViewById(R.id.coin_trade_radio_group);
        radioButtonBuy = (RadioButton) findViewById(R.id.buy_rb);
        radioButtonSell = (RadioButton) findViewById(R.id.sell_rb);
        radioButtonUndo = (RadioButton) findViewById(R.id.undo_rb);
        tradePrice = (TextView) findViewById(R.id.trade_price_tv);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every child is reset to white first, so only the button painted in the chosen
                // branch keeps a colour.
                for (int i = 0; i < radioGroup.getChildCount(); i++) {
                    radioGroup.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
                }
                switch (checkedId) {
                    case R.id.buy_rb:
                        website_text.setVisibility(View.VISIBLE);
                        // Buy passes the sell field and sell passes the buy field, each into the
                        // fragment's setValue.
                        setBuyFragment(sell);
                        break;
                    case R.id.sell_rb:
                        website_text.setVisibility(View.VISIBLE);
                        setSellFregment(buy);
                        break;
                    case R.id.undo_rb:
                        website_text.setVisibility(View.GONE);

                        // Created only on the first undo selection and reused afterwards; name is
                        // set again below, so a reused fragment also gets it along with the ename.
                        if (undoFragment == null) {
                            undoFragment = new UndoFragment();
                            undoFragment.setName(name);

                        }
                        radioButtonUndo.setBackgroundColor(getResources().getColor(R.color.text_gray));
                        transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.coin_trade_option_fl, undoFragment);
                        undoFragment.setName(name);
                        undoFragment.setEname(Constant.jpyName2eName(name));
                        transaction.commit();
                        break;
                    default:
                        break;
                }
            }

        });
        fragemtFrame = (FrameLayout) findViewById(R.id.coin_trade_option_fl);

        // setChecked notifies the group listener only when the state changes, so the explicit
        // setBuyFragment call shows the buy fragment even if the button starts checked; the null
        // check inside keeps a single BuyFragment either way.
        radioButtonBuy.setChecked(true);
          setBuyFragment(sellPrice);

        option = findViewById(R.id.option_iv);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CoinTradeActivity.this, CoinDetailAcitivity.class);
                intent.putExtra("name", name);
                startActivity(intent);
            }
        });

    }


    /**
     * Toggles isFlag and mirrors it into checkImageView's selected state: false becomes true and
     * selected, true becomes false and unselected; checkImageView is only set in initView, so this
     * needs onCreate to have run.
     */
    public void getSelect() {
        if (!isFlag) {
            checkImageView.setSelected(true);
            isFlag = true;
        } else {
            checkImageView.setSelected(false);
            isFlag = false;
        }
    }


    /**
     * 购买币种
     */
    private void setBuyFragment(String sellPrice) {
        // Lazily created once and reused on every later buy selection, so fields held by the
        // fragment instance persist across tab switches.
        if (buyFragment == null) {
            buyFragment = new BuyFragment();
            buyFragment.setName(name);

        }
        radioButtonBuy.setBackgroundColor(getResources().getColor(R.color.red));
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.coin_trade_option_fl, buyFragment);
        // commit only schedules the replacement on the main thread, so the setters that follow run
        // before the transaction executes.
        transaction.commit();
        buyFragment.setEname(Constant.jpyName2eName(name));
        buyFragment.setName(name);
        buyFragment.setValue(sellPrice);
        // Records the current mode; only this method and setSellFregment write it, and the undo
        // tab leaves it unchanged.
        sellOrbuy = "buy";

    }


    /**
     * 卖币种
     */
    private void setSellFregment(String buyPrice) {
        // Unlike the buy and undo paths, name is not set at creation but only after the commit,
        // alongside ename and the price.
        if (sellFragment == null) {
            sellFragment = new SellFragment();
        }
        radioButtonSell.setBackgroundColor(getResources().getColor(R.color.green));
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.coin_trade_option_fl, sellFragment);
        transaction.commit();
        sellFragment.setName(name);
        sellFragment.setEname(Constant.jpyName2eName(name));
        sellOrbuy = "sell";

        sellFragment.setValue(buyPrice);
    }


    protected void onResume() {
        super.onResume();

    }

    public String getName() {
        return name;
    }


    @Override
    protected void onPause() {
        super.onPause();


    }

    private void initCtrl() {

    }

    private String getcoinUrl() {
        // Appends Math.random() as the t query parameter, so every call yields a different URL
        // string for the same coin.
        String url = "https://api.exchange.example/ajax/coin//trades/type/" + Constant.jpyName2eName(name) + "?t=" + Math.random();

        return url;
    }


}
