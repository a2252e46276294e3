/*
 * Downloads a PDF from the URL passed in the intent and shows it in a PDFView. initView reads the
 * URL and title and starts the download, whose progress listener fills a bar in kilobytes. A
 * successful response hides the download row and streams the body into the viewer on the UI
 * thread. The row's button calls download again, and onDestroy cancels the stored call.
 */
package obtanix.BTCBOX.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.download.ProgressResponseBody;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class PDFViewerActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra keys written by start and read by initView.
     */
    public static final String URL = "pdf_url";
    public static final String TITLE = "title";

    private PDFView pdfView;
    private LinearLayout pdfviewer_down_item;
    private ProgressBar pdfviewer_pb;
    private Button pdfviewer_bt;
    private String url;
    private Call call;

    /**
     * Builds the launch intent with the URL under URL and a fixed title under TITLE.
     */
    public static void start(Activity activity, String url, String title){
        Intent intent = new Intent(activity, PDFViewerActivity.class);
        intent.putExtra(URL, url);
        intent.putExtra(TITLE, "SampleExchange");
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfviewer);
        initView();
        initCtrl();
    }
    private void initView() {
        setBackVisible();
        setOption(10);
        pdfView = (PDFView)findViewById(R.id.pdfView);
        pdfviewer_down_item = (LinearLayout)findViewById(R.id.pdfviewer_down_item);
        pdfviewer_pb = (ProgressBar)findViewById(R.id.pdfviewer_pb);
        pdfviewer_bt = (Button)findViewById(R.id.pdfviewer_bt);

        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra(TITLE);
            url = intent.getStringExtra(URL);
            if (!TextUtils.isEmpty(title)) {
                setBarTitle(title);
            }
        }
        // Without a URL nothing is fetched and the download row stays.
        if(!TextUtils.isEmpty(url)){
            download();
        }
    }

    private void initCtrl() {
        pdfviewer_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pdfviewer_bt:
                download();
                break;
        }
    }

    /**
     * Each call replaces the stored call, so onDestroy cancels only the most recent download.
     */
    private void download(){
        if(!TextUtils.isEmpty(url)){
            call = HttpUtil.downloadFile(url,  new ProgressResponseBody.ProgressListener() {
                @Override
                public void onPreExecute(long contentLength) {
                    // Sizes the bar in kilobytes: a 2097152-byte file gives a maximum of 2048,
                    // which update matches by dividing the bytes read the same way.
                    pdfviewer_pb.setMax((int) contentLength/(1024));
                }

                @Override
                public void update(long totalBytes, boolean done) {
                    pdfviewer_pb.setProgress((int) totalBytes/(1024));
                }
            }, new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // A call cancelled in onDestroy must not touch the views of a destroyed
                    // activity. An error status keeps the row with the retry button.
                    if(!call.isCanceled() && response.isSuccessful()){
                        // OkHttp delivers this callback off the main thread, so the view changes
                        // are posted to it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pdfviewer_down_item.setVisibility(View.GONE);
                                pdfView.fromStream(response.body().byteStream()).load();
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels before super, so a late response sees isCanceled and leaves the views alone.
        if (call != null) {
            call.cancel();
        }
        super.onDestroy();
    }
}
