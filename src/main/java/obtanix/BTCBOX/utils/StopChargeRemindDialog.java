/*
 * A non-cancelable DialogFragment with a checkbox and two buttons whose clicks go to a
 * DialogListener. onCreateView strips the title and clears the window background. onViewCreated
 * wires the views, and onStart widens the window. The fragment never dismisses itself on a click,
 * so the listener decides whether and when it closes.
 */
package obtanix.BTCBOX.utils;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import obtanix.BTCBOX.R;

/**
 * 入金停止のお知らせ。确认按钮回调 onConfirm(勾选"今後表示しない"与否)，关闭图标回调 onCancel。
 */
public class StopChargeRemindDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Looked up in onViewCreated; read only when the confirm button is tapped.
     */
    CheckBox checked;

    /**
     * Must be set before a button can be tapped, since onClick calls it without a null check.
     */
    private DialogListener dialogListener;

    public interface DialogListener {
        void onConfirm(DialogFragment dialog, boolean isClose);
        void onCancel(DialogFragment dialog);
    }

    public void setDialogListener(DialogListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither the back key nor a touch outside closes the dialog, so the two buttons are the
        // only way out.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // onCreateView runs before the dialog's content view is set, which is the last point where
        // a window feature can still be requested.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clearing the window background leaves only the inflated layout's own background visible
        // around the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return inflater.inflate(R.layout.stop_charge_remind_dialog, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The dialog window exists by onStart, so the size can be set here. The width is 91.5%
            // of the screen, truncated: on a 1080 px wide screen, 1080 × 0.915 = 988.2, which
            // becomes 988 px. The height follows the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.915), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        checked = (CheckBox) view.findViewById(R.id.checkbox);
        view.findViewById(R.id.positiveButton).setOnClickListener(this);
        view.findViewById(R.id.cancle).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.positiveButton:
                // The checkbox state goes out as isClose; the dialog stays shown until the
                // listener acts.
                dialogListener.onConfirm(this, checked.isChecked());
                break;
            case R.id.cancle:
                dialogListener.onCancel(this);
                break;
            default:
                break;
        }
    }
}
