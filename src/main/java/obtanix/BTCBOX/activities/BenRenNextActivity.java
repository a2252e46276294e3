/*
 * Collects up to five identity photos from the camera or gallery, shows them in preview slots and
 * posts them with personal details passed in by the previous screen. onCreate calls initView,
 * which reads the intent extras and orders the five previews, then initCtrl, which wires the pick
 * and submit buttons. Camera results arrive with request code 1 and gallery results with code 2;
 * both may go through the system crop screen, which returns with code 3. Every accepted image is
 * saved to internal storage, appended to bitList and fileList, and shown in preview slot num,
 * which then advances. Submitting sends the text fields plus every bitmap under "photo[]".
 */
package obtanix.BTCBOX.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.HttpEntry;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.FormBitmap;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.LogUtil;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class BenRenNextActivity extends BaseActivity {
    private TextView imageView, commit_btn;
    private ImageView image_show1, image_show2, image_show3, image_show4, image_show5;
    private LinearLayout linearlayout;
    private PopupWindow popupWindow;


    /**
     * Preview slots in fill order; num is the index of the next empty one, so it must stay below
     * the five entries added in initView.
     */
    private List<ImageView> list = new ArrayList<>();

    //上传用传递的参数
    String name, jname, ename, sex, year, month, day, mobile, address;

    /**
     * Static so the camera output location set in setXingji is still known in onActivityResult,
     * where it is handed to the crop screen when the camera returns no thumbnail.
     */
    static Uri imageUri;                                        // 摄像头拍照获取到的uri
    Uri photoUri;
    Uri uri;                                                    // 图库获取到的uri
    private static File tempFile;

    //储存图片路径的集合
    private List<String> fileList = new ArrayList<>();
    //储存图片bitmap的集合
    private List<Bitmap> bitList = new ArrayList<>();
    //图片张数
    private int num = 0;

    //新建http请求类
    private OkHttpClient client = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_benren_next);
        setBarTitle(getString(R.string.real_name_renzheng));
        setBackVisible(new BenRenActivity());
        setOption(10);

        // initView must run first: initCtrl attaches listeners to imageView and commit_btn, which
        // stay null until initView looks them up.
        initView();

        initCtrl();

    }




    /**
     * Starts the camera only when external storage is mounted; otherwise the tap does nothing. The
     * output file goes in a temp_image folder named by a timestamp whose hour uses the 12-hour
     * "hh", so 2 AM and 2 PM give the same hour digits.
     */
    private void setXingji(){
        if(Environment.getExternalStorageState ().equals(Environment.MEDIA_MOUNTED)) {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(Environment.getExternalStorageDirectory(), "temp_image");
            // The mkdirs result is ignored, so an existing folder is not treated as an error.
            file.mkdirs();
            String url = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            File appDir = new File(file, url);
            LogUtil.e("path",appDir.getAbsolutePath());
            imageUri = Uri.fromFile(appDir);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            openCameraIntent.putExtra("return-data",true);
            // Request code 1 selects the camera branch in onActivityResult.
            startActivityForResult(openCameraIntent, 1);
        }
    }

    private void  setXingCe(){
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        }
        startActivityForResult(intent, 2); // 2代表从相册中选取图片


    }

    private void initCtrl() {
        //上传图片按键
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new pick is offered only while a slot is free (num from 0 to 4); once five
                // photos are held, taps are ignored. setImageToHeadView relies on this to keep
                // list.get(num) in range.
                if (num >= 0 && num <= 4) {


                    // The dialog's two callbacks start either the camera capture or the gallery
                    // pick.
                    BoxAlertDialog.getAlertDialog(BenRenNextActivity.this
                            , new BoxAlertDialog.BothCallBack() {

                                @Override
                                public void setXingJiOnClickListener() {
                                    setXingji();
                                }

                                @Override
                                public void setXingCeOnClickListener() {
                                    setXingCe();
                                }
                            });

                }
            }
        });

        commit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress dialog is dismissed only in the response callback.
                progressDialogShow(getString(R.string.upload_dialog_ts));


                List<HttpEntry> data = new ArrayList<>();
                data.add(new HttpEntry("authtype", "user"));
                data.add(new HttpEntry("name", name));
                data.add(new HttpEntry("jname", jname));
                data.add(new HttpEntry("ename", ename));
                data.add(new HttpEntry("SEX", sex));
                data.add(new HttpEntry("year", year));
                data.add(new HttpEntry("month", month));
                data.add(new HttpEntry("day", day));
                data.add(new HttpEntry("mobile", mobile));
                data.add(new HttpEntry("address", address));
                List<FormBitmap> bit = new ArrayList<>();

                // Both paths add every stored bitmap once, in order. With five bitmaps they are
                // added here and the loop starts at 5 and adds nothing; with three, bit is empty,
                // so the loop runs i = 0, 1, 2 and adds all three.
                if (bitList.size() == 5) {
                    bit.add(new FormBitmap("photo[]", bitList.get(0)));
                    bit.add(new FormBitmap("photo[]", bitList.get(1)));
                    bit.add(new FormBitmap("photo[]", bitList.get(2)));
                    bit.add(new FormBitmap("photo[]", bitList.get(3)));
                    bit.add(new FormBitmap("photo[]", bitList.get(4)));
                }
                for (int i = bit.size(); i < bitList.size(); i++) {
                    bit.add(new FormBitmap("photo[]", bitList.get(i)));

                }

                //发出网络请求，上传用户信息和照片
                HttpUtil.AsyncPostRequest(BenRenNextActivity.this, "https://api.exchange.example/ajax/user/addname/", data, bit, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String result) {
                        progressDialogDismiss();
                        LogUtil.e("benrennextactivity", result);
                        try {
                            // The reply must be JSON with a "msg" string; otherwise the exception
                            // is printed and no dialog appears.
                            JSONObject jsonObject = new JSONObject(result);
                            String msg = jsonObject.getString("msg");
                            BoxAlertDialog.getAlertDialog(BenRenNextActivity.this, msg, getString(R.string.ok),
                                    new BoxAlertDialog.CallBack() {
                                        @Override
                                        public void setOnClickListener() {
                                            // Confirming the server message opens SettingActivity
                                            // and closes this screen.
                                            startActivity(new Intent(BenRenNextActivity.this, SettingActivity.class));
                                            finish();
                                        }
                                    });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });

    }

    private void initView() {
        //获取传递来的信息
        Intent intent = getIntent();
        // The extra keys differ from the form field names, e.g. "name_ch" is sent as "name" and
        // "tel_phone" as "mobile".
        name = intent.getStringExtra("name_ch");
        jname = intent.getStringExtra("name_jp");
        ename = intent.getStringExtra("name_us");
        sex = intent.getStringExtra("SEX");
        year = intent.getStringExtra("year");
        month = intent.getStringExtra("month");
        day = intent.getStringExtra("day");
        mobile = intent.getStringExtra("tel_phone");
        address = intent.getStringExtra("address");


        imageView = (TextView) findViewById(R.id.image);
        image_show1 = (ImageView) findViewById(R.id.image_show1);
        image_show2 = (ImageView) findViewById(R.id.image_show2);
        image_show3 = (ImageView) findViewById(R.id.image_show3);
        image_show4 = (ImageView) findViewById(R.id.image_show4);
        image_show5 = (ImageView) findViewById(R.id.image_show5);
        commit_btn = (TextView) findViewById(R.id.commit_btn);


        linearlayout = (LinearLayout) findViewById(R.id.linearlayout);

        // This order decides which preview each successive photo fills.
        list.add(image_show1);
        list.add(image_show2);
        list.add(image_show3);
        list.add(image_show4);
        list.add(image_show5);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String url = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                // If the camera returned a thumbnail in the "data" extra, it is saved and shown
                // directly; otherwise the full-size file at imageUri goes to the crop screen.
                if (data != null && data.getExtras() != null && data.getExtras().get("data") != null) {
                    final Bundle extras = data.getExtras();
                    final Bitmap b = (Bitmap) extras.get("data");
                    String path = setBitmapToFile(url, b);
                    fileList.add(path);
                    bitList.add(b);
                    try {
                        // Shows the image in slot num and moves num on; an exception from this
                        // step is swallowed and leaves num unchanged.
                        list.get(num).setImageBitmap(b);
                        num++;
                    } catch (Exception e) {

                    }
                } else {
                    cropRawPhoto(imageUri);
                }
            } else {
                LogUtil.e("BenRenNextActivity", "SD card is not avaiable/writeable right now.");
                // Returning here skips both the preview-layout update below and the call to super.
                return;
            }
        } else if (requestCode == 2) {
            if (data != null) {
                uri = data.getData();
                cropRawPhoto(uri);
            }
        } else if (requestCode == 3 && data != null) {

            setImageToHeadView(data);

        }
        // Checked after every result of any request code: the second photo reveals linearlayout,
        // and the fifth clears the upload button's text and turns its background white.
        if (num == 2) {
            linearlayout.setVisibility(View.VISIBLE);
        } else if (num == 5) {
            imageView.setText("");
            imageView.setBackgroundColor(getResources().getColor(R.color.white));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //将uri转换为文件路径
    private String changeUriToPath(Uri uri) {
        // Reads the MediaStore DATA column from the first row of the query result.
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = this.getContentResolver().query(uri, proj, null, null, null);
        cursor.moveToFirst();
        String imgPath = cursor.getString(cursor.getColumnIndex(proj[0]));
        cursor.close();
        return imgPath;
    }


    //预览图片
    private Bitmap showPhoto(String path) {


        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size. The sample size is width / 300, truncated: a
        // 1200-pixel-wide image gives 4, decoding at about 300 pixels, while a 250-pixel-wide one
        // gives 0.83, truncated to 0 and raised to 1.
        options.inJustDecodeBounds = true;
        Bitmap bit = BitmapFactory.decodeFile(path, options);
        double ratio = options.outWidth / (double) 300;
        options.inSampleSize = (int) ratio <= 0 ? 1 : (int) ratio;
        options.inJustDecodeBounds = false;
        Bitmap bitm = BitmapFactory.decodeFile(path, options);
        return bitm;
    }

    //裁剪比例
    public void cropRawPhoto(Uri uri) {
        // Requests a 2:3 crop scaled to 200 x 300 and returned inline, because return-data is
        // true. setImageToHeadView reads it back from the "data" extra under request code 3.
        Intent intent = new Intent("com.android.camera.action.CROP");     //打开系统自带的裁剪图片的intent
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 2);        // 裁剪框比例
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", 200);    // 输出图片大小
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", "JPEG");
        startActivityForResult(intent, 3);            //设置裁剪参数显示图片至ImageView
    }


    private void setImageToHeadView(Intent intent) {

        String url = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The cropped bitmap comes back inline, so it is saved here under a timestamp name
            // before being listed and shown.
            Bitmap photo = extras.getParcelable("data");
            String path = setBitmapToFile(url, photo);
            fileList.add(path);
            bitList.add(photo);
            list.get(num).setImageBitmap(photo);
            num++;
        }
    }

    /**
     * 将Bitmap写入到本地文件中
     */
    private String setBitmapToFile(String s, Bitmap photo) {
        // Files go in an "image" folder inside the app's private files directory. Names come from
        // a timestamp with one-second resolution, so two images saved in the same second share one
        // file.
        File dir = new File(getFilesDir(), "image");
        dir.mkdirs();
        String path = new File(dir, s).getAbsolutePath();
        FileOutputStream b = null;
        try {
            b = new FileOutputStream(path);
            // JPEG at quality 100; the returned path is built before writing and is returned
            // whether or not the stream could be opened.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (b != null) {
                    b.flush();
                    b.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;

    }

}
