/*
 * Shows a titled dialog whose scanning follows the fragment lifecycle: onResume asks the helper to
 * authenticate and onPause stops it, so scanning pauses while the dialog is hidden and restarts
 * when it returns. The host creates the dialog with newInstance and sets the helper before showing
 * it. The host then sends outcome text back through setSuccessMessage or setErrorMessage.
 */
package obtanix.BTCBOX.finger;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import obtanix.BTCBOX.R;

/**
 * 指纹识别对话框。type 为 "login"、"open" 或 "close"，决定标题。
 * 显示时开始监听指纹，隐藏时停止监听；结果由 FingerHelperInter 的回调处理。
 */
public class FingerFragmentDialog extends DialogFragment {
    private static final String ARG_TYPE = "type";
    private String type;
    private FingerHelperInter mFingerHelper;
    private TextView mMessageTv;

    /**
     * The type is stored in the arguments, so it is restored when the fragment is recreated; the
     * helper from setFingerHelper is held only in a field.
     */
    public static FingerFragmentDialog newInstance(String type) {
        FingerFragmentDialog fragment = new FingerFragmentDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public void setFingerHelper(FingerHelperInter fingerHelper) {
        mFingerHelper = fingerHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
        if (getArguments() != null) {
            type = getArguments().getString(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any type other than "open" or "close", null included, gets the login title.
        if ("open".equals(type)) {
            getDialog().setTitle(getString(R.string.finger_dialog_open_title));
        } else if ("close".equals(type)) {
            getDialog().setTitle(getString(R.string.finger_dialog_close_title));
        } else {
            getDialog().setTitle(getString(R.string.finger_dialog_login_title));
        }
        View view = inflater.inflate(R.layout.fragment_finger_dialog, container, false);
        mMessageTv = (TextView) view.findViewById(R.id.finger_dialog_message);
        view.findViewById(R.id.finger_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a helper the dialog still shows, but nothing is scanned.
        if (mFingerHelper != null) {
            mFingerHelper.authenticate();
        }
    }

    @Override
    public void onPause() {
        if (mFingerHelper != null) {
            // Stopped before super.onPause, pairing with the authenticate call in onResume.
            mFingerHelper.stopListening();
        }
        super.onPause();
    }

    public void setSuccessMessage(String message) {
        // mMessageTv is null until onCreateView runs, and getResources needs the fragment to be
        // attached, so results that arrive after dismissal are dropped silently.
        if (mMessageTv != null && isAdded()) {
            mMessageTv.setTextColor(getResources().getColor(R.color.green));
            mMessageTv.setText(message);
        }
    }

    public void setErrorMessage(CharSequence message) {
        if (mMessageTv != null && isAdded()) {
            mMessageTv.setTextColor(getResources().getColor(R.color.red));
            mMessageTv.setText(message);
        }
    }
}
