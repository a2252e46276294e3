/*
 * Collects up to five document photos for a company-type verification step and uploads them with
 * the form fields passed in from the previous screen. initView reads those fields from the Intent
 * extras and registers five preview ImageViews in order. Tapping the picker text opens a dialog
 * that offers the camera (request 1) or the gallery (request 2). In onActivityResult, camera
 * thumbnails are stored directly, while full-size camera files and gallery picks go through the
 * system crop action (request 3) and end in setImageToHeadView. Each stored image is appended to
 * bitList and fileList and shown in list.get(num), then num advances, so num is both the photo
 * count and the next preview slot.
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

public class FaRenNextActivity extends BaseActivity {
    /**
     * Clickable text that opens the camera/gallery dialog; once five photos are stored, its text
     * is cleared and its background set to white.
     */
    private TextView imageView;
    private ImageView image_show1, image_show2, image_show3, image_show4, image_show5;
    private LinearLayout linearlayout;
    private TextView commit_btn;
    /**
     * Set in setXingji and read back in onActivityResult when the camera returns no thumbnail, so
     * the crop step can open the full-size file.
     */
    static Uri imageUri;
    Uri uri;
    /**
     * Preview slots in display order; index num picks the slot for the next photo, so valid
     * indexes are 0 to 4.
     */
    private List<ImageView> list = new ArrayList<>();
    private PopupWindow popupWindow;
    /**
     * fileList and bitList grow together, one entry per accepted photo; only bitList is sent on
     * commit.
     */
    private List<String> fileList = new ArrayList<>();
    private List<Bitmap> bitList = new ArrayList<>();
    private int num = 0;
    /**
     * Filled from Intent extras in initView; any extra that was not supplied stays null.
     */
    String name, jname, ename, sex, year, month, day, mobile, address;
    private OkHttpClient client = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run before initCtrl, because the listeners are attached to views that
        // initView looks up.
        setContentView(R.layout.activity_faren_next);
        setBarTitle(getString(R.string.faren_renzheng));
        setBackVisible(new FaRenActivity());
        setOption(10);
        initView();
        initCtrl();

    }

    /**
     * Launches the camera only when external storage is mounted; otherwise the tap does nothing.
     * The capture goes into a temp_image folder under the storage root, with a timestamp-based
     * name of the form yyyyMMdd_hhmmss.jpg.
     */
    private void setXingji(){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            //用于保存调用相机拍照后所生成的文件
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(Environment.getExternalStorageDirectory(), "temp_image");
            file.mkdirs();
            String imn = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
            File ima = new File(file, imn);
            LogUtil.e("path",ima.getAbsolutePath());
            //跳转到调用系统相机
            imageUri = Uri.fromFile(ima);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // 指定照片保存路径（SD卡）
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    imageUri);
            // Asks the camera to also return a thumbnail under the "data" extra; onActivityResult
            // uses it if present and otherwise crops the file at imageUri.
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 1);

        }
    }
    /**
     * Below API 19 this uses GET_CONTENT filtered to images; from 19 on it picks directly from
     * MediaStore external images. The chosen Uri comes back as request 2 in data.getData().
     */
    private void setXingCe(){
        Intent intent;
        // 使用系统自带的相册
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, 2);
    }

    private void initCtrl() {

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens only while num is 0 to 4, i.e. fewer than five photos; once
                // five are stored, taps do nothing.
                if (num >= 0 && num <= 4)
                BoxAlertDialog.getAlertDialog(FaRenNextActivity.this, new BoxAlertDialog.BothCallBack() {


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
        });
        commit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialogShow(getString(R.string.upload_dialog_ts));
                // Keys and fields pair as written here, not by name: "bank" carries ename, "ename"
                // carries sex, and "SEX" is a fixed value. authtype is always "company".
                List<HttpEntry> ht = new ArrayList<>();
                ht.add(new HttpEntry("authtype", "company"));
                ht.add(new HttpEntry("name", name));
                ht.add(new HttpEntry("jname", jname));
                ht.add(new HttpEntry("bank", ename));
                ht.add(new HttpEntry("ename", sex));
                ht.add(new HttpEntry("SEX", "男"));
                ht.add(new HttpEntry("year", year));
                ht.add(new HttpEntry("month", month));
                ht.add(new HttpEntry("day", day));
                ht.add(new HttpEntry("mobile", mobile));
                ht.add(new HttpEntry("address", address));
                List<FormBitmap> ft = new ArrayList<>();
                // Both branches add the bitmaps in stored order under the same "photo[]" key; the
                // loop also covers zero to four photos, so commit does not require all five.
                if (bitList.size()==5){
                    ft.add(new FormBitmap("photo[]", bitList.get(0)));
                    ft.add(new FormBitmap("photo[]", bitList.get(1)));
                    ft.add(new FormBitmap("photo[]", bitList.get(2)));
                    ft.add(new FormBitmap("photo[]", bitList.get(3)));
                    ft.add(new FormBitmap("photo[]", bitList.get(4)));
                }
                else for (int i = 0; i < bitList.size(); i++) {
                    ft.add(new FormBitmap("photo[]", bitList.get(i)));
                }
                HttpUtil.AsyncPostRequest(FaRenNextActivity.this, "https://appapi.btcbox.co.jp/ajax/user/addname/", ht, ft, new HttpCallBack() {
                    @Override
                    public void httpCallBack(String result) {
                        // The progress dialog is dismissed before parsing, so it closes even when
                        // the response is not valid JSON.
                        progressDialogDismiss();
                        LogUtil.e("benrennextactivity", result);
                        String msg;
                        try {
                            JSONObject ob = new JSONObject(result);
                            msg = ob.getString("msg");
                            // Whatever msg the server returns is shown, and confirming always
                            // opens SettingActivity and finishes this screen, whatever the status.
                            // A missing msg raises JSONException, so no dialog appears.
                            BoxAlertDialog.getAlertDialog(FaRenNextActivity.this, msg, getString(R.string.ok), new BoxAlertDialog.CallBack() {
                                @Override
                                public void setOnClickListener() {
                                    Intent intent = new Intent(FaRenNextActivity.this, SettingActivity.class);
                                    startActivity(intent);
                                    FaRenNextActivity.this.finish();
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


    /**
     * The extra keys differ from the field names (bank_name goes to jname, bank_addres to ename,
     * name_ren to sex, tel_phone to mobile). The order of list.add below fixes the order in which
     * slots are filled.
     */
    private void initView() {
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        jname = intent.getStringExtra("bank_name");
        ename = intent.getStringExtra("bank_addres");
        sex = intent.getStringExtra("name_ren");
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
        commit_btn=(TextView)findViewById(R.id.commit_btn);
        linearlayout=(LinearLayout)findViewById(R.id.linearlayout);
        list.add(image_show1);
        list.add(image_show2);
        list.add(image_show3);
        list.add(image_show4);
        list.add(image_show5);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera branch requires RESULT_OK; the gallery and crop branches only check that data
        // is non-null.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  //判断SDCard是否存在
                String imn = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
                // Without a thumbnail in the extras, the photo is read from the file written at
                // imageUri and sent to the crop step instead.
                if (data == null || data.getExtras() == null || data.getExtras().get("data") == null) {
                    cropRawPhoto(imageUri);
                } else {//返回的是缩略图，这里直接解析小图
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    String path = setBitmapToFile(imn, bitmap);
                    fileList.add(path);
                    bitList.add(bitmap);
                    // The bitmap and path are already stored before the preview is set, so they
                    // stay in the lists even if this throws; num advances only when setImageBitmap
                    // succeeds.
                    try {
                        list.get(num).setImageBitmap(bitmap);
                        num++;
                    } catch (Exception e) {
                        LogUtil.e("error",e.getMessage());


                    }
                }
            } else {
                LogUtil.e("BenRenNextActivity", "SD card is not avaiable/writeable right now.");
                return;
            }

        } else if (requestCode == 2) {
            if (data != null)
                cropRawPhoto(data.getData());

        } else if (requestCode == 3) {
            if (data != null) {

                setImageToHeadView(data);
            }

        }
        // Runs after every result, including cancelled ones. At exactly two photos the
        // linearlayout is shown; at five the picker text is cleared.
        if (num == 2) {
            linearlayout.setVisibility(View.VISIBLE);
        }else if (num==5){
            imageView.setText("");
            imageView.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }


    /**
     * Resolves a content Uri to a file path through MediaStore's DATA column of the first row; it
     * assumes the query returns a cursor with at least one row.
     */
    private String changeUriToPath(Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualImageCursor = getContentResolver().query(uri, proj, null, null, null);
        int actual_image_column_index = actualImageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualImageCursor.moveToFirst();
        return actualImageCursor.getString(actual_image_column_index);
    }

    /**
     * Decodes in two passes: first only the bounds, then with inSampleSize = width / 300,
     * truncated. For example, 1000 px wide gives 3 and 250 px gives 0, which is clamped to 1.
     */
    private void showPhoto(ImageView resizeImage, String filepath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bitMap = BitmapFactory.decodeFile(filepath, options);//只读取图片尺寸
        //根据设置大小来算比例，具体看需求
        int inSampleSize = (int) ((options.outWidth / (float) 300));
        //设置缩放比例
        options.inSampleSize = inSampleSize > 0 ? inSampleSize : 1;
        //inJustDecodeBounds设回false
        options.inJustDecodeBounds = false;
        //重新读入图片
        bitMap = BitmapFactory.decodeFile(filepath, options);
        resizeImage.setImageBitmap(bitMap);
        //显示图片，根据自己需求控制图片的显示大小
        resizeImage.setMaxHeight(350);
    }

    /**
     * Requests a 2:3 crop scaled to 200x300, a matching ratio, with the bitmap returned in the
     * "data" extra. The result arrives as request 3.
     */
    public void cropRawPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        // 设置裁剪
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 2);
        intent.putExtra("aspectY", 3);

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", "JPEG");

        startActivityForResult(intent, 3);
    }

    // 将进行剪裁后的图片显示到UI界面上
    private void setImageToHeadView(Intent intent) {
        // Does nothing when the crop result has no extras. Otherwise the "data" bitmap is saved
        // under a timestamp name, appended to both lists and shown in slot num, after which num is
        // incremented.
        String imn = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            bitList.add(photo);
            String path = setBitmapToFile(imn, photo);
            fileList.add(path);
            list.get(num).setImageBitmap(photo);
            num++;
        }
    }


    /**
     * Writes the bitmap as JPEG at quality 100 into /sdcard/image/ and returns that path. The path
     * is returned in every case, including when the stream could not be opened.
     */
    private String setBitmapToFile(String imn, Bitmap bitmap) {
        FileOutputStream b = null;
        File file = new File("/sdcard/image/");
        file.mkdirs();// 创建文件夹
        String path = "/sdcard/image/" + imn;

        try {
            b = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);// 把数据写入文件

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                // 关闭流
                if (b != null) {
                    // Flush and close run in finally, so the stream is released whether compress
                    // succeeded or not.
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
