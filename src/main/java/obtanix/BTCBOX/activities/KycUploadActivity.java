/*
 * Collects photos of identity documents from the camera or the gallery, turns each one upright,
 * and shows them in a two-column grid whose height grows by one 500-pixel row for every two
 * images. Every image lives in bitList. The grid adapter, the confirm flow and the broadcast
 * receiver all read that list. On confirm, the images are posted one at a time as base64 JPEG data
 * URIs, with imgsIndex tracking progress. A final request then opens KycSuccessActivity when it
 * succeeds. Taking a photo needs the camera permission first and then storage, and the launch
 * stores photoURI and currentPhotoPath for onActivityResult to read back.
 */
package obtanix.BTCBOX.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.HttpEntry;
import obtanix.BTCBOX.Bean.ImageData;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.adapter.GridAdapter;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.CustomAlertDialog;
import obtanix.BTCBOX.utils.FormBitmap;
import obtanix.BTCBOX.utils.HttpCallBack;
import obtanix.BTCBOX.utils.HttpUtil;
import obtanix.BTCBOX.utils.LogUtil;
import obtanix.BTCBOX.widget.BoxAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本人認証の書類アップロード
 */
public class KycUploadActivity extends BaseActivity {
    private Button fileUpload,confirmButton;
    private List<String> fileList = new ArrayList();
    /**
     * Images shown in the grid and sent to the server, in upload order. Each entry is already
     * turned upright when added.
     */
    private List<Bitmap> bitList = new ArrayList();
    private GridView gridView;
    private boolean isShowDelete;

    private GridAdapter gridAdapter;
    private List<ImageView> list = new ArrayList<>();
    /**
     * Position in bitList of the next image to send. It advances only after the server accepts an
     * image and is not reset here, so a retry after a failure resumes at the failed image, and
     * after a full success a new confirm goes straight to jump().
     */
    private int imgsIndex = 0;

    private List<ImageData> datas = new ArrayList<>();

    static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_TAKE_PHOTO = 1;
    static Uri imageUri;
    /**
     * Absolute path of the file the camera writes into, set by createImageFile() before launch and
     * read back for its EXIF orientation in onActivityResult.
     */
    String currentPhotoPath;
    /**
     * Content URI for that same file, passed to the camera as EXTRA_OUTPUT and decoded once the
     * camera returns.
     */
    Uri photoURI;
    Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_kyc_file_upload);
        TextView textred = (TextView) findViewById(R.id.textRed);
        // Characters 0–21, 55–57 and 58–60 of the layout text are made red and 1.2 times larger;
        // the text must be at least 60 characters long, or setSpan throws
        // IndexOutOfBoundsException.
        SpannableString ss = new SpannableString(textred.getText());  //ss代表全文字
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        ss.setSpan(span, 0, 21, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss.setSpan(new RelativeSizeSpan(1.2f), 0, 21, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textred.setText(ss);
        // Building a SpannableString from the already-styled text copies its spans, so after the
        // third setText all three ranges stay styled.
        SpannableString ss1 = new SpannableString(textred.getText());  //ss代表全文字
        ForegroundColorSpan span1 = new ForegroundColorSpan(Color.RED);
        ss1.setSpan(span1, 55, 57, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss1.setSpan(new RelativeSizeSpan(1.2f), 55, 57, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textred.setText(ss1);
        SpannableString ss2= new SpannableString(textred.getText());  //ss代表全文字
        ForegroundColorSpan span2 = new ForegroundColorSpan(Color.RED);
        ss2.setSpan(span2, 58, 60, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        ss2.setSpan(new RelativeSizeSpan(1.2f), 58, 60, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textred.setText(ss2);
        setBarTitle("本人確認書類アップロード");
        setBackVisible(new SettingActivity());
        setOption(10);
        initView();
        initGridView();
        // Register mMessageReceiver to receive messages.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,new IntentFilter("custom-message"));
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy(), matching the registration in onCreate, so the
        // receiver does not touch the views of a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }



    /**
     * Called again after every added image: it builds a fresh GridAdapter over the shared bitList,
     * so the grid always shows the current list.
     */
    private void initGridView() {
        gridView = (GridView) this.findViewById(R.id.gv);
        initDatas();
        gridAdapter = new GridAdapter(this,bitList);
        gridView.setAdapter(gridAdapter);
        //长按事件，用显示或者不显示每个Item右上角的删除图标
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                isShowDelete = true;
                gridAdapter.setIsShowDelete(isShowDelete);
                // Returning false leaves the long press unconsumed, so the grid's normal item
                // handling still runs after delete icons are switched on.
                return false;
            }
        });

    }
    private void initDatas() {
    }

    /**
     * 布局
     */
    private void initView() {
        fileUpload = (Button) findViewById(R.id.fileUpload);
        fileUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog offers two choices: setXingji() takes a photo with the camera, and
                // setXingCe() picks one from the gallery.
                BoxAlertDialog.getAlertDialog(KycUploadActivity.this, new BoxAlertDialog.BothCallBack() {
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

        confirmButton = (Button) findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least two images are required before any upload starts; with 0 or 1 the user
                // only sees a notice.
                if(bitList.size() < 2){
                    /**
                     * アップロードに対して、最小 2 枚の写真をしてください。
                     */
                    CustomAlertDialog.normalAlert("", "最小2枚の写真をアップロード", "確認", KycUploadActivity.this);
                }else {
                    postFile();
                }
            }
        });

    }

    /**
     * 2.写真のアップロードを始めます
     */
    private void postFile(){
        /**
         * ２種類の本人確認書類をアップロードいただけましたか？
         */
        CustomAlertDialog.Builder builder = CustomAlertDialog.normalAlert("通知", "2種類の本人確認書類をアップロードいただけましたか？", "確認", "戻る", this, false);
        // The usual button roles are reversed here: the positive button "戻る" only dismisses the
        // dialog, and the negative button "確認" starts uploadFiles().
        builder.setPositiveButton("戻る", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                uploadFiles();
            }
        }).create().show();
    }


    /**
     * Sends every bitmap in a single multipart request, each under the repeated form field
     * "photo[]", and opens the success screen on status "1".
     */
    private void uploadFile() {
        ArrayList<HttpEntry> params = new ArrayList<>();
        List<FormBitmap> files = new ArrayList<>();
        for(int i=0;i<bitList.size();i++){
            files.add(new FormBitmap("photo[]", bitList.get(i)));
        }
        progressDialogShow();
        HttpUtil.AsyncPostRequest(this, "https://appapi.tradeapp.example/ajax/user/addname/", params, files, new HttpCallBack() {
            @Override
            public void httpCallBack(String str) {
                progressDialogDismiss();
                progressDialogDismiss();
                LogUtil.e("kyc file upload",str);
                try {
                    JSONObject obj = new JSONObject(str);
                    if (obj.get("status").toString().equals("1")) {
                        startActivity(new Intent(KycUploadActivity.this, KycSuccessActivity.class));
                    } else {
                        CustomAlertDialog.normalAlert("", obj.get("msg").toString(), "確認", KycUploadActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends one image per request and calls itself from the callback to send the next. For two
     * images, index 0 is sent, then index 1, then imgsIndex equals 2, which is the list size, so
     * jump() runs. A server refusal or a parse error stops the chain with a notice.
     */
    private void uploadFiles() {
         if(imgsIndex == bitList.size()){
             jump();
            return;
        }

        // Each image goes out as JPEG quality 100, base64-encoded and prefixed with a data-URI
        // header, in the form field "photo[]".
        String format = "data:image/jpeg;base64,";
        //把bitMap转换成String
        String photo = format+byte2Base64(bitmap2Byte(bitList.get(imgsIndex)));
        String params = "photo[]="+photo;
        LogUtil.e("kyc file upload--64", photo);
        progressDialogShow();
        HttpUtil.AsyncPostRequest(this, "https://appapi.tradeapp.example/ajax/user/singleImg",params , new HttpCallBack() {
            @Override
            public void httpCallBack(String str) {
                progressDialogDismiss();
                LogUtil.e("kyc file upload",str);
                try {
                    JSONObject obj = new JSONObject(str);
                    if (obj.get("status").toString().equals("1")) {
                        // The index moves on only after the server accepts the image, and the
                        // recursion continues from inside the async callback.
                        imgsIndex++;
                        uploadFiles();
                    } else {
                        CustomAlertDialog.normalAlert("", obj.get("msg").toString(), "確認", KycUploadActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomAlertDialog.normalAlert("", "アップロードに失敗しました", "確認", KycUploadActivity.this);
                }
            }
        });
    }
    /**
     * Final step after all images are accepted: it posts an empty body to the name-registration
     * endpoint and opens KycSuccessActivity if status is 1, or otherwise shows the server's
     * message.
     */
    private void jump(){
        progressDialogShow();
        HttpUtil.AsyncPostRequest(this, "https://appapi.tradeapp.example/ajax/user/addname/","",new HttpCallBack() {
            @Override
            public void httpCallBack(String str) {
                LogUtil.e("kyc file upload addname",str);
                progressDialogDismiss();
                try {
                    JSONObject obj = new JSONObject(str);
                    // Here status is read with getInt, which accepts either a number or a numeric
                    // string; a missing key throws JSONException and shows the failure notice.
                    if (obj.getInt("status") == 1) {
                        startActivity(new Intent(KycUploadActivity.this, KycSuccessActivity.class));
                    } else {
                        CustomAlertDialog.normalAlert("",obj.get("msg").toString() , "確認", KycUploadActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomAlertDialog.normalAlert("", "アップロードに失敗しました", "確認", KycUploadActivity.this);
                }

            }
        });
    }


    /**
     * Creates a uniquely named empty .jpg in the app-specific Pictures directory. createTempFile
     * adds random digits after the timestamp prefix, so two shots in the same second still get
     * different files.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                CustomAlertDialog.normalAlert("", "画像ファイルを作成できませんでした", "確認", this);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                try {
                    // The file is exposed through a FileProvider with authority
                    // "<package>.fileprovider", which must match the manifest entry; the camera
                    // writes the full-size image there, not into the result Intent.
                    photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                } catch (Exception e) {
                    Log.e("exception",e.toString());
                }

            }
        }
    }

    private void dispatchTakePictureIntent2 (){
        try
        {
            Intent getImageFromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (getImageFromCamera.resolveActivity(getPackageManager()) != null)
            {
                startActivityForResult(getImageFromCamera, REQUEST_IMAGE_CAPTURE);
            }
        }
        catch (Exception e)
        {
            Log.e("",e.toString());
        }
    }



    /**
     * カメラで撮影
     */
    private void setXingji() {
        // When external storage is not mounted, tapping the camera option does nothing.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(this,Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){
                        // Request code 222 chains to the storage permission request below. The
                        // camera opens from case 1 after that request is granted, or at once if storage is held.
                        ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},222);
                    }else {
                        dispatchTakePictureIntent();
                    }
                }else {
                    dispatchTakePictureIntent();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 1:
                // Code 1 is the storage request made from case 222; only the first result,
                // READ_EXTERNAL_STORAGE, is checked before the camera opens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    dispatchTakePictureIntent();

                } else {
                    Log.e("-------->","授权请求被拒绝");
                }
                break;
            case 222:
                // If the camera permission is denied, the chain stops here and neither storage nor
                // the camera is requested.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Log.e("-------->","授权请求被拒绝");
                    break;
                }
                try {
                    // If WRITE_EXTERNAL_STORAGE is already granted, the camera opens at once.
                    String[] permissions2 = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    int hasWriteContactsPermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, permissions2, 1);
                    } else {
                        dispatchTakePictureIntent();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }


    }

    /**
     * ギャラリーから選択
     */
    private void setXingCe() {
        // The gallery result comes back under request code 2; below API 19 ACTION_GET_CONTENT is
        // used, and otherwise ACTION_PICK.
        Intent intent;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
        }
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera branch: it relies on photoURI and currentPhotoPath from the launch, because the
        // camera returns no bitmap when EXTRA_OUTPUT is given.
        if (REQUEST_TAKE_PHOTO == requestCode && resultCode == RESULT_OK) {
            try {
                Bitmap bit = MediaStore.Images.Media.getBitmap(getContentResolver(), photoURI);
                Matrix mx = new Matrix();
                // The photo is turned upright by the EXIF orientation the camera wrote.
                mx.postRotate(readPictureDegree(currentPhotoPath));
                Bitmap bit2 = Bitmap.createBitmap(bit,0,0,bit.getWidth(),bit.getHeight(),mx,true);
                // createBitmap may return the same instance when no rotation is needed, so the
                // source is recycled only when a new bitmap was made.
                if (bit2 != bit) {
                    bit.recycle();
                }
                bitList.add(bit2);
                initGridView();
                // Always true just after an add. The grid needs (n-1)/2+1 rows of 500 px: 1 or 2
                // images give 500, and 3 give (2/2+1)*500 = 1000.
                if(bitList.size()>0){
                    findViewById(R.id.image_placeholder).setVisibility(View.GONE);
                    findViewById(R.id.gv).setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
                    int height = (((bitList.size()-1)/2) + 1) * 500;
                    layoutParams.height = height;
                    gridView.setLayoutParams(layoutParams);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } else if (requestCode == 2 && data != null){
            uri = data.getData();
            try {
                Bitmap bit = MediaStore.Images.Media.getBitmap(getContentResolver(),uri);
                Matrix mx = new Matrix();
                // The picked image is turned upright by the orientation the media store holds.
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
                if (cursor != null) {
                    // If the media store has no orientation row for this URI, no rotation is
                    // applied.
                    if (cursor.moveToFirst() && cursor.getColumnCount() > 0) mx.postRotate(cursor.getInt(0));
                    cursor.close();
                }
                Bitmap bit2 = Bitmap.createBitmap(bit,0,0,bit.getWidth(),bit.getHeight(),mx,true);
                if (bit2 != bit) {
                    bit.recycle();
                }
                bitList.add(bit2);
                initGridView();
                if(bitList.size()>0){
                    findViewById(R.id.image_placeholder).setVisibility(View.GONE);
                    findViewById(R.id.gv).setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
                    int height = (((bitList.size()-1)/2) + 1) * 500;
                    layoutParams.height = height;
                    gridView.setLayoutParams(layoutParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Encodes the bitmap as JPEG at quality 100. A null bitmap throws NullPointerException before
     * any work is done.
     */
    public static byte[] bitmap2Byte(Bitmap bitmap) {
        if (bitmap == null) {
            throw new NullPointerException();
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }
    /**
     * NO_PADDING drops the trailing '=' characters; NO_WRAP is not set, so lines of the output are
     * still broken with newlines. Null input gives null.
     */
    public static String byte2Base64(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return android.util.Base64.encodeToString(bytes,
                Base64.NO_PADDING);
    }

    /**
     * Decodes the file and returns a copy rotated clockwise by the given angle.
     */
    public Bitmap toturn(String filePath, int angle) {
        Bitmap bm = BitmapFactory.decodeFile(filePath);
        Matrix m = new Matrix();
        m.postRotate(angle);
        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        return bm;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270. A normal, mirrored or
     * missing tag, or a read error, gives 0.
     */
    public int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90://顺时针旋转90度
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180://顺时针旋转180度
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270://顺时针旋转270度
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }


    /**
     * Writes the bitmap as JPEG quality 100 under a fixed external directory and returns that path
     * whether or not the write succeeded.
     */
    private String setBitmapToFile(String filename, Bitmap bmp) {
        new File("/sdcard/image/").mkdirs();
        String filePath = "/sdcard/image/" + filename;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.flush();
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }

    /**
     * Starts ACTION_GET_CONTENT for the given image URI with a JPEG output-format extra, under
     * request code 3.
     */
    public void cropRawPhoto(Uri uri) throws IOException {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("outputFormat", "JPEG");
        startActivityForResult(intent, 3);
    }

    /**
     * Handles "custom-message" broadcasts carrying the image count in "num". A missing extra reads
     * as 0. It rebuilds the grid from bitList and resizes it.
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            int num = intent.getIntExtra("num",0);
            findViewById(R.id.image_placeholder).setVisibility(View.GONE);
            findViewById(R.id.gv).setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) gridView.getLayoutParams();
            initGridView();
            // With no images, the grid collapses to height 0 and the placeholder is shown again.
            if(num == 0){
                layoutParams.height = 0;
                gridView.setLayoutParams(layoutParams);
                findViewById(R.id.image_placeholder).setVisibility(View.VISIBLE);
            }else {
                // Same row formula as when adding: num=3 becomes 2, so (2/2+1)*500 = 1000 px.
                num -= 1;
                int height = ((num/2) + 1) * 500;
                layoutParams.height = height;
                gridView.setLayoutParams(layoutParams);
            }


        }
    };
}
