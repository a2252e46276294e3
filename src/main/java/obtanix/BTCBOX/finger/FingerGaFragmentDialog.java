/*
 * Shows a dialog that collects either a typed authenticator code or an image captcha answer,
 * chosen by the type argument that newInstance stores and onCreate reads back. onCreateView shows
 * the matching input and image, and the commit button checks the trimmed text before handing it to
 * the CodeCallBack set through setCallBack. For the authenticator type, onResume also shows a hint
 * a limited number of times. After the dialog has been paused at least once, onResume also submits
 * a new six-digit code found on the clipboard, using pauseTime and lastClipText to carry state
 * between onPause and onResume.
 */
package obtanix.BTCBOX.finger;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.utils.ImageLoadUtils;
import obtanix.BTCBOX.utils.ShareUtil;
import obtanix.BTCBOX.utils.ToastUtil;
import obtanix.BTCBOX.widget.BoxAlertDialog;

public class FingerGaFragmentDialog extends DialogFragment {
    private static final String ARG_PARAM1 = "type";
    public static final String TYPE_GA = "ga";
    public static final String TYPE_IMAGE = "image";
    private String type;
    private InputMethodManager mInputMethodManager;
    private EditText fingerGaInput;
    private MyCodeInputView fingerImageInput;
    private Button commit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps type, pauseTime and lastClipText across configuration changes,
        // so the clipboard baseline is not recorded again after a rotation.
        setRetainInstance(true);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
        if (getArguments() != null) {
            type = getArguments().getString(ARG_PARAM1);
        }

    }

    private ImageView fingerImageIv;
    private CodeCallBack mCodeCallBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        getDialog().setTitle(getString(R.string.finger_ga_title));
        View view = inflater.inflate(R.layout.item_finger_ga, container, false);
        fingerImageIv = (ImageView) view.findViewById(R.id.finger_image_iv);
        commit = (Button) view.findViewById(R.id.finger_ga_commit);
        fingerGaInput = (EditText) view.findViewById(R.id.finger_ga_input);
        fingerImageInput = (MyCodeInputView) view.findViewById(R.id.finger_image_input);
        mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any type other than TYPE_GA, including null, takes the image captcha branch here.
        if (TYPE_GA.equals(type)) {
            fingerGaInput.setVisibility(View.VISIBLE);
            fingerImageInput.setVisibility(View.GONE);
            fingerImageIv.setVisibility(View.GONE);
            inputFocus(fingerGaInput);
        } else {
            fingerGaInput.setVisibility(View.GONE);
            fingerImageInput.setVisibility(View.VISIBLE);
            fingerImageIv.setVisibility(View.VISIBLE);
            // Loads the captcha picture; tapping the image reloads it through the listener set in
            // initListener.
            ImageLoadUtils.showImageCode(getContext(), fingerImageIv);
            inputFocus(fingerImageInput);
        }
        initListener();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
        }
        return view;
    }

    /**
     * Focuses the field now but asks for the soft keyboard 500 ms later on the view's message
     * queue, so the request comes after the dialog view has been shown.
     */
    private void inputFocus(EditText input) {
        input.requestFocus();
        input.postDelayed(new ShowKeyboardRunnable(input), 500L);
    }

    /**
     * Uses the InputMethodManager fetched in onCreateView, so it only works once that method has
     * run.
     */
    private class ShowKeyboardRunnable implements Runnable {
        private final EditText mEditText;

        public ShowKeyboardRunnable(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void run() {
            mInputMethodManager.showSoftInput(mEditText, 0);
        }
    }

    private void initListener() {
        fingerImageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageLoadUtils.showImageCode(getContext(), fingerImageIv);
            }
        });
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the two known types submit; any other type makes the click do nothing.
                // Input that is empty after trim, such as "   ", shows a toast instead of calling
                // onCommit.
                switch (type) {
                    case TYPE_GA:
                        String content = fingerGaInput.getText().toString().trim();
                        if (TextUtils.isEmpty(content)) {
                            ToastUtil.updateUI(getActivity(), getString(R.string.finger_ga_ga_content));
                        } else {
                            onCommit(TYPE_GA, content);
                        }
                        break;
                    case TYPE_IMAGE:
                        String image = fingerImageInput.getText().toString().trim();
                        if (TextUtils.isEmpty(image)) {
                            ToastUtil.updateUI(getActivity(), getString(R.string.finger_ga_image_content));
                        } else {
                            onCommit(TYPE_IMAGE, image);
                        }
                        break;

                }
            }
        });
    }

    public void changImageCode() {
        ImageLoadUtils.showImageCode(getContext(), fingerImageIv);
    }

    String lastClipText = "";
    int pauseTime = 0;

    @Override
    public void onResume() {
        super.onResume();
        if (type.equals(TYPE_GA)) {
            // Show the clipboard hint until it has been shown three times
            String hasUseGaHelper = ShareUtil.getString("hasUseGaHelper");
            // The counter is stored as a string. An empty or non-numeric value becomes "1",
            // otherwise it is parsed and incremented. For example "2" becomes 1 + 2 = 3 before the
            // string concatenation, giving "3", after which the hint stops appearing.
            if (!hasUseGaHelper.equals("3")) {
                BoxAlertDialog.getAlertDialog(getActivity(), getString(R.string.box_alert_tilte), getString(R.string.finger_ga_ga_copy), getString(R.string.box_alert_positive_name));
                if (!TextUtils.isEmpty(hasUseGaHelper) && TextUtils.isDigitsOnly(hasUseGaHelper)) {
                    String s1 = 1 + Integer.parseInt(hasUseGaHelper) + "";
                    ShareUtil.putString("hasUseGaHelper", s1);
                } else {
                    ShareUtil.putString("hasUseGaHelper", "1");
                }
            }
        }
        try {
            if (type.equals(TYPE_GA)) {
                // Auto-submit a new 6-digit code copied to the clipboard while the dialog was paused
                ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboardManager != null) {
                    ClipData clipData = clipboardManager.getPrimaryClip();
                    int count = 0;
                    if (clipData != null) {
                        count = clipData.getItemCount();
                    }
                    if (count > 0) {
                        // Reads the last item of the primary clip; an item without text makes
                        // toString throw, and the catch below swallows it.
                        CharSequence charSequence = clipData.getItemAt(count - 1).getText();
                        String text = charSequence.toString();
                        if (!TextUtils.isEmpty(text) && text.length() == 6 && TextUtils.isDigitsOnly(text)) {
                            // On the first resume, with pauseTime at 0, the clipboard value is
                            // only recorded as the baseline, so a code copied before the dialog
                            // opened is not submitted. On later resumes, a six-digit value that
                            // differs from that baseline is filled in and committed.
                            if (pauseTime > 0) {
                                if (!text.equals(lastClipText)) {
                                    fingerGaInput.setText(text);
                                    onCommit(TYPE_GA, text);
                                }
                            } else {
                                lastClipText = text;
                            }
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // onResume treats any count above zero as a return to the dialog.
        pauseTime++;
        super.onPause();
    }

    /**
     * Puts the type in the arguments bundle, which the framework keeps when it recreates the
     * fragment and onCreate reads back.
     */
    public static FingerGaFragmentDialog newInstance(String type) {
        FingerGaFragmentDialog fragment = new FingerGaFragmentDialog();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, type);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCallBack(CodeCallBack mCodeCallBack) {
        this.mCodeCallBack = mCodeCallBack;
    }

    /**
     * Does nothing when no callback is set, so a commit made before setCallBack is dropped.
     */
    public void onCommit(String type, String content) {
        if (mCodeCallBack != null) {
            mCodeCallBack.onCommit(type, content);
        }
    }

    /**
     * type is TYPE_GA or TYPE_IMAGE; content is the trimmed input or the clipboard code.
     */
    public interface CodeCallBack {
        public void onCommit(String type, String content);
    }
}
