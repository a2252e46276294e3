/*
 * Base screen for the app's activities, handling the title bar, back button, right-hand option
 * icon or text, a loading dialog, and hiding the keyboard. onCreate adds the activity to the
 * application's activity list and onDestroy removes it. The bar helpers find their views by id, so
 * they must run after a layout with those ids is set. On every touch-down, dispatchTouchEvent
 * checks whether the press falls outside the focused EditText and, if so, hides the keyboard.
 * coinDecimalInfo fetches coin precision data and stores the raw response in private preferences.
 */
package obtanix.BTCBOX.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.CallSuper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.CoinBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.UserHelper;
import obtanix.BTCBOX.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends FragmentActivity {

  private static final String TAG = "BaseActivity";

  /**
   * Codes passed to setOption(Integer) to pick which control the bar's right side shows.
   */
  static final Integer MENU = 0;
  static final Integer SELECTCOIN = 1;
  static final Integer OPTION = 2;
  static final Integer HANGQING = 3;
  static final Integer INIVISIBLE = 10;

  /**
   * Static, so one map is shared by every activity instance; setCoinMap replaces it for all of
   * them.
   */
  public static Map<String, String> coinMap = new HashMap<String, String>();
  private ArrayList<CoinBean> coinBeans;
  private LoadingDialog pd;
  private View back;
  ImageView option_iv;
  protected TextView option_tv;

  /**
   * The dialog is created here, but the show and dismiss helpers still recreate it when it is
   * null.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    pd = new LoadingDialog(this, R.style.Custom_Progress);
    //记录已打开的Activity
    BoxApplication.myApp.mActivitys.add(BaseActivity.this);
  }

  public void setBarTitle(int resid) {
    TextView tv = (TextView) findViewById(R.id.actionbar_title);
    tv.setText(resid);
  }

  public void setBarTitle(String res) {
    TextView tv = (TextView) findViewById(R.id.actionbar_title);
    tv.setTextColor(Color.WHITE);
    tv.setText(res);
  }

  /**
   * Marks the result as cancelled before any click, so a caller waiting on a result gets
   * RESULT_CANCELED when back is used.
   */
  public void setBackVisible(Activity activity) {
    if (back == null) {
      back = findViewById(R.id.back);
    }
    back.setVisibility(View.VISIBLE);
    setResult(Activity.RESULT_CANCELED);
    back.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        new OnBackClickedListener().onClick(v);
      }
    });
  }

  public void setBackVisible() {
    if (back == null) {
      back = findViewById(R.id.back);
    }
    back.setVisibility(View.VISIBLE);
    back.setOnClickListener(new OnBackClickedListener());
  }

  public void setBackHide() {
    if (back == null) {
      back = findViewById(R.id.back);
    }
    back.setVisibility(View.INVISIBLE);
  }

  /**
   * 币种精度
   */
  public void coinDecimalInfo() {
    // Stores the whole response string under the key "COIN_DECIMAL_info"; commit writes it
    // synchronously.
    HttpUtil.AsyncGetRequest(BaseActivity.this, "https://appapi.trade.example/ajax/coin/coininfo", true, new HttpCallBack() {
      @Override public void httpCallBack(String SendGet) {
        Log.d("coin_show_switch_re----", SendGet);
        SharedPreferences share = getSharedPreferences("COIN_DECIMAL_info", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("COIN_DECIMAL_info", SendGet);
        editor.commit();
      }
    });
  }

  /**
   * 显示btn_right
   */
  public void setOption(String text) {

    if (option_iv == null) {
      option_iv = (ImageView) findViewById(R.id.option_iv);
    }
    if (option_tv == null) {
      option_tv = (TextView) findViewById(R.id.option_tv);
    }

    option_tv.setVisibility(View.VISIBLE);
    option_iv.setVisibility(View.GONE);
    option_tv.setText(text);
  }

  /**
   * Hides both controls first, then applies each matching branch. For INIVISIBLE the icon is made
   * visible at first and then hidden again by the last branch, so both end up gone.
   */
  public void setOption(Integer option) {

    if (option_iv == null) {
      option_iv = (ImageView) findViewById(R.id.option_iv);
    }
    if (option_tv == null) {
      option_tv = (TextView) findViewById(R.id.option_tv);
    }

    option_tv.setVisibility(View.GONE);
    option_iv.setVisibility(View.GONE);

    if (option.equals(MENU) || option == INIVISIBLE) {
      option_iv.setVisibility(View.VISIBLE);
    }

    if (option.equals(HANGQING)) {
      option_tv.setVisibility(View.GONE);
      option_iv.setVisibility(View.VISIBLE);
      option_iv.setImageResource(R.mipmap.lingdang);

    }
    if (option.equals(SELECTCOIN)) {
      option_iv.setVisibility(View.GONE);
      option_tv.setText(getString(R.string.back));
      option_tv.setTextColor(getResources().getColor(android.R.color.white));
      option_tv.setVisibility(View.VISIBLE);
    }

    if (option.equals(OPTION)) {
      // An auth status of "2" gets the plain settings icon and any other value gets the red one;
      // getAuthStatus must not be null.
      if (UserHelper.getInstance().getAuthStatus().equals("2")) {
        option_iv.setImageResource(R.drawable.control_set);
      } else {
        option_iv.setImageResource(R.drawable.control_set_red);
      }
      option_iv.setVisibility(View.VISIBLE);

    }
    if (option.equals(INIVISIBLE)) {
      option_tv.setVisibility(View.GONE);
      option_iv.setVisibility(View.GONE);
    }
  }

  /**
   * Looks the views up fresh and starts a new instance of the given activity's class from either
   * control.
   */
  protected void onOptionItem(final Activity activity) {
    TextView option_tv = (TextView) findViewById(R.id.option_tv);
    ImageView option_iv = (ImageView) findViewById(R.id.option_iv);
    option_tv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(new Intent(BaseActivity.this, activity.getClass()));
      }
    });
    option_iv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(new Intent(BaseActivity.this, activity.getClass()));
      }
    });
  }

  /**
   * Uses the option_tv field, so setOption must have run first, or this throws
   * NullPointerException.
   */
  protected void onOptionTextItem(final Activity activity) {
    option_tv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(new Intent(BaseActivity.this, activity.getClass()));
      }
    });

  }

  protected void onOptionTextItem(final Intent intent) {
    option_tv.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        startActivity(intent);
      }
    });

  }

  public Map<String, String> getCoinMap() {
    return coinMap;
  }

  public void setCoinMap(Map<String, String> coinMap) {
    BaseActivity.coinMap = coinMap;
  }

  public void setAllcoinList(ArrayList<CoinBean> coinBeans) {
    this.coinBeans = coinBeans;
  }

  public ArrayList<CoinBean> getCoinBeans() {
    return coinBeans;
  }

  /**
   * Shows only if the activity is not finishing and the dialog is not already up, so repeated
   * calls never stack dialogs.
   */
  public void progressDialogShow(String message) {
    if (pd == null) {
      pd = new LoadingDialog(this, R.style.Custom_Progress);
    }
    pd.setMessage(message);
    if (!isFinishing() && !pd.isShowing()) {
      pd.show();
    }
  }

  public void progressDialogShow() {
    if (pd == null) {
      pd = new LoadingDialog(this, R.style.Custom_Progress);
    }
    if (!isFinishing() && !pd.isShowing()) {
      pd.show();
    }
  }

  /**
   * Skips the dismiss while finishing; a dialog that is not showing is dismissed with no effect.
   */
  public void progressDialogDismiss() {
    if (pd == null) {
      pd = new LoadingDialog(this, R.style.Custom_Progress);
    }
    if (!isFinishing()) {
      pd.dismiss();
    }
  }

  public ProgressDialog getProgressDialog() {
    if (pd == null) {
      pd = new LoadingDialog(this, R.style.Custom_Progress);
    }
    return pd;
  }

  /**
   * Hides the keyboard before leaving; onBackPressed is followed by finish so the screen closes
   * even when onBackPressed is overridden not to.
   */
  private class OnBackClickedListener implements View.OnClickListener {

    @Override public void onClick(View v) {
      if (BaseActivity.this.getCurrentFocus() != null) {
        ((InputMethodManager) BaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
            BaseActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }
      onBackPressed();
      finish();
    }

  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override protected void onDestroy() {

    BoxApplication.myApp.mActivitys.remove(this);
    super.onDestroy();
  }

  /**
   * Runs only on ACTION_DOWN, before normal dispatch, and always passes the event on.
   */
  @Override @CallSuper public boolean dispatchTouchEvent(MotionEvent ev) {
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      View v = getCurrentFocus();
      if (isShouldHideKeyBord(v, ev)) {

        hideSoftInput(v.getWindowToken());
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
   */
  protected boolean isShouldHideKeyBord(View v, MotionEvent event) {
    if (v != null && (v instanceof EditText)) {
      int[] l = { 0, 0 };
      v.getLocationInWindow(l);
      int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
      if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
        return false;
      } else {
        return true;
      }
    }
    return false;
  }

  /**
   * 隐藏键盘
   */
  private void hideSoftInput(IBinder token) {
    if (token != null) {
      InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
      im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }
}
