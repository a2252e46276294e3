/*
 * Builds and switches a verification area inside a caller-supplied container: type "2" shows an
 * image-code input with a captcha image, and type "1" shows a gg_verity panel driven by
 * GTVerityUtil2. Callers call prepare with the container, then onResume, which registers a
 * listener that falls back to type "2" on error and builds the view when needed. getResult returns
 * the typed code or the GTVerityUtil2 result string, depending on type. clearQuote releases the
 * activity and views and cancels the helper; methods that check activity then return early.
 */
package obtanix.BTCBOX.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.widget.EditTextWithDel;

public class MixVerityViewUtil {

    private Activity activity;
    private EditTextWithDel etw_image;
    private View tv_changeToImage;
    private View tv_changeToGeeTest;
    private View code_image_ll;
    private View gg_verity;
    private ImageView verification_code_image;
    /**
     * "2" selects the image-code panel and "1" the gg_verity panel; starts at "2".
     */
    private String type = "2";
    private GTVerityUtil2 gtVerityUtil2;
    private VerityListener verityListener;
    private ViewGroup vg_verify;

    /**
     * The fallback listener is created here but only registered with the helper in onResume.
     */
    public MixVerityViewUtil(Activity activity) {
        this.activity = activity;
        gtVerityUtil2 = GTVerityUtil2.getInstance();
        verityListener = new VerityListener() {
            @Override
            public void onGeeTestApi1Error() {
                changeViewByType("2");
            }
        };
    }

    /**
     * Must run before any replaceNewView call, since that method reads vg_verify without a null
     * check.
     */
    public void prepare(ViewGroup vg_verify) {
        gtVerityUtil2.reset(activity);
        this.vg_verify = vg_verify;
    }

    public void replaceNewView(boolean forceReplace) {
        replaceNewView(type, forceReplace);
    }

    public void onResume() {
        gtVerityUtil2.setVerityListener(verityListener);
        replaceNewView(false);
    }

    /**
     * Rebuilds when forced, when the container is empty, or when the helper's gt3GeetestUtils is
     * null; the helper is reset after the new view is attached.
     */
    public void replaceNewView(String type, boolean forceReplace) {
        if (activity == null || activity.isFinishing()) return;

        boolean shouldReplaceNew = forceReplace;
        if (!shouldReplaceNew) {
            shouldReplaceNew = vg_verify.getChildCount() == 0 ||
                    gtVerityUtil2.gt3GeetestUtils == null;
        }

        if (shouldReplaceNew) {
            View verityView = generateNewView(type);
            vg_verify.removeAllViews();
            vg_verify.addView(verityView);
            gtVerityUtil2.reset(activity);
        }

    }

    /**
     * Each call re-points every view field at a fresh inflation, and both switch links start
     * hidden.
     */
    private View generateNewView(String type) {
        View normalContentView = View.inflate(activity, R.layout.verity_normal_content_layout, null);
        etw_image = (EditTextWithDel) normalContentView.findViewById(R.id.verification_code_textview);
        verification_code_image = (ImageView) normalContentView.findViewById(R.id.verification_code_image);
        tv_changeToImage = normalContentView.findViewById(R.id.tv_changeToImage);
        tv_changeToImage.setVisibility(View.GONE);
        tv_changeToGeeTest = normalContentView.findViewById(R.id.tv_changeToGeeTest);
        tv_changeToGeeTest.setVisibility(View.GONE);
        code_image_ll = normalContentView.findViewById(R.id.code_image_ll);
        gg_verity = normalContentView.findViewById(R.id.gg_verity);

        verification_code_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshImageCode();
            }
        });
        tv_changeToImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeViewByType("2");
            }
        });
        tv_changeToGeeTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeViewByType("1");
            }
        });

        // type normally equals this.type here, so changeViewByType only toggles panels (and
        // fetches an image for "2") instead of rebuilding again.
        changeViewByType(type);
        return normalContentView;

    }

    /**
     * Returns the trimmed input, or "" before any view exists.
     */
    public String getImageCode() {
        if (etw_image == null) return "";
        return etw_image.getText().toString().trim();
    }
    public String getGeetestString() {
        if (gtVerityUtil2 == null) return "";
        return gtVerityUtil2.getResultString();
    }

    public String getResult() {
        if (TextUtils.equals(type, "1")) {
            return getGeetestString();
        } else {
            return getImageCode();
        }
    }

    /**
     * Type "1" rebuilds the whole view; any other type just loads a new captcha image.
     */
    public void refreshView() {
        if (TextUtils.equals(type, "1")) {
            replaceNewView(true);
        } else {
            refreshImageCode();
        }
    }

    public void refreshImageCode() {
        // A random number is appended to the captcha address so every request URL differs; the
        // callback drops the image if the activity is finishing or the views were cleared.
        HttpUtil.AsyncGetImageRequest(activity, "https://appapi.exchange.example/index/captcha/?t" + Math.random(), new HttpUtil.HttpImageCallBack() {
            @Override
            public void imageCallback(Bitmap bitmap) {
                if (activity == null || activity.isFinishing())return;
                if (verification_code_image == null) return;
                verification_code_image.setImageBitmap(bitmap);
            }
        });
    }

    public String getType() {
        return type;
    }

    /**
     * Clears the typed code, so a view must already exist. Going from "2" to "1" rebuilds the
     * view; any value other than "1" shows the image panel and fetches a new image.
     */
    public void changeViewByType(String newType) {
        if (activity == null || activity.isFinishing())return;
        etw_image.setText("");
        if (TextUtils.equals(newType, "1")) {
            if (TextUtils.equals("2", this.type)) {
                this.type = "1";
                replaceNewView(true);
            } else {
                this.type = "1";
                code_image_ll.setVisibility(View.GONE);
                gg_verity.setVisibility(View.VISIBLE);
                tv_changeToGeeTest.setVisibility(View.GONE);
                tv_changeToImage.setVisibility(View.GONE);
            }

        } else {
            this.type = "2";
            code_image_ll.setVisibility(View.VISIBLE);
            gg_verity.setVisibility(View.GONE);
            tv_changeToImage.setVisibility(View.GONE);
            tv_changeToGeeTest.setVisibility(View.GONE);
            refreshImageCode();
        }

    }

    /**
     * After this, the activity and view fields are null and the helper is cancelled, so the
     * instance cannot show a view again.
     */
    public void clearQuote() {
        activity = null;
        etw_image = null;
        tv_changeToImage = null;
        tv_changeToGeeTest = null;
        code_image_ll = null;
        gg_verity = null;
        verification_code_image = null;
        type = "1";
        vg_verify = null;
        if (gtVerityUtil2 != null) gtVerityUtil2.cancelUtils();
        gtVerityUtil2 = null;
    }

    public interface VerityListener {
        void onGeeTestApi1Error();
    }
}
