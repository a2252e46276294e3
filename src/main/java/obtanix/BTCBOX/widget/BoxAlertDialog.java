/*
 * Builds and shows the app's custom dialogs: one- and two-button alerts, a quick-charge
 * confirmation with a summary of amounts, a two-option chooser, prompts with confirm and defer
 * actions, and a day picker. Most factories create an AlertDialog, show it unless the activity is
 * finishing, then replace the window content with a layout resource and fill in its views. Button
 * taps either dismiss the dialog or forward the dialog and button to one of the callback
 * interfaces declared here, so the caller decides what happens next. Each dialog keeps its state
 * in local variables captured by its listeners. setGreenLink underlines, colours and makes
 * clickable one range of a message.
 */
package obtanix.BTCBOX.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.HangQingVersionTwoBean;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.adapter.HangQingRecycleTwoAdapter;
import obtanix.BTCBOX.utils.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 类名称：BoxAlertDialog<br/>
 * 功   能：自定义AlertDialog<br/>
 */
public class BoxAlertDialog {
    private  List<HangQingVersionTwoBean> hangQingBeanList = new ArrayList<>();
    private static RecyclerView mRecyclerView;
    private static HangQingRecycleTwoAdapter adapter;
    /**
     * Receives taps from two-button dialogs: setLeftOnClickListener is wired to the positive
     * button and setROnClickListener to the negative one. Both get the dialog and the pressed
     * view, and the dialogs that use this interface never dismiss themselves, so an implementation
     * must call dismiss on the dialog it receives.
     */
    public interface  DialogBothCallBack{
        void setLeftOnClickListener(Dialog view, View viewBtn);
        void setROnClickListener(Dialog view, View viewBtn);
    }
    /**
     * Used by the two-option chooser, one method per option view; each is invoked before the
     * chooser is dismissed.
     */
    public interface BothCallBack{
        void setXingJiOnClickListener();
        void setXingCeOnClickListener();
    }
    /**
     * Invoked from a dismiss listener in the single-button dialogs that take it, so it runs
     * however the dialog is closed, not only after the button tap.
     */
    public interface CallBack{
        void setOnClickListener();
    }

    /**
     * Called with an empty string by the defer views of the prompt dialogs.
     */
    public interface KycPopNextSayCallBack{
        void setOnClickListener(String str);
    }

    /**
     * The prompt dialogs pass an empty string here; showPickerDialog passes the chosen entry on OK
     * and an empty string on close.
     */
    public interface KycInfoCallBack{
        void setOnClickListener(String str);
    }

    public interface thisLoginNOAlertCallBack{
        void setOnClickListener(String str);
    }

    /**
     * Shows a confirmation whose title, message, notice, type, fee, value and sum views are filled
     * from the arguments. The returned dialog is not showing if the activity was already
     * finishing. message must not be null, because it is searched for a fixed phrase before the
     * buttons are wired.
     */
    public static AlertDialog getQuickChargeAlertDialog(final Activity activity, String title, String value, String fee, String sum, String noticeMsg, String type, String message, String positiveText, String negativeText
        , DialogBothCallBack callBack) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        // show() comes before setContentView because the AlertDialog installs its own layout the
        // first time it is shown, which would overwrite a layout set earlier. When the activity is
        // finishing, show is skipped, but the views below are still filled.
        if (!activity.isFinishing())
        {alertDialog.show();}
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.quick_charge_alert);
        TextView titleText = (TextView) window.findViewById(R.id.title);
        titleText.setText(title);
        TextView messageText = (TextView) window.findViewById(R.id.message);
        TextView qcharge_notice_msg = (TextView) window.findViewById(R.id.qcharge_notice_msg);
        qcharge_notice_msg.setText(noticeMsg);
        TextView qcharge_type = (TextView) window.findViewById(R.id.qcharge_type);
        qcharge_type.setText(type);
        TextView qcharge_fee = (TextView) window.findViewById(R.id.qcharge_fee);
        qcharge_fee.setText(fee);
        TextView qcharge_value = (TextView) window.findViewById(R.id.qcharge_value);
        qcharge_value.setText(value);
        TextView qcharge_sum = (TextView) window.findViewById(R.id.qcharge_sum);
        qcharge_sum.setText(sum);
        // The plain text is set first, and setGreenLink below replaces it with a spanned copy only
        // when the phrase is present.
        messageText.setText(message);
        if(message.contains("お問い合わせ窓口")){
            // Tapping the span sends an ACTION_VIEW intent for a fixed support page, which the
            // activity starts, usually in a browser.
            ClickableSpan clickable =  new ClickableSpan() {
                //点击事件function
                @Override
                public void onClick( View widget ) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://support.coinexchange.example/hc/ja/requests/new");
                    intent.setData(content_url);
                    activity.startActivity(intent);
                }
            };
            // indexOf cannot return -1 here because contains was checked just above. For example,
            // if the phrase begins at index 10, then with its 8 characters the span covers 10 to
            // 18, end exclusive.
            int start = message.indexOf("お問い合わせ窓口");//放入下划线位置
            int end = start + "お問い合わせ窓口".length();//放入下划线的长度
            setGreenLink(messageText, start, end, message, clickable, R.color.green, activity);
        }
        Button positive = (Button) window.findViewById(R.id.positiveButton);
        positive.setText(positiveText);
        Button negative = (Button) window.findViewById(R.id.negativeButton);
        negative.setText(negativeText);
        // The positive button goes to the left callback and the negative button to the right one.
        // The dialog stays open until the callback dismisses it.
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.setLeftOnClickListener(alertDialog, v);
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.setROnClickListener(alertDialog, v);
            }
        });
        // The same dialog object is captured by both listeners, so the caller and the callbacks
        // can all dismiss it.
        return  alertDialog;
    }

    //设置可点击部分的内容
    public static void setGreenLink(TextView textview, int start, int end, String showString, ClickableSpan clickableSpan, int color, Activity mContext) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(showString);
        //这里是设置点击事件部分的字段下划线
        spannableString.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from growing if text is later inserted at
        // either edge of the range.
        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(color)), start, end,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpan, so the
        // link would only be styled text.
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        textview.setText(spannableString);
    }


    /**
     * Single-button alert with a title that is returned to the caller. The negative button is
     * hidden, and the positive button only dismisses.
     */
    public static AlertDialog getAlertDialog(final Activity activity, String title, String message, String postiveButtonText) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        if (!activity.isFinishing())
        {alertDialog.show();}
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.repayalertdialog);
        TextView titleText = (TextView) window.findViewById(R.id.title);
        titleText.setText(title);
        TextView messageText = (TextView) window.findViewById(R.id.message);
        messageText.setText(message);
        Button positiveButton = (Button) window.findViewById(R.id.positiveButton);
        positiveButton.setText(postiveButtonText);
        Button negativeButton = (Button) window.findViewById(R.id.negativeButton);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss is skipped while the activity is finishing, so in that case the tap does
                // nothing.
                if (!activity.isFinishing())
                {alertDialog.dismiss();}
            }
        });
        return  alertDialog;
    }

    /**
     * Untitled single-button alert. A null activity makes the call do nothing, and there is no
     * return value, so the caller cannot reach the dialog.
     */
    public static void getEBSAlertDialog (final Activity activity, String message, String postiveButtonText) {
        if (activity != null) {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            if (!activity.isFinishing())
            {alertDialog.show();}
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.repayalertdialog);
            TextView titleText = (TextView) window.findViewById(R.id.title);
            titleText.setVisibility(View.GONE);
            TextView messageText = (TextView) window.findViewById(R.id.message);
            messageText.setText(message);
            Button positiveButton = (Button) window.findViewById(R.id.positiveButton);
            positiveButton.setText(postiveButtonText);
            Button negativeButton = (Button) window.findViewById(R.id.negativeButton);
            negativeButton.setVisibility(View.GONE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!activity.isFinishing())
                    {alertDialog.dismiss();}
                }
            });
        }
    }

    /**
     * The overloads are told apart only by parameter types. This one takes a message and one
     * button text, hides the title and dismisses on tap.
     */
    public static void getAlertDialog (final Activity activity, String message, String postiveButtonText) {
        if (activity != null) {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            if (!activity.isFinishing())
            {alertDialog.show();}
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.repayalertdialog);
            TextView titleText = (TextView) window.findViewById(R.id.title);
            titleText.setVisibility(View.GONE);
            TextView messageText = (TextView) window.findViewById(R.id.message);
            messageText.setText(message);
            Button positiveButton = (Button) window.findViewById(R.id.positiveButton);
            positiveButton.setText(postiveButtonText);
            Button negativeButton = (Button) window.findViewById(R.id.negativeButton);
            negativeButton.setVisibility(View.GONE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!activity.isFinishing())
                    {alertDialog.dismiss();}
                }
            });
        }
    }

    /**
     * Untitled two-button alert for plain text. As in the quick-charge dialog, taps are forwarded
     * and dismissing is left to the callback.
     */
    public static void getAlertDialog (final Activity activity, String message, String positiveText, String negativeText
            , DialogBothCallBack callBack) {
        if (activity != null) {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            if (!activity.isFinishing())
            {alertDialog.show();}
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.repayalertdialog);
            TextView titleText = (TextView) window.findViewById(R.id.title);
            titleText.setVisibility(View.GONE);
            TextView messageText = (TextView) window.findViewById(R.id.message);
            messageText.setText(message);
            Button positive = (Button) window.findViewById(R.id.positiveButton);
            positive.setText(positiveText);
            Button negative = (Button) window.findViewById(R.id.negativeButton);
            negative.setText(negativeText);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.setLeftOnClickListener(alertDialog, v);
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.setROnClickListener(alertDialog, v);
                }
            });
        }
    }

    /**
     * Same as the String overload, but setText receives the builder, so the caller's spans stay
     * styled. Calling getAlertDialog with a literal null message and these other arguments is
     * ambiguous between the two overloads and does not compile.
     */
    public static void getAlertDialog (final Activity activity, SpannableStringBuilder message, String positiveText, String negativeText
            , DialogBothCallBack callBack) {
        if (activity != null) {
            final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
            if (!activity.isFinishing())
            {alertDialog.show();}
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.repayalertdialog);
            TextView titleText = (TextView) window.findViewById(R.id.title);
            titleText.setVisibility(View.GONE);
            TextView messageText = (TextView) window.findViewById(R.id.message);
            messageText.setText(message);
            Button positive = (Button) window.findViewById(R.id.positiveButton);
            positive.setText(positiveText);
            Button negative = (Button) window.findViewById(R.id.negativeButton);
            negative.setText(negativeText);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.setLeftOnClickListener(alertDialog, v);
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack.setROnClickListener(alertDialog, v);
                }
            });
        }
    }

    /**
     * Single-button alert whose callback runs on dismissal. There is no null check on activity,
     * unlike the overloads above, so the activity and message must be non-null.
     */
    public static void getAlertDialog(final Activity activity, String message,String postiveButtonText, final CallBack callBack) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        if (!activity.isFinishing())
        {alertDialog.show();}
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.repayalertdialog);
        TextView titleText = (TextView) window.findViewById(R.id.title);
        titleText.setVisibility(View.GONE);
        TextView messageText = (TextView) window.findViewById(R.id.message);
        // Only a message containing this phrase is given the link. Any other message is shown as
        // plain text.
        if(message.contains("一括注文では、一度で複数の指値注文を出すことができます")){
            SpannableStringBuilder spannableString = new SpannableStringBuilder(message);
            //这里是设置点击事件部分的字段下划线
            spannableString.setSpan(new UnderlineSpan(), 59, 63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.green)), 59, 63,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan(){
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("https://support.coinexchange.example/hc/ja/articles/900002022466-%E4%B8%80%E6%8B%AC%E6%B3%A8%E6%96%87-%E5%A3%B2%E3%82%8A-%E3%81%94%E5%88%A9%E7%94%A8%E8%AA%AC%E6%98%8E");
                    intent.setData(content_url);
                    activity.startActivity(intent);
                }
            }, 59, 63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            messageText.setText(spannableString);
        }else{
            messageText.setText(message);
        }

        Button positiveButton = (Button) window.findViewById(R.id.positiveButton);
        positiveButton.setText(postiveButtonText);
        Button negativeButton = (Button) window.findViewById(R.id.negativeButton);
        negativeButton.setVisibility(View.GONE);
        // The button only dismisses. The callback is not called here but from the dismiss listener
        // below, so it also fires when the dialog is cancelled with back or an outside touch.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.isFinishing())
                {alertDialog.dismiss();}
            }
        });
        // Registered after show(), but every later dismissal still triggers it, including the one
        // from the button above.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callBack.setOnClickListener();
            }
        });
    }


    /**
     * Same as the callback overload of getAlertDialog, except the linked page depends on buySell.
     */
    public static void getAlertDialogBuySell(final Activity activity,final String buySell,String message,String postiveButtonText, final CallBack callBack) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        if (!activity.isFinishing())
        {alertDialog.show();}
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.repayalertdialog);
        TextView titleText = (TextView) window.findViewById(R.id.title);
        titleText.setVisibility(View.GONE);
        TextView messageText = (TextView) window.findViewById(R.id.message);
        if(message.contains("一括注文では、一度で複数の指値注文を出すことができます")){
            SpannableStringBuilder spannableString = new SpannableStringBuilder(message);
            //这里是设置点击事件部分的字段下划线
            spannableString.setSpan(new UnderlineSpan(), 59, 63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.green)), 59, 63,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ClickableSpan(){
                @Override
                public void onClick(View widget) {
                    String url = "";
                    // Only the exact string buy selects the first page. Every other value,
                    // including null because equals on a literal handles a null argument, selects
                    // the second.
                    if("buy".equals(buySell)){
                        url = "https://support.coinexchange.example/hc/ja/articles/900002016786-%E4%B8%80%E6%8B%AC%E6%B3%A8%E6%96%87-%E8%B2%B7%E3%81%84-%E3%81%94%E5%88%A9%E7%94%A8%E8%AA%AC%E6%98%8E";
                    }else{
                        url = "https://support.coinexchange.example/hc/ja/articles/900002022466-%E4%B8%80%E6%8B%AC%E6%B3%A8%E6%96%87-%E5%A3%B2%E3%82%8A-%E3%81%94%E5%88%A9%E7%94%A8%E8%AA%AC%E6%98%8E";
                    }
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    activity.startActivity(intent);
                }
            }, 59, 63, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageText.setMovementMethod(LinkMovementMethod.getInstance());
            messageText.setText(spannableString);
        }else{
            messageText.setText(message);
        }

        Button positiveButton = (Button) window.findViewById(R.id.positiveButton);
        positiveButton.setText(postiveButtonText);
        Button negativeButton = (Button) window.findViewById(R.id.negativeButton);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!activity.isFinishing())
                {alertDialog.dismiss();}
            }
        });
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callBack.setOnClickListener();
            }
        });
    }

    //认证页面
    public static void getAlertDialog( final Activity activity, final BothCallBack callBack){
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        if (!activity.isFinishing())
        {alertDialog.show();}
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.renzheng_popup);
        final TextView xiangji_renzheng = (TextView) window.findViewById(R.id.xiangji);
        final TextView xiangce_renzheng = (TextView) window.findViewById(R.id.xiangce);
        TextView qu_xiao = (TextView) window.findViewById(R.id.cancle);
        qu_xiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        xiangji_renzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs first, so it can start work from this activity before the
                // dismiss, which is skipped if the activity is finishing.
                callBack.setXingJiOnClickListener();
                if (!activity.isFinishing())
                {alertDialog.dismiss();}
            }
        });
        xiangce_renzheng.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.setXingCeOnClickListener();
                if (!activity.isFinishing())
                {alertDialog.dismiss();}
            }
        });
    }

    /**
     * Prompt dialog chosen by type: 1 shows one layout with a single confirm view, and 2 shows
     * another with confirm, defer and a radio image. For any other type no layout or listener is
     * set. setCancelable(false) means back and outside touches do not close it, so only the views'
     * own listeners can.
     */
    public static void getKycInfoDialog( final Activity activity, int type, final KycPopNextSayCallBack nextsayCallBack, final KycInfoCallBack callBack, final thisLoginNOAlertCallBack noAlertCallBack){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        if (!activity.isFinishing())
        {alertDialog.show();}
        Window window = alertDialog.getWindow();
       // Type 1 uses only callBack; nextsayCallBack and noAlertCallBack are not touched on this
       // path.
       if(type==1){
           window.setContentView(R.layout.dialog_kyc_romename);
           TextView confirmText = window.findViewById(R.id.confirm);
           confirmText.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // Each listener dismisses before calling back, so the callback sees the dialog
                   // already closing.
                   alertDialog.dismiss();
                   callBack.setOnClickListener("");

               }
           });

       }else if(type==2) {

           // Type 2 wires confirm to callBack, defer to nextsayCallBack and the radio image to
           // noAlertCallBack.
           window.setContentView(R.layout.dialog_kyc_supplement);
           TextView nextSay = window.findViewById(R.id.nextsay);
           TextView confirmText = window.findViewById(R.id.confirm);

           // A one-element array lets the anonymous listener change a value captured from this
           // final local. It starts false for every new dialog.
           final boolean[] radioTag = {false};
           final ImageButton radioButton = window.findViewById(R.id.radio);

           confirmText.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   alertDialog.dismiss();
                   callBack.setOnClickListener("");

               }
           });
           nextSay.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   alertDialog.dismiss();
                   nextsayCallBack.setOnClickListener("");
               }
           });

           radioButton.setOnClickListener(new View.OnClickListener() {

               @Override
               public void onClick(View v) {
                   alertDialog.dismiss();
                   // Flips the flag: the first tap turns false into true, so the radio drawable is
                   // set, and a second tap would set radio_white.
                   if(!radioTag[0]){
                       radioTag[0] = true;
                   }else{
                       radioTag[0] = false;
                   }

                   radioButton.setImageResource(radioTag[0]?R.drawable.radio:R.drawable.radio_white);

                   noAlertCallBack.setOnClickListener("");
               }
           });
       }


    }

    /**
     * Not cancelable, with the same confirm and defer behaviour as type 2 of getKycInfoDialog,
     * plus a list view given a layout manager and a new adapter.
     */
    public static void intoCoinApplyDialog( final Activity activity, int type, final KycPopNextSayCallBack nextsayCallBack, final KycInfoCallBack callBack, final thisLoginNOAlertCallBack noAlertCallBack){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        if (!activity.isFinishing())
        {alertDialog.show();}
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_into_coin_apply);
        TextView nextSay = window.findViewById(R.id.nextsay);
        TextView confirmText = window.findViewById(R.id.confirm);
        // The list and adapter are local to this call and belong only to this dialog.
        RecyclerView mRecyclerView = window.findViewById(R.id.fragment_hangqing_lv);
        // A RecyclerView lays out nothing until it has a layout manager, so this is set before the
        // adapter.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        HangQingRecycleTwoAdapter adapter = new HangQingRecycleTwoAdapter(activity);
        mRecyclerView.setAdapter(adapter);
        final boolean[] radioTag = {false};
        final ImageButton radioButton = window.findViewById(R.id.radio);

        // Confirm dismisses and then calls callBack with an empty string.
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                callBack.setOnClickListener("");

            }
        });
        nextSay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                nextsayCallBack.setOnClickListener("");
            }
        });



    }

    //日期选择
    public static void showPickerDialog(Context mContext,final KycInfoCallBack callBack) {
        final Dialog mDialog = new Dialog(mContext, R.style.dialog_fullscreen);
        mDialog.setContentView(R.layout.repayment_day_dialog_layout);
        // An outside touch dismisses without calling callBack, so the caller is not told about
        // that way of closing.
        mDialog.setCanceledOnTouchOutside(true);
        TextView closeBtn = mDialog.findViewById(R.id.closeBtn);
        TextView okBtn = mDialog.findViewById(R.id.okBtn);
        PickerView minutePv = mDialog.findViewById(R.id.minute_pv);

        List<String> minuteList = new ArrayList<>();
        // The loop runs for i from 1 to 28, so the list always has 28 entries, and picker index 0
        // maps to the first one.
        for (int i = 1; i < 29; i++) {
            minuteList.add(String.format("yue1",i));
        }
        minutePv.setData(minuteList);
        // The array lets the select listener store the latest index. It starts at 0, so OK without
        // any selection returns the first entry.
        final int[] date = new int[1];
        minutePv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(int index) {
                Log.d("dddd", "11111");
                date[0] = index;
            }
        });


        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                callBack.setOnClickListener("");
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mDialog.dismiss();
                // Looks up the stored index in the captured list. get throws if the index is
                // outside 0 to 27.
                callBack.setOnClickListener(minuteList.get(date[0]));

            }
        });

        // show() is called last, after the content and listeners are set. Plain Dialog, unlike
        // AlertDialog, does not replace content set before it is shown.
        mDialog.show();
    }
    /**
     * Instance method that formats d when it is below 29 and 1 otherwise. For example, 15 is
     * formatted with 15 and 31 with 1. Zero and negative values pass through unchanged.
     */
    public String getDate(int d){
        String  toDay = "";
        int dd=d;
        if(dd<29){
            toDay =String.format("yue",dd);
        }else{
            toDay =String.format("yue",1);
        }

        return toDay;
    }

    /**
     * Returns today's day of month, 1 to 31, from a Calendar for the current time in the default
     * time zone.
     */
    private int getToDay(){
        Calendar cal=Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_MONTH);
    }

}
