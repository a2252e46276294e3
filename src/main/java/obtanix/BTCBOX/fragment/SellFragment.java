/*
 * Runs a sell screen with two forms: a single limit order and a batch order that spreads an amount
 * over a price range and an order count. The root view is inflated once and kept, initView looks
 * up widgets only while their fields are still null, and text watchers trim price decimals to the
 * coin's trade precision and recompute totals. initCtrl picks the logged-in or logged-out layout,
 * and when logged in, initData loads balances and the fee rate. Each submit path first fetches a
 * server time and then posts the order with it as form_time. While the fragment is resumed,
 * TradeRunnable polls the order book through handler every REFRESHTIME milliseconds and redraws up
 * to five rows per side.
 */
package obtanix.BTCBOX.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.LoginActivity;
import obtanix.BTCBOX.activities.VirtualCoinMoneyActivity;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.base.BaseFragment;
import obtanix.BTCBOX.utils.BatchOrderDiveRemindDialog;
import obtanix.BTCBOX.utils.BatchOrderRemindDialog;
import obtanix.BTCBOX.utils.Constant;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.OrderRemindDialog;
import obtanix.BTCBOX.utils.StringHelper;
import obtanix.BTCBOX.utils.StringUtil;
import obtanix.BTCBOX.utils.ToastUtil;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.BoxAlertDialog;
import obtanix.BTCBOX.widget.LinearLayoutForListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both setName and setEname must be called before onActivityCreated. initView calls
 * ename.toUpperCase() with no null check, so a missing ename throws NullPointerException there,
 * and name feeds getNumberWei and getcoinUrl.
 */
@SuppressLint("NewApi")
public class SellFragment extends BaseFragment {
    private static final String TAG = "SELLFRAG";

    /**
     * Set from getActivity() in onActivityCreated and cast to BaseActivity, which supplies
     * progressDialogShow and progressDialogDismiss. It is the context for every HTTP call, dialog
     * and row inflation below.
     */
    private BaseActivity activity;
    LinearLayout loggedLayout;
    LinearLayout unLoggedLayout;
    TextView sellcateBatch;
    TextView sellcate;
    TextView maybe_coin;
    TextView sellfreeze;
    TextView sellfreezeBatch;
    TextView freezeAmount;
    TextView freezeAmountBatch;
    TextView value;
    TextView value_bt;
    TextView valueBatch;
    TextView value_bt_batch;
    TextView amountTotal;
    TextView amountTotalBatch;
    TextView commit;
    TextView coinName;
    TextView commitBatch;
    TextView availableAmount;
    TextView availableAmountBatch;
    EditText buy_amount;
    EditText buy_price;
    EditText sell_amount_batch;
    EditText sell_high_price_batch;
    EditText sell_low_price_batch;

    LinearLayout backLimit;
    LinearLayout limitView;
    LinearLayout batchView;
    LinearLayout batchSwitchView;
    Button batchQuestion;
    Button batchSwitch;
    SeekBar seekBar;
    /**
     * Defaults to "" until setName runs. Only StringHelper.getNumberWei, for amount precision, and
     * Constant.jpyName2eName, in getcoinUrl, read it; labels, URLs and JSON keys use ename
     * instead.
     */
    String name = "";
    /**
     * The coin code used in labels (upper-cased), in order and rate URLs, as the prefix of the
     * balance keys, and as the argument for the trade decimal count.
     */
    private String ename;
    /**
     * Starts as "0" so a dialog opened before the rate request returns shows "0%". On a status-1
     * response initData replaces it with the formatted M/T fee text, and the dialogs append "%" to
     * whatever it holds.
     */
    private String userRate = "0";
    /**
     * Inflated once and returned again by onCreateView, so every null-guarded lookup in initView
     * keeps pointing at views inside this same tree across view re-creation.
     */
    private View inflate;
    private Thread coinThread;
    /**
     * One shared instance is posted by onResume and re-posts itself with postDelayed.
     * removeCallbacks in onPause can only cancel the pending tick because it is this same object.
     */
    private TradeRunnable runnable;
    /**
     * The two order-book containers are looked up on the activity, not on inflate, so they come
     * from the host layout rather than from this fragment's view.
     */
    LinearLayoutForListView sellListll;
    LinearLayoutForListView buyListll;
    View charge;
    View chargeBatch;
    /**
     * Breaks the loop between the seek bar and the batch amount field. 0 means idle, 1 means the
     * progress was set from a typed amount, 2 means the amount was capped to the available
     * balance, and 3 means the seek bar wrote the amount. With 1 or 2 the bar callback skips
     * writing the amount, and with 3 the amount watcher skips moving the bar.
     */
    int seekBarOrEdit = 0;

    /**
     * Any value other than 0 makes onResume set batchSwitchView to the opposite visibility of
     * batchView, so the chosen mode survives a pause.
     */
    int batchClick = 0;//0未点击过，1点击查看更多、2点击返回通常交易

    /**
     * initView runs again whenever onActivityCreated does. setOnClickListener replaces the old
     * listener, but addTextChangedListener stacks a new one, so this flag keeps each field to a
     * single watcher.
     */
    private boolean textWatchersAdded = false;

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the fragment. handleMessage adds nothing; the handler is used only to post and remove
     * runnable.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };
    static final int REFRESHTIME = 5000;// 每隔5秒刷新列表

    /**
     * Cleared in onPause, so a tick already running at that moment does not schedule the next one.
     */
    public boolean isRun = true;
    private BroadcastReceiver dynamicReceiver;


    /**
     * Passing null as the parent means the layout's root layout params are not applied. The cached
     * view is returned unchanged on later calls.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (inflate == null) {
            inflate = inflater.inflate(R.layout.fragment_sell, null);
        }
        return inflate;
    }

    @SuppressLint({"NewApi", "NewApi"})
    public void onActivityCreated(Bundle savedInstanceState) {
        activity = (BaseActivity) getActivity();
        activity.getFragmentManager().findFragmentById(0);
        // initView must run before initCtrl, because initCtrl reads loggedLayout, commit,
        // buy_price, value_bt and value_bt_batch, which only initView assigns.
        initView();
        getData();
        initCtrl();
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Click, focus and seek bar listeners are reassigned on every call, while the text watchers
     * are added once under textWatchersAdded. The label texts are rebuilt from ename each time.
     */
    private void initView() {
        if (runnable == null) runnable = new TradeRunnable();
        //通常
        if (sellcate == null) {
            sellcate = (TextView) inflate.findViewById(R.id.sellable_amount);
        }
        if (maybe_coin == null) {
            maybe_coin = (TextView) inflate.findViewById(R.id.maybe_coin);
        }
        // Builds the label as the sell_out string, then the upper-cased coin code, then a
        // full-width colon.
        sellcate.setText(getString(R.string.sell_out) + ename.toUpperCase() + "：");

        //一括
        if (sellcateBatch == null) {
            sellcateBatch = (TextView) inflate.findViewById(R.id.sellable_amount_batch);
        }
        sellcateBatch.setText(getString(R.string.sell_out) + ename.toUpperCase() + "：");

        if (sellfreezeBatch == null) {
            sellfreezeBatch = (TextView) inflate.findViewById(R.id.freeze_amount_batch);
        }
        sellfreezeBatch.setText(getString(R.string.freeze_assets) + ename.toUpperCase() + "：");

        //通常
        if (sellfreeze == null) {
            sellfreeze = (TextView) inflate.findViewById(R.id.freeze_amount);
        }
        sellfreeze.setText(getString(R.string.freeze_assets) + ename.toUpperCase() + "：");

        if (freezeAmount == null) {
            freezeAmount = (TextView) inflate.findViewById(R.id.freeze_amount_tv);
        }

        if (freezeAmountBatch == null) {
            freezeAmountBatch = (TextView) inflate.findViewById(R.id.freeze_amount_tv_batch);
        }

        if (availableAmount == null) availableAmount = (TextView) inflate.findViewById(R.id.coin_available_tv);
        if (availableAmountBatch == null) availableAmountBatch = (TextView) inflate.findViewById(R.id.coin_available_tv_batch);
        if (buyListll == null) {
            buyListll = (LinearLayoutForListView) activity.findViewById(R.id.buy_list_ll);
        }
        if (sellListll == null) {
            sellListll = (LinearLayoutForListView) activity.findViewById(R.id.sell_list_ll);
        }
        if (value == null) {
            value = (TextView) inflate.findViewById(R.id.value);
        }
        if (value_bt == null) {
            value_bt = (TextView) inflate.findViewById(R.id.value_bt);
        }
        if (valueBatch == null) {
            valueBatch = (TextView) inflate.findViewById(R.id.value_batch);
        }
        if (value_bt_batch == null) {
            value_bt_batch = (TextView) inflate.findViewById(R.id.value_bt_batch);
        }
        if (loggedLayout == null) {
            loggedLayout = (LinearLayout) inflate.findViewById(R.id.logged_ll);
        }
        if (unLoggedLayout == null) {
            unLoggedLayout = (LinearLayout) inflate.findViewById(R.id.unlogged_ll);
        }
        if (commit == null) {
            commit = (TextView) inflate.findViewById(R.id.commit);
        }
        // Starts login with request code 4. onActivityResult ignores the code and simply re-reads
        // the login state on return.
        unLoggedLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivityForResult(intent, 4);
            }
        });
        if (amountTotal == null) {
            amountTotal = (TextView) inflate.findViewById(R.id.total);
        }
        // The single form and the batch form each have their own deposit view. Both open
        // VirtualCoinMoneyActivity with no extras.
        if (charge == null)
            charge = (View) inflate.findViewById(R.id.charge_coin);

        if (chargeBatch == null)
            chargeBatch = (View) inflate.findViewById(R.id.charge_coin_batch);

        charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VirtualCoinMoneyActivity.class);
                startActivity(intent);
            }
        });
        chargeBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, VirtualCoinMoneyActivity.class);
                startActivity(intent);
            }
        });
        if (buy_price == null) {
            buy_price = (EditText) inflate.findViewById(R.id.sell_price);
        }
        if (buy_amount == null) {
            buy_amount = (EditText) inflate.findViewById(R.id.sell_amount);
        }
        if (batchQuestion == null) {
            batchQuestion = (Button) inflate.findViewById(R.id.batchQuestion);
        }
        if (batchView == null) {
            batchView = (LinearLayout) inflate.findViewById(R.id.batch_view);
        }
        if (backLimit == null) {
            backLimit = (LinearLayout) inflate.findViewById(R.id.back_limit);
        }
        if (limitView == null) {
            limitView = (LinearLayout) inflate.findViewById(R.id.limit_view);
        }
        if (batchSwitchView == null) {
            batchSwitchView = (LinearLayout) inflate.findViewById(R.id.batchSwitchView);
        }
        if (batchSwitch == null) {
            batchSwitch = (Button) inflate.findViewById(R.id.batchSwitch);
        }
        if (commitBatch == null) {
            commitBatch = (TextView) inflate.findViewById(R.id.commit_batch);
        }
        if (sell_low_price_batch == null) {
            sell_low_price_batch = (EditText) inflate.findViewById(R.id.sell_price_low_batch);
        }
        if (sell_high_price_batch == null) {
            sell_high_price_batch = (EditText) inflate.findViewById(R.id.sell_price_high_batch);
        }
        if (sell_amount_batch == null) {
            sell_amount_batch = (EditText) inflate.findViewById(R.id.sell_amount_batch);
        }
        if (amountTotalBatch == null) {
            amountTotalBatch = (TextView) inflate.findViewById(R.id.total_batch);
        }
        if (coinName == null) {
            coinName = (TextView) inflate.findViewById(R.id.coinName);
        }
        coinName.setText("(" + ename.toUpperCase() + ")");

        // The field gets the light green border while it has focus or holds text. It gets the
        // plain border only when it loses focus while empty. The low price field below follows the
        // same rule.
        sell_high_price_batch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && sell_high_price_batch.getText().toString().isEmpty()) {
                    if (hasFocus || sell_high_price_batch.getText().toString().isEmpty()) {
                        sell_high_price_batch.setBackground(getResources().getDrawable(R.drawable.editsimple));
                    }
                } else {
                    sell_high_price_batch.setBackground(getResources().getDrawable(R.drawable.green_border_light));
                }
            }
        });
        sell_low_price_batch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && sell_low_price_batch.getText().toString().isEmpty()) {
                    if (hasFocus || sell_low_price_batch.getText().toString().isEmpty()) {
                        sell_low_price_batch.setBackground(getResources().getDrawable(R.drawable.editsimple));
                    }
                } else {
                    sell_low_price_batch.setBackground(getResources().getDrawable(R.drawable.green_border_light));
                }
            }
        });

        // Not null-guarded, so the lookup and the listener are redone on every initView call.
        seekBar = (SeekBar) inflate.findViewById(R.id.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "当前进度值:" + progress + "  / 100 ");
                // The percent label is fetched by id on each change, so it tracks both dragging
                // and setProgress calls from the amount watcher.
                TextView progress_batch = (TextView) inflate.findViewById(R.id.progress_batch);
                progress_batch.setText(String.valueOf(progress) + "%");
                if (seekBarOrEdit == 1 || seekBarOrEdit == 2) {
                    seekBarOrEdit = 0;
                } else {
                    // Example: progress 25 with availableAmountBatch "2.5" gives 0.25 × 2.5 =
                    // 0.625, scaled to four places with HALF_DOWN, and written as "0.625". The
                    // text must be a parsable number, or new BigDecimal throws
                    // NumberFormatException.
                    double rate = progress / (double) 100;
                    if (progress > 0) {
                        BigDecimal reatBig = new BigDecimal(rate);
                        double ratevalue =
                                reatBig.multiply(new BigDecimal(availableAmountBatch.getText().toString())).stripTrailingZeros().setScale(4, BigDecimal.ROUND_HALF_DOWN).doubleValue();
                        // Set just before setText so the amount watcher, which fires
                        // synchronously, sees 3 and does not move the bar back from the value it
                        // was just given.
                        seekBarOrEdit = 3;
                        sell_amount_batch.setText(String.valueOf(ratevalue));
                    } else {
                        // Progress 0 empties the batch amount field. This is the same view as
                        // sell_amount_batch, looked up again by id.
                        TextView sell_amount = (TextView) inflate.findViewById(R.id.sell_amount_batch);
                        sell_amount.setText("");
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //按钮 查看更多
        if (limitView.getVisibility() == View.GONE) {
            batchView.setVisibility(View.VISIBLE);
        } else {
            batchView.setVisibility(View.GONE);
        }
        // Switching to batch hides both the limit form and the switch row, and records batchClick
        // = 1 for onResume.
        batchSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batchView.setVisibility(View.VISIBLE);
                limitView.setVisibility(View.GONE);
                batchSwitchView.setVisibility(View.GONE);
                batchClick = 1;
            }
        });
        //按钮 返回
        backLimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                batchView.setVisibility(View.GONE);
                limitView.setVisibility(View.VISIBLE);
                batchSwitchView.setVisibility(View.VISIBLE);
                batchClick = 2;
            }
        });
        //按钮 ⚠
        batchQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contents = getString(R.string.batch_order_notice);
                // Shows the batch notice in the "sell" variant of the alert. Its callback is
                // empty, so confirming only closes it.
                BoxAlertDialog.getAlertDialogBuySell(activity, "sell", contents, getString(R.string.ok), new BoxAlertDialog.CallBack() {
                    @Override
                    public void setOnClickListener() {
                    }
                });
            }
        });

        if (!textWatchersAdded) {
        textWatchersAdded = true;
        // The high price is only trimmed to the trade precision. The batch total below uses the
        // low price alone, so editing the high price leaves amountTotalBatch unchanged.
        sell_high_price_batch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The precision comes back as text and is parsed with Integer.parseInt, which
                // throws NumberFormatException unless it is an integer string.
                int coinDecimalCount = Integer.parseInt(StringHelper.getCoinDecimalCount(ename, "trade"));
                // With zero decimals the field is switched to integer-only input instead of having
                // its fraction cut.
                if (coinDecimalCount == 0) {
                    sell_high_price_batch.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    //截取小数点后的位数，超出币种小数位数的部分舍去
                    String arr[] = s.toString().split("\\.");
                    if (arr.length == 2) {
                        String substring = arr[1];
                        if (arr[1].length() > coinDecimalCount) {
                            sell_high_price_batch.setText(arr[0] + "." + arr[1].substring(0, coinDecimalCount));
                            sell_high_price_batch.setSelection(sell_high_price_batch.getText().length());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        sell_low_price_batch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int coinDecimalCount = Integer.parseInt(StringHelper.getCoinDecimalCount(ename, "trade"));
                if (coinDecimalCount == 0) {
                    sell_low_price_batch.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    //截取小数点后的位数，超出币种小数位数的部分舍去
                    String arr[] = s.toString().split("\\.");
                    if (arr.length == 2) {
                        String substring = arr[1];
                        if (arr[1].length() > coinDecimalCount) {
                            sell_low_price_batch.setText(arr[0] + "." + arr[1].substring(0, coinDecimalCount));
                            sell_low_price_batch.setSelection(sell_low_price_batch.getText().length());
                        }
                    }
                }
                // The batch total is low price × amount, exact in BigDecimal. Example: "100" ×
                // "0.5" gives "50.0".
                if (StringUtil.isNotBlank(sell_amount_batch.getText().toString()) && StringUtil.isNotBlank(sell_low_price_batch.getText().toString())) {
                    try {
                        // Text such as "." or "-" cannot be parsed, so the total falls back to "0"
                        // instead of keeping a stale value.
                        amountTotalBatch.setText(new BigDecimal(sell_low_price_batch.getText().toString()).multiply(new BigDecimal(sell_amount_batch.getText().toString())) + "");
                    } catch (NumberFormatException e) {
                        amountTotalBatch.setText("0");
                    }
                }
                // An empty low price resets the total even when the amount is blank and the block
                // above was skipped.
                if (sell_low_price_batch.getText().toString().equals("")) {
                    amountTotalBatch.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        // Despite its name, buy_price is the single form's sell price field (R.id.sell_price). It
        // uses the same decimal trimming as the batch prices.
        buy_price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int coinDecimalCount = Integer.parseInt(StringHelper.getCoinDecimalCount(ename, "trade"));
                if (coinDecimalCount == 0) {
                    buy_price.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else {
                    //截取小数点后的位数，超出币种小数位数的部分舍去
                    String arr[] = s.toString().split("\\.");
                    if (arr.length == 2) {
                        String substring = arr[1];
                        if (arr[1].length() > coinDecimalCount) {
                            buy_price.setText(arr[0] + "." + arr[1].substring(0, coinDecimalCount));
                            buy_price.setSelection(buy_price.getText().length());
                        }

                    }
                }
                // Runs only when both fields hold text. The exact product goes through
                // StringHelper.getPoint with 4, and that formatted text is what the confirm dialog
                // later shows as the total.
                if (StringUtil.isNotBlank(buy_amount.getText().toString()) && StringUtil.isNotBlank(buy_price.getText().toString())) {
                    try {
                        amountTotal.setText(new BigDecimal(buy_price.getText().toString()).multiply(new BigDecimal(buy_amount.getText().toString())) + "");
                    } catch (NumberFormatException e) {
                        amountTotal.setText("0");
                    }
                    int numberWei = Integer.parseInt(StringHelper.getCoinDecimalCount(ename, "trade"));
                    amountTotal.setText(StringHelper.getPoint(amountTotal.getText().toString(), 4));

                }
                // An empty price resets the total to "0" regardless of the amount.
                if (buy_price.getText().toString().equals("")) {
                    amountTotal.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        buy_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unlike the price fields, the amount is capped at a fixed four decimals rather
                // than the coin's trade precision. Example: "0.123456" becomes "0.1234".
                String arr[] = s.toString().split("\\.");
                if (arr.length == 2) {
                    String substring = arr[1];
                    if (substring.length() > 4) {
                        Log.d("tag", arr[1]);
                        buy_amount.setText(arr[0] + "." + substring.substring(0, 4));
                        buy_amount.setSelection(buy_amount.getText().length());
                    }
                }
                if (StringUtil.isNotBlank(buy_amount.getText().toString()) && StringUtil.isNotBlank(buy_price.getText().toString())) {
                    try {
                        amountTotal.setText(new BigDecimal(buy_price.getText().toString()).multiply(new BigDecimal(buy_amount.getText().toString())) + "");
                    } catch (NumberFormatException e) {
                        amountTotal.setText("0");
                    }
                    int numberWei = Integer.parseInt(StringHelper.getCoinDecimalCount(ename, "trade"));
                    amountTotal.setText(StringHelper.getPoint(amountTotal.getText().toString(), 4));
                }
                // An empty amount resets the single-form total to "0".
                if (buy_amount.getText().toString().equals("")) {
                    amountTotal.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Keeps the batch total and the seek bar in step with the typed amount. A flag of 3 means
        // the seek bar wrote this text, so only the total is refreshed.
        sell_amount_batch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtil.isNotBlank(sell_amount_batch.getText().toString()) && StringUtil.isNotBlank(sell_low_price_batch.getText().toString())) {
                    try {
                        amountTotalBatch.setText(new BigDecimal(sell_low_price_batch.getText().toString()).multiply(new BigDecimal(sell_amount_batch.getText().toString())) + "");
                    } catch (NumberFormatException e) {
                        amountTotalBatch.setText("0");
                    }
                }
                if (seekBarOrEdit == 3) {
                    seekBarOrEdit = 0;
                } else {
                    // Clearing the amount zeroes the total and the bar. The bar's callback then
                    // sees flag 0 and clears the already empty field.
                    if (sell_amount_batch.getText().toString().equals("")) {
                        amountTotalBatch.setText("0");
                        seekBar.setProgress(0);
                    } else if (s.toString().equals("0") || s.toString().equals(".")) {
                        return;
                    } else {
                        // Divides by the single form's availableAmount text, which initData fills
                        // with the same balance as the batch copy. Example: available 2.0 and
                        // typed 0.5 give 25.0, so progress 25.
                        float available_Amount = Float.valueOf(availableAmount.getText().toString());
                        float nowBuyAmount = Float.valueOf(sell_amount_batch.getText().toString());
                        float resultProgressFloat = nowBuyAmount / available_Amount * 100;
                        int resultProgress = (int) resultProgressFloat;
                        // Example: available 2.0 and typed 3 give 150, so the field is replaced by
                        // the available text and the bar goes to 100. The watcher is detached
                        // around setText so the replacement does not re-enter it, and flag 2 stops
                        // the bar callback from overwriting the amount.
                        if (resultProgress >= 100 && seekBarOrEdit != 2) {
                            seekBarOrEdit = 2;
                            sell_amount_batch.removeTextChangedListener(this);//避免setText()再次触发onTextChanged()
                            sell_amount_batch.setText(availableAmount.getText());
                            sell_amount_batch.setSelection(sell_amount_batch.getText().length());
                            sell_amount_batch.addTextChangedListener(this);
                            seekBar.setProgress(100);
                        } else if (seekBarOrEdit != 1 || seekBarOrEdit != 2) {
                            seekBarOrEdit = 1;
                            seekBar.setProgress(resultProgress);
                            sell_amount_batch.removeTextChangedListener(this);
                            TextView progress_batch = (TextView) inflate.findViewById(R.id.progress_batch);
                            progress_batch.setText(String.valueOf(resultProgress) + "%");
                            sell_amount_batch.setSelection(sell_amount_batch.getText().length());
                            sell_amount_batch.addTextChangedListener(this);
                        }
                        // Cleared here as well, because setProgress calls back only when the value
                        // changes. Without this, a leftover 1 would make the next drag skip
                        // writing the amount.
                        seekBarOrEdit = 0;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        }
        // Reads the four batch fields by id, validates them with checkForm, and then picks a
        // confirmation dialog by whether the scaled amount divides evenly by the order count.
        commitBatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = ((TextView) inflate.findViewById(R.id.sell_amount_batch)).getText().toString();
                String low_pirce = ((TextView) inflate.findViewById(R.id.sell_price_low_batch)).getText().toString();
                String high_pirce = ((TextView) inflate.findViewById(R.id.sell_price_high_batch)).getText().toString();
                String sum = ((TextView) inflate.findViewById(R.id.sell_num_batch)).getText().toString();
                if (!checkForm()) return;
                // The amount is scaled by 10 to the power of its string length, not its decimal
                // count. Example: "1.5" (length 3) gives 1500; sum "4" leaves remainder 0, and sum
                // "7" leaves 2. Long.valueOf(sum) needs integer text.
                Long l = (long) (Double.valueOf(number) * Math.pow(10, number.length()));
                Long aLong = Long.valueOf(sum);
                Long ln = l % aLong;
                Log.d("", ln.toString());

                // A non-zero remainder opens the uneven-split dialog. Its confirm goes through
                // submit, which asks for a second confirmation before anything is posted.
                if (ln != 0) {
                    BatchOrderDiveRemindDialog dialog = new BatchOrderDiveRemindDialog();
                    // This query string is handed to the dialog together with the display values.
                    // The order actually posted is rebuilt from the fields in batchSell.
                    String local_param = "high_pirce=" + high_pirce + "&low_pirce=" + low_pirce + "&number=" + number + "&type=2&sum=" + sum;
                    dialog.setText("一括売り", sell_low_price_batch.getText().toString() + " - " + sell_high_price_batch.getText().toString(), ename, sell_amount_batch.getText().toString(), amountTotalBatch.getText().toString(), userRate + "%", sum, local_param);
                    dialog.setDialogListener(new BatchOrderDiveRemindDialog.DialogListener() {
                        @Override
                        public void onCancel(DialogFragment dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(DialogFragment dialog, boolean isLoginDisplay) {
                            dialog.dismiss();
                            submit(high_pirce, low_pirce, number, "2");
                        }
                    });
                    dialog.show(getFragmentManager(), "OrderRemindDialog");
                } else {
                    // An even split shows a single confirmation, and its confirm goes straight to
                    // commitBatchBuy.
                    BatchOrderRemindDialog dialog = new BatchOrderRemindDialog();
                    String local_param = "high_pirce=" + high_pirce + "&low_pirce=" + low_pirce + "&number=" + number + "&type=2&sum=" + sum;
                    dialog.setText("一括売り", sell_low_price_batch.getText().toString() + " - " + sell_high_price_batch.getText().toString(), ename, sell_amount_batch.getText().toString(), amountTotalBatch.getText().toString(), userRate + "%", sum, local_param);
                    dialog.setDialogListener(new BatchOrderRemindDialog.DialogListener() {
                        @Override
                        public void onCancel(DialogFragment dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onConfirm(DialogFragment dialog, boolean isLoginDisplay) {
                            dialog.dismiss();
                            commitBatchBuy(isLoginDisplay);
                        }
                    });
                    dialog.show(getFragmentManager(), "OrderRemindDialog");
                }
            }
        });
        // No validation happens before this dialog. The price, amount and total are passed as they
        // stand in the fields, and confirming calls commit with the dialog's login-display choice.
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderRemindDialog dialog = new OrderRemindDialog();
                Log.d("rate", userRate);
                dialog.setText(
                        getString(R.string.trade_dialog_type_sell), buy_price.getText().toString(), ename, buy_amount.getText().toString(), amountTotal.getText().toString(), userRate + "%");
                dialog.setDialogListener(new OrderRemindDialog.DialogListener() {
                    @Override
                    public void onCancel(DialogFragment dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm(DialogFragment dialog, boolean isLoginDisplay) {
                        dialog.dismiss();
                        commit(isLoginDisplay);
                    }
                });
                dialog.show(getFragmentManager(), "OrderRemindDialog");
            }
        });
    }

    /**
     * Shows the even-split confirmation after the uneven-split one. The type argument only goes
     * into local_param, and sum is read again from its field.
     */
    private void submit(String high_pirce, String low_pirce, String number, String type) {
        BatchOrderRemindDialog dialog = new BatchOrderRemindDialog();
        String sum = ((TextView) inflate.findViewById(R.id.sell_num_batch)).getText().toString();
        String local_param = "high_pirce=" + high_pirce + "&low_pirce=" + low_pirce + "&number=" + number
                + "&type=" + type + "&sum=" + sum;
        dialog.setText("一括売り", sell_low_price_batch.getText().toString() + " - " + sell_high_price_batch.getText().toString(), ename,
                sell_amount_batch.getText().toString(), amountTotalBatch.getText().toString(), userRate + "%", sum, local_param);
        dialog.setDialogListener(new BatchOrderRemindDialog.DialogListener() {
            @Override
            public void onCancel(DialogFragment dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(DialogFragment dialog, boolean isLoginDisplay) {
                dialog.dismiss();
                commitBatchBuy(isLoginDisplay);
            }
        });
        dialog.show(getFragmentManager(), "OrderRemindDialog");
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast and returns false.
     * Example: low "120" with high "100" fails the third check. Empty and "." are rejected before
     * each parseDouble, but other non-numeric text reaches Double.parseDouble and throws
     * NumberFormatException.
     */
    private boolean checkForm() {
        String number = ((TextView) inflate.findViewById(R.id.sell_amount_batch)).getText().toString();
        String low_pirce = ((TextView) inflate.findViewById(R.id.sell_price_low_batch)).getText().toString();
        String high_pirce = ((TextView) inflate.findViewById(R.id.sell_price_high_batch)).getText().toString();
        String sum = ((TextView) inflate.findViewById(R.id.sell_num_batch)).getText().toString();
        if (low_pirce.trim().equals("") || low_pirce.trim().equals(".")) {
            ToastUtil.updateUI(activity, "最安値を入力してください");
            return false;
        } else if (high_pirce.trim().equals("") || high_pirce.trim().equals(".")) {
            ToastUtil.updateUI(activity, "最高値を入力してください");
            return false;
        } else if (Double.parseDouble(low_pirce) > Double.parseDouble(high_pirce)) {
            ToastUtil.updateUI(activity, "最高価格が最低価格より高く設定してください");
            return false;
        } else if (number.equals("") || number.equals(".") || Double.parseDouble(number) < 0) {
            ToastUtil.updateUI(activity, "有効な数量を入力してください");
            return false;
        } else if (sum.equals("") || Double.parseDouble(sum) < 0) {
            ToastUtil.updateUI(activity, "注文件数を入力してください");
            return false;
        } else if (Double.parseDouble(sum) < 2 || Double.parseDouble(sum) > 100) {
            ToastUtil.updateUI(activity, "注文件数には２−１００の間の数字を入力してください");
            return false;
        } else {
            return true;
        }
    }


    /**
     * First gets the server time, then hands the response's "data" string to batchSell as
     * form_time. A JSON error only prints a stack trace, so nothing is posted and no message is
     * shown.
     */
    private void commitBatchBuy(final boolean isLoginDisplay) {
        String callUrl = "https://appapi.exchange.example/ajax/trade/servertime";
        // POSTs with an empty body. The response must be a JSON object with a string "data".
        HttpUtil.AsyncPostRequest(activity, callUrl, "", new HttpCallBack() {
            @Override
            public void httpCallBack(String respose) {
                try {
                    JSONObject object = new JSONObject(respose);
                    String formTime = object.getString("data");
                    batchSell(formTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads the fields again when the server time arrives, so edits made during that round trip go
     * into the order. The posted type is always 2.
     */
    public void batchSell(final String formTime) {
        String number = ((TextView) inflate.findViewById(R.id.sell_amount_batch)).getText().toString();
        String low_pirce = ((TextView) inflate.findViewById(R.id.sell_price_low_batch)).getText().toString();
        String high_pirce = ((TextView) inflate.findViewById(R.id.sell_price_high_batch)).getText().toString();
        String sum = ((TextView) inflate.findViewById(R.id.sell_num_batch)).getText().toString();
        // Concatenating the double 1.0 yields "1.0". Example body:
        // fee_version=1.0&high_pirce=110&low_pirce=100&number=1.5&type=2&sum=4&form_time= followed
        // by the server time.
        String time = "fee_version=" + 1.0 + "&" + "high_pirce=" + high_pirce + "&" + "low_pirce=" + low_pirce + "&" + "number=" + number + "&" + "type=" + 2 + "&" + "sum=" + sum + "&" + "form_time=" + formTime;
        String callUrl = "https://appapi.exchange.example/ajax/trade/batchAdd/coin/" + ename;
        HttpUtil.AsyncPostRequest(activity, callUrl, time, new HttpCallBack() {
            @Override
            public void httpCallBack(String respose) {
                try {
                    JSONObject object = new JSONObject(respose);
                    // status is compared as text, so a JSON number 1 and a string "1" both count
                    // as success. On success the server message is shown, the four batch fields
                    // are cleared and balances are reloaded.
                    if (object.get("status").toString().equals("1")) {
                        Log.d("response", respose);
                        BoxAlertDialog.getAlertDialog(activity, object.getString("msg"), getString(R.string.ok));
                        ((TextView) inflate.findViewById(R.id.sell_amount_batch)).setText("");
                        ((TextView) inflate.findViewById(R.id.sell_price_low_batch)).setText("");
                        ((TextView) inflate.findViewById(R.id.sell_price_high_batch)).setText("");
                        ((TextView) inflate.findViewById(R.id.sell_num_batch)).setText("");
                        initData();
                    } else {
                        // Any other status shows the server's msg as is; the fields keep their
                        // values so the user can adjust them.
                        String msg = object.get("msg").toString();
                        BoxAlertDialog.getAlertDialog(activity, object.getString("msg"), getString(R.string.ok));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 提交订单
     */
    private void commit(final boolean isLoginDisplay) {
        // Same server-time first step as the batch path. Price and amount are read inside the
        // callback, so they reflect the fields when the time arrives, not when the dialog was
        // confirmed.
        String callUrl = "https://appapi.exchange.example/ajax/trade/servertime";
        HttpUtil.AsyncPostRequest(activity, callUrl, "", new HttpCallBack() {
            @Override
            public void httpCallBack(String respose) {
                try {
                    JSONObject object = new JSONObject(respose);
                    String formTime = object.getString("data");
                    Log.d("param", "");
                    // Example: price=2500000&fee_version=1.0&number=0.01&type=sell&form_time=
                    // followed by the server time. The trimmed field texts are inserted without
                    // further encoding.
                    String param = "price=" + buy_price.getText().toString().trim() + "&" + "fee_version=" + 1.0 + "&" + "number=" + buy_amount.getText().toString().trim() + "&" + "type=sell&form_time=" + formTime;
                    String price = buy_price.getText().toString().trim();
                    String amount = buy_amount.getText().toString().trim();
                    // The progress dialog appears only after the server time arrives. It is
                    // dismissed first in the inner callback, before parsing, so a JSON error still
                    // closes it.
                    activity.progressDialogShow(getString(R.string.buy_sell_ordering));
                    String prensURL = "https://appapi.exchange.example/ajax/trade/add/coin" + "/" + ename;
                    HttpUtil.AsyncPostRequest(activity, prensURL, param, new HttpCallBack() {
                        @Override
                        public void httpCallBack(String respose) {
                            try {
                                activity.progressDialogDismiss();
                                JSONObject object = new JSONObject(respose);
                                // get returns an Integer for a JSON number, so only a numeric 1
                                // matches equals(1). A string "1" goes to the failure branch here,
                                // unlike in batchSell.
                                if (object.get("status").equals(1)) {
                                    BoxAlertDialog.getAlertDialog(activity, getString(R.string.buy_sell_success), getString(R.string.ok));
                                    buy_price.setText("");
                                    buy_amount.setText("");
                                    initData();
                                    // The login-display flag is written to UserHelper only on
                                    // success and only when the dialog passed true.
                                    if (isLoginDisplay) {
                                        UserHelper.getInstance().setLoginDisplay(true);
                                    }
                                } else {
                                    // A server message containing the buy_sell_msg_before text is
                                    // replaced by the local buy_sell_msg_before_tv text. Any other
                                    // message is shown unchanged.
                                    if (object.getString("msg").indexOf(getString(R.string.buy_sell_msg_before)) != -1) {
                                        BoxAlertDialog.getAlertDialog(activity, getString(R.string.buy_sell_msg_before_tv), getString(R.string.ok));
                                    } else {
                                        BoxAlertDialog.getAlertDialog(activity, object.getString("msg"), getString(R.string.ok));
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles every request and result code alike. It re-reads the login state and applies the
     * same layout switch as initCtrl, fetching balances when the user is now logged in.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (UserHelper.getInstance().getLogin().equals("1")) {
            initData();
            loggedLayout.setVisibility(View.VISIBLE);
            unLoggedLayout.setVisibility(View.GONE);
            commit.setVisibility(View.VISIBLE);
            commit.setClickable(true);
            buy_price.setFocusable(true);
            buy_amount.setFocusable(true);
            batchSwitchView.setVisibility(View.VISIBLE);

        } else {
            loggedLayout.setVisibility(View.GONE);
            unLoggedLayout.setVisibility(View.VISIBLE);
            commit.setVisibility(View.GONE);
            commit.setClickable(false);
            batchSwitchView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends two independent GETs whose callbacks may finish in either order. One fills the
     * available and frozen amounts in both forms, and the other sets userRate.
     */
    private void initData() {
        //发送网络请求，获取虚拟币可用资产、冻结资产
        String callUrl = "https://appapi.exchange.example/ajax/user/finance/";
        HttpUtil.AsyncGetRequest(activity, callUrl, new HttpCallBack() {
            @Override
            public void httpCallBack(String respose) {
                try {
                    JSONObject object = new JSONObject(respose);
                    String msg = object.get("msg").toString();
                    // msg must itself be JSON object text. Otherwise JSONException is thrown here
                    // and none of the balance views are updated.
                    JSONObject msgobj = new JSONObject(msg);
                    JSONObject data = object.getJSONObject("data");
                    // Keys are built from ename as given, for example ename followed by "_balance"
                    // and "_lock". A missing key throws JSONException and leaves every view
                    // unchanged.
                    String balancename = ename + "_balance";
                    String lockname = ename + "_lock";
                    String balance = data.getString(balancename);
                    String lock = data.getString(lockname);
                    // The display precision comes from getNumberWei(name), not from ename. Both
                    // forms get the same formatted texts, which the seek bar and the amount
                    // watcher later parse as numbers.
                    freezeAmount.setText(StringHelper.getPoint(lock, StringHelper.getNumberWei(name)));
                    freezeAmountBatch.setText(StringHelper.getPoint(lock, StringHelper.getNumberWei(name)));
                    availableAmount.setText(StringHelper.getPoint(balance, StringHelper.getNumberWei(name)));
                    maybe_coin.setText(StringHelper.getPoint(balance, StringHelper.getNumberWei(name)) + " " + ename.toUpperCase());
                    availableAmountBatch.setText(StringHelper.getPoint(balance, StringHelper.getNumberWei(name)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The coin code is lower-cased both in the path and as the key looked up inside "data".
        HttpUtil.AsyncGetRequest(activity, String.format("https://appapi.exchange.example/ajax/user/userrate/type/%s?fee_version=1.0", ename.toLowerCase()), new HttpCallBack() {
            @Override
            public void httpCallBack(String respose) {
                try {
                    JSONObject respObj = new JSONObject(respose);
                    // Any status other than 1 leaves userRate as it was. With status 1 and no
                    // entry for the coin, getJSONObject throws and the rate is not changed.
                    if (respObj.optInt("status") == 1) {
                        JSONObject jsonObject = respObj.optJSONObject("data");
                        jsonObject = jsonObject.getJSONObject(ename.toLowerCase());
                        Log.d("coinFee-", jsonObject.toString());
                        // Example: M "0.10" and T "0.20" give "M: 0.10% / T: 0.20" before
                        // StringHelper.subZeroAndDot. The dialogs then append one more "%".
                        String coinFee = "M: " + jsonObject.getString("M") + "% / T: " + jsonObject.getString("T");
                        Log.d("coinFee6-", coinFee);
                        userRate = StringHelper.subZeroAndDot(coinFee);
                        Log.d("coinFee4-", userRate);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the layout for the current login state, where "1" means logged in, and installs the
     * touch handlers that copy the best bid into a price field.
     */
    public void initCtrl() {
        if (UserHelper.getInstance().getLogin().equals("1")) {
            initData();
            loggedLayout.setVisibility(View.VISIBLE);
            unLoggedLayout.setVisibility(View.GONE);
            commit.setVisibility(View.VISIBLE);
            commit.setClickable(true);
            buy_price.setFocusable(true);
            buy_amount.setFocusable(true);
            batchSwitchView.setVisibility(View.VISIBLE);
        } else {
            loggedLayout.setVisibility(View.GONE);
            unLoggedLayout.setVisibility(View.VISIBLE);
            commit.setVisibility(View.GONE);
            commit.setClickable(false);
            batchSwitchView.setVisibility(View.GONE);
        }
        // Fires on every touch event, including down, move and up, and returns false so normal
        // click handling still runs. The copied text then passes through buy_price's watcher.
        value_bt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                buy_price.setText(value.getText().toString());
                return false;
            }
        });
        // The batch variant fills the low price and applies the focused border directly, because
        // setText does not change focus.
        value_bt_batch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                sell_low_price_batch.setText(valueBatch.getText().toString());
                sell_low_price_batch.setBackground(getResources().getDrawable(R.drawable.green_border_light));
                return false;
            }
        });
    }

    /**
     * The random t parameter makes every request URL different. The coin segment comes from name
     * through Constant.jpyName2eName, not from ename.
     */
    private String getcoinUrl() {
        String url = "https://appapi.exchange.example/ajax/coin//trades/type/" + Constant.jpyName2eName(name) + "?t=" + Math.random();
        return url;
    }

    /**
     * Only stores the value. It must be set before onActivityCreated and before the first
     * order-book poll.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Must be set before onActivityCreated, since initView reads it with no null check.
     */
    public void setEname(String ename) {
        this.ename = ename;
    }

    String textVaule;

    public void setValue(String vaule) {
        this.textVaule = vaule;
    }

    /**
     * Every resume posts a new chain to handler. onPause must therefore both clear
     * isRun and remove the pending callback, or two chains would overlap.
     */
    public void onResume() {
        // isRun is set before the first post so that tick is allowed to reschedule itself.
        isRun = true;
        if (runnable == null) runnable = new TradeRunnable();
        handler.post(runnable);
        super.onResume();
        // After a pause, restores the switch row to match the mode chosen earlier; it is hidden
        // when the batch form is showing.
        if (batchClick != 0) {
            batchSwitchView.setVisibility(batchView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        isRun = false;
        // Cancels only a tick that is still waiting. A tick already inside run sees isRun false
        // and stops there.
        if (handler != null && runnable != null) handler.removeCallbacks(runnable);
        super.onPause();
    }

    private void getData() {

    }


    /**
     * Each tick switches to the UI thread, sends the order-book GET, and, if isRun is still set,
     * posts itself again after REFRESHTIME.
     */
    class TradeRunnable implements Runnable {

        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both lists are cleared before parsing, so a response that fails to parse
                    // leaves them empty until the next tick.
                    HttpUtil.AsyncGetRequest(activity, getcoinUrl(), new HttpCallBack() {
                        @Override
                        public void httpCallBack(String respose) {
                            buyListll.removeAllViews();
                            sellListll.removeAllViews();
                            List<JSONArray> content = new ArrayList<JSONArray>();
                            try {
                                JSONObject object = new JSONObject(respose);
                                JSONArray array = object.getJSONArray("data");
                                // Only the first element of "data" is used. The first row of its
                                // "buy" array supplies the reference price shown in value and
                                // valueBatch, which the touch handlers copy into price fields.
                                JSONObject obj = new JSONObject(array.get(0).toString());//获取第一个元素
                                JSONArray buyArray = obj.getJSONArray("buy");
                                JSONArray totalBuyArray = buyArray.getJSONArray(0);
                                String highBuy = new BigDecimal(totalBuyArray.get(0).toString()).toString();
                                int buyWei = Integer.parseInt(StringHelper.getCoinDecimalCount(ename, "trade"));
                                value.setText(StringHelper.getPoint(highBuy, buyWei));
                                valueBatch.setText(StringHelper.getPoint(highBuy, buyWei));
                                int size = buyArray.length();
                                // Shows at most five rows, labelled from 1. Example: with three
                                // buy rows, indexes 0 to 2 are labelled buy1 to buy3, all in red.
                                for (int i = 1; i <= Math.min(5, size); i++) {
                                    JSONArray item = buyArray.getJSONArray(i - 1);
                                    View buyView = LayoutInflater.from(activity).inflate(R.layout.item_coin_trade_activity, null);
                                    final TextView buyPrice = (TextView) buyView.findViewById(R.id.trade_price_tv);
                                    TextView buyAmount = (TextView) buyView.findViewById(R.id.trade_amount_tv);
                                    TextView buyOrNot = (TextView) buyView.findViewById(R.id.trade_buy_or_sell);
                                    // Tapping a buy row's price copies it into the single form's
                                    // sell price field.
                                    buyPrice.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            buy_price.setText(buyPrice.getText().toString());
                                        }
                                    });
                                    String buyAmountStr = new BigDecimal(item.get(0).toString()).toString();
                                    String amountStr = new BigDecimal(item.get(1).toString()).toString();
                                    buyPrice.setText(StringHelper.getPoint(buyAmountStr, Integer.parseInt(StringHelper.getCoinDecimalCount(ename, "trade"))));
                                    buyAmount.setText(StringHelper.getPoint(amountStr, StringHelper.getNumberWei(name)));
                                    buyOrNot.setText(activity.getString(R.string.buy) + String.valueOf(i));
                                    buyOrNot.setTextColor(activity.getResources().getColor(R.color.red));
                                    buyPrice.setTextColor(activity.getResources().getColor(R.color.red));
                                    buyAmount.setTextColor(activity.getResources().getColor(R.color.red));
                                    buyListll.addView(buyView);
                                }
                                JSONArray sellArray = obj.getJSONArray("sell");

                                // getJSONArray(0) needs at least one sell row; otherwise
                                // JSONException ends parsing after the buy rows are drawn. The
                                // value itself is not used further.
                                JSONArray totalSellArray = sellArray.getJSONArray(0);
                                // Counts down, so rows are added from the fifth (or last) down to
                                // the first. Example: with seven rows, indexes 4 to 0 are added,
                                // labelled sell5 to sell1.
                                for (int i = Math.min(5, sellArray.length()); i > 0; i--) {
                                    View buyView = LayoutInflater.from(activity).inflate(R.layout.item_coin_trade_activity, null);
                                    JSONArray item = sellArray.getJSONArray(i - 1);
                                    final TextView buyPrice = (TextView) buyView.findViewById(R.id.trade_price_tv);
                                    TextView buyOrNot = (TextView) buyView.findViewById(R.id.trade_buy_or_sell);
                                    TextView buyAmount = (TextView) buyView.findViewById(R.id.trade_amount_tv);
                                    buyOrNot.setText(activity.getString(R.string.sell) + String.valueOf(i));
                                    String buyAmountStr = new BigDecimal(item.get(0).toString()).toString();
                                    String amountStr = new BigDecimal(item.get(1).toString()).toString();
                                    buyPrice.setText(StringHelper.getPoint(buyAmountStr, Integer.parseInt(StringHelper.getCoinDecimalCount(ename, "trade"))));
                                    buyAmount.setText(StringHelper.getPoint(amountStr, StringHelper.getNumberWei(name)));
                                    // A sell row's price also fills buy_price, the single form's
                                    // sell price field, just like a buy row.
                                    buyPrice.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            buy_price.setText(buyPrice.getText().toString());
                                        }
                                    });
                                    buyOrNot.setTextColor(activity.getResources().getColor(R.color.green_light));
                                    buyPrice.setTextColor(activity.getResources().getColor(R.color.green_light));
                                    buyAmount.setTextColor(activity.getResources().getColor(R.color.green_light));
                                    sellListll.addView(buyView);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The next tick is scheduled right after the request is sent, without waiting
                    // for the response, so ticks stay REFRESHTIME apart however slow the server
                    // is.
                    if (isRun) {
                        handler.postDelayed(runnable, REFRESHTIME);
                    }
                }
            });
        }
    }
}
