/*
 * Drives the identity-verification screens through Robolectric. Each test starts from a signed-in
 * MainActivity, taps views by id, answers dialogs through the Screens helpers, and then checks the
 * next screen's views and the records the server keeps in its shared State. The fields map drives
 * the form tests: its insertion order is the order in which the form reports missing data, so one
 * pass can expect each error and then fill its field, and submitted() reuses the same map to reach
 * the review screen. kyc() and authsta() take the State object's monitor for each read, and
 * supKyc() is called inside such a block. Later steps depend on earlier ones: the upload screen is
 * reached only from a submitted review, and the success and settings checks follow a completed
 * upload.
 */
package obtanix.BTCBOX;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import obtanix.BTCBOX.activities.KycConfirmActivity;
import obtanix.BTCBOX.activities.KycFormActivity;
import obtanix.BTCBOX.activities.KycSuccessActivity;
import obtanix.BTCBOX.activities.KycUploadActivity;
import obtanix.BTCBOX.activities.MainActivity;
import obtanix.BTCBOX.activities.SettingActivity;
import obtanix.BTCBOX.activities.kycInfoSupplementActivity;
import obtanix.BTCBOX.host.AppTestCase;
import obtanix.BTCBOX.host.Host;
import obtanix.BTCBOX.host.Screens;
import obtanix.BTCBOX.test.KycqrActivity;
import standin.State;

import static obtanix.BTCBOX.host.Screens.text;
import static obtanix.BTCBOX.host.Screens.click;
import static obtanix.BTCBOX.host.Screens.dialogClick;
import static obtanix.BTCBOX.host.Screens.dialogMessage;
import static obtanix.BTCBOX.host.Screens.dialogOk;
import static obtanix.BTCBOX.host.Screens.next;
import static obtanix.BTCBOX.host.Screens.pick;
import static obtanix.BTCBOX.host.Screens.type;
import static obtanix.BTCBOX.host.Screens.wheels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Identity verification: the KYC form from the settings' real-name row,
 * its review, the eKYC link and its poll, the document upload, the success screen and the
 * supplement asked for at the market tab, each from MainActivity against the stand-in.
 */
public class KycTest extends AppTestCase {

    /**
     * The account most tests sign in with; its KYC record and authsta are read back after each
     * step to see what the server stored.
     */
    private static final String KYC = "kyc@example.com";
    /** Seeded: verified, and the market tab asks it for the romaji name and the selections. */
    private static final String SUP = "supplement@example.com";

    /**
     * Signs in as the given account, taps the options icon on the main screen and returns the
     * SettingActivity that tap started, so every settings test shares one route.
     */
    private SettingActivity settings(String email) {
        MainActivity main = Screens.signedIn(server, email);
        click(main, R.id.option_iv);
        return next(main, SettingActivity.class);
    }

    /** Settings' real-name row opens the form, whose adult-resident notice is answered. */
    private KycFormActivity form() {
        // Checked with startsWith because only the opening sentence of the notice is fixed here;
        // the dialog is dismissed so later clicks reach the form itself.
        SettingActivity settings = settings(KYC);
        click(settings, R.id.real_name_certify_ll);
        KycFormActivity form = next(settings, KycFormActivity.class);
        assertTrue(dialogMessage().startsWith("スマホアプリからの登録申請は、国内在住の個人で成年者のみとなります。"));
        dialogOk();
        return form;
    }

    /**
     * Opens the wheel picker behind a form row and confirms the entry at the given zero-based
     * index.
     */
    private static void choose(Activity a, int row, int index) {
        click(a, row);
        pick(index);
    }

    /**
     * Opening a document shows its rule dialog; tapping agree there is what marks the document as
     * accepted, as theThreeDocumentsAreReadAndAgreedTo checks through the radio icons.
     */
    private static void agree(Activity a, int doc) {
        click(a, doc);
        dialogClick(R.id.rule_alert_agree);
    }

    /**
     * The form's fields in the order it checks them: the message shown while a field is missing,
     * then how it is filled. The card-expiry row is asked for countries other than 日本 only.
     */
    private static Map<String, Runnable> fields(KycFormActivity f, boolean japan) {
        // A LinkedHashMap keeps insertion order, and the loop in
        // formIsCheckedFieldByFieldThenSubmitted depends on that order matching the form's own
        // check order. A HashMap would pair each error with the wrong field.
        Map<String, Runnable> m = new LinkedHashMap<>();
        m.put("姓入力エラー", () -> type(f, R.id.faminyName, "山田"));
        m.put("名入力エラー", () -> type(f, R.id.lastName, "太郎"));
        m.put("セイ入力エラー", () -> type(f, R.id.faminyNameKata, "ヤマダ"));
        m.put("メイ入力エラー", () -> type(f, R.id.lastNameKata, "タロウ"));
        m.put("ローマ字名入力エラー", () -> type(f, R.id.romefirstname, "Hanako"));
        m.put("ローマ字姓入力エラー", () -> type(f, R.id.romelastname, "Sato"));
        m.put("性別入力エラー", () -> click(f, R.id.man));
        // Index 0 is 日本 and index 1 is アメリカ合衆国, per the country list asserted in
        // formOpensWithTheNoticeAndTheChoicesOfTheStandIn.
        m.put("国籍入力エラー", () -> choose(f, R.id.country, japan ? 0 : 1));
        // The card entry is added only for a foreign nationality, because for 日本 the card row is
        // hidden and its error never appears.
        if (!japan) {
            m.put("在留カード入力エラー", () -> {
                click(f, R.id.card);
                pick();
            });
        }
        // pick() with no index accepts the picker's default date, which for the birthday is today
        // minus 18 years.
        m.put("生年月日入力エラー", () -> {
            click(f, R.id.birthday);
            pick();
        });
        m.put("外国PEPsの箇所をチェックして下さい", () -> click(f, R.id.foreigner));
        m.put("郵便番号入力エラー", () -> {
            type(f, R.id.zip_code1, "100");
            type(f, R.id.zip_code2, "0001");
        });
        m.put("都道府県入力エラー", () -> choose(f, R.id.city, 13));
        m.put("市区町村入力エラー", () -> type(f, R.id.address2, "千代田区"));
        m.put("番地入力エラー", () -> type(f, R.id.address3, "千代田1-1"));
        m.put("職業入力エラー", () -> {
            // Index 5 opens the free-text box, so the text typed into profession_text_edit is what
            // the review shows and what is posted as professional_other.
            choose(f, R.id.profession, 5);
            type(f, R.id.profession_text_edit, "エンジニア");
        });
        m.put("年収入力エラー", () -> choose(f, R.id.income, 1));
        m.put("取引目的入力エラー", () -> choose(f, R.id.purpose, 0));
        m.put("保有金融資産入力エラー", () -> choose(f, R.id.fancials, 2));
        m.put("投資経験入力エラー", () -> choose(f, R.id.experience, 1));
        m.put("申込経路入力エラー", () -> choose(f, R.id.channel, 0));
        // All three documents must be agreed before the form moves on; a single disagreement
        // leaves this error in place.
        m.put("利用契約書を確認してください", () -> {
            agree(f, R.id.doc1);
            agree(f, R.id.doc2);
            agree(f, R.id.doc3);
        });
        return m;
    }

    /** A resident of Japan fills and submits the form: the review screen. */
    private KycConfirmActivity submitted() {
        KycFormActivity form = form();
        // fields(form, true) omits the card row, so the map runs in the Japan order and the form
        // then has every value it checks.
        fields(form, true).values().forEach(Runnable::run);
        click(form, R.id.confirmButton);
        return next(form, KycConfirmActivity.class);
    }

    private State.Kyc kyc() {
        // The read holds the State object's monitor, so it cannot interleave with any other code
        // that locks the same object.
        synchronized (server.state()) {
            return server.state().kyc(server.state().account(KYC));
        }
    }

    /**
     * authsta is read as a string; the tests compare it with "0" before verification and with "3"
     * once the documents or the eKYC step are done.
     */
    private String authsta(String email) {
        synchronized (server.state()) {
            return server.state().account(email).authsta;
        }
    }

    @Test
    public void formOpensWithTheNoticeAndTheChoicesOfTheStandIn() {
        KycFormActivity form = form();
        click(form, R.id.country);
        // Opening a row shows its wheel, and wheels().get(0) is assumed to be that newest wheel.
        assertEquals(Arrays.asList("日本", "アメリカ合衆国", "シンガポール", "イギリス", "大韓民国", "ドイツ"), Arrays.asList(wheels().get(0).getDisplayedValues()));
        for (int row : new int[]{R.id.profession, R.id.income, R.id.purpose, R.id.fancials, R.id.experience, R.id.channel}) {
            click(form, row);
            assertTrue(wheels().get(0).getDisplayedValues().length >= 3);
        }
        // After the loop the wheel shown is the channel row's, so this checks that its fifth entry
        // is the other-option.
        assertEquals("その他", wheels().get(0).getDisplayedValues()[4]);
        click(form, R.id.city);
        // The prefecture wheel has one entry per prefecture, 47 in all; that is why index 13 in
        // the fields map selects a single prefecture.
        assertEquals(47, wheels().get(0).getDisplayedValues().length);
    }

    @Test
    public void pickersFillTheFormAndOtherOpensAFreeTextBox() {
        KycFormActivity form = form();
        // The romaji field accepts only plain letters: "Tarō" is stored as "Tar" with the accented
        // letter dropped.
        type(form, R.id.romefirstname, "Tarō");
        assertEquals("Tar", text(form, R.id.romefirstname));
        click(form, R.id.women);
        choose(form, R.id.country, 1);
        assertEquals("アメリカ合衆国", text(form, R.id.country_text));
        assertEquals(View.VISIBLE, form.findViewById(R.id.card).getVisibility());
        click(form, R.id.card);
        pick();
        // The pattern gives the month without padding and the day padded, so a date such as the
        // 5th of March reads 2024-3-05. Both date rows show this format.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-M-dd");
        assertEquals(f.format(Calendar.getInstance().getTime()), text(form, R.id.card_text));
        click(form, R.id.birthday);
        pick();
        // The birthday picker opens 18 years back, at the earliest adult birthday, so accepting
        // its default keeps the applicant of age.
        Calendar adult = Calendar.getInstance();
        adult.add(Calendar.YEAR, -18);
        assertEquals(f.format(adult.getTime()), text(form, R.id.birthday_text));
        // Index 3 of the experience wheel reveals the free-text box. Choosing index 1 afterwards
        // hides the box again and clears what was typed.
        choose(form, R.id.experience, 3);
        assertEquals(View.VISIBLE, form.findViewById(R.id.experience_text_edit).getVisibility());
        type(form, R.id.experience_text_edit, "投資信託");
        choose(form, R.id.experience, 1);
        assertEquals("株式", text(form, R.id.experience_text));
        assertEquals(View.GONE, form.findViewById(R.id.experience_text_edit).getVisibility());
        assertEquals("", text(form, R.id.experience_text_edit));
        // Switching back to 日本 hides the residence-card row that the foreign nationality had
        // shown.
        choose(form, R.id.country, 0);
        assertEquals(View.GONE, form.findViewById(R.id.card).getVisibility());
    }

    @Test
    public void zipCodeLooksUpTheAddress() {
        KycFormActivity form = form();
        // Searching with both zip parts empty gives the zip error first, so no lookup is made
        // without a code.
        click(form, R.id.zip_search);
        assertEquals("郵便番号入力エラー", dialogMessage());
        dialogOk();
        // The code is split into three and four digits; the lookup fills the prefecture and city
        // rows and leaves the street row to the user.
        type(form, R.id.zip_code1, "530");
        type(form, R.id.zip_code2, "0001");
        click(form, R.id.zip_search);
        assertEquals("大阪府", text(form, R.id.address1));
        assertEquals("大阪市北区", text(form, R.id.address2));
    }

    @Test
    public void theThreeDocumentsAreReadAndAgreedTo() {
        KycFormActivity form = form();
        String[][] docs = {{"利用規約", "/riyou.html"}, {"反社会的勢力", "/baoli.html"}, {"契約締結前交付書面", "/qiyue.html"}};
        int[] ids = {R.id.doc1, R.id.doc2, R.id.doc3};
        // Each document's dialog carries its title and a WebView whose last loaded URL ends with
        // the document's page path.
        for (int i = 0; i < 3; i++) {
            click(form, ids[i]);
            assertEquals(docs[i][0], ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.rule_alert_title)).getText());
            WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.rule_alert_webview);
            assertTrue(shadowOf(page).getLastLoadedUrl().endsWith(docs[i][1]));
            // Only the second document is refused, so the icons afterwards show one unaccepted
            // document among accepted ones.
            dialogClick(i == 1 ? R.id.rule_alert_disagree : R.id.rule_alert_agree);
        }
        // Robolectric records the resource a drawable was created from, and icon() reads that id:
        // radio_white marks the refused document and radio an agreed one.
        assertEquals(R.drawable.radio_white, icon(form, R.id.doc2));
        assertEquals(R.drawable.radio, icon(form, R.id.doc3));
    }

    /** The value the review shows beside this label. */
    private static String beside(Activity a, String label) {
        // Finds the label view, then returns the text of the next child in the same parent. The
        // label must exist and its next sibling must be a TextView, or this throws.
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the label, ignoring case, and
        // only the first match is used.
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        ViewGroup row = (ViewGroup) found.get(0).getParent();
        return ((TextView) row.getChildAt(row.indexOfChild(found.get(0)) + 1)).getText().toString();
    }

    private static int icon(Activity a, int id) {
        // The drawable on the button is read back through its Robolectric shadow to get the
        // resource id it came from.
        return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void formIsCheckedFieldByFieldThenSubmitted() {
        KycFormActivity form = form();
        // Each pass taps confirm while the current field is still empty, expects that field's
        // error, dismisses it and then fills the field, so by the end every field has been checked
        // once in order.
        for (Map.Entry<String, Runnable> field : fields(form, false).entrySet()) {
            click(form, R.id.confirmButton);
            assertEquals(field.getKey(), dialogMessage());
            dialogOk();
            field.getValue().run();
        }
        // With every field filled, this confirm posts the form and starts the review screen.
        click(form, R.id.confirmButton);
        Intent review = shadowOf(form).getNextStartedActivity();
        assertEquals(KycConfirmActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("アメリカ合衆国", review.getStringExtra("countries"));
        assertEquals("エンジニア", review.getStringExtra("professional"));
        // The review intent carries display text, while the server record holds codes: country
        // index 1 is stored as "1", and the free-text profession as "99" with its text beside it.
        Map<String, String> posted = kyc().form;
        assertEquals("1", posted.get("countries"));
        assertEquals("99", posted.get("professional[]"));
        assertEquals("エンジニア", posted.get("professional_other"));
        assertEquals("100-0001", posted.get("zipcode"));
        assertEquals("1", posted.get("sex"));
        assertEquals(text(form, R.id.card_text), posted.get("staycardtime"));   // the stand-in refuses a form abroad without it
    }

    @Test
    public void standInRefusalIsShown() {
        KycFormActivity form = form();
        fields(form, true).values().forEach(Runnable::run);
        // "01" is not empty, so the form's own checks pass and the refusal comes from the server's
        // reply; its message is shown as the dialog text.
        type(form, R.id.zip_code2, "01");
        click(form, R.id.confirmButton);
        assertEquals("郵便番号は3桁と4桁の数字で入力してください", dialogMessage());
        // After a refusal the confirm button is usable again and no form is stored, so the user
        // can correct the zip and resend.
        assertTrue(form.findViewById(R.id.confirmButton).isEnabled());
        assertTrue(kyc().form.isEmpty());
    }

    @Test
    public void reviewShowsTheDataAndTheUploadRouteIsChosen() {
        KycConfirmActivity review = submitted();
        assertEquals("山田", text(review, R.id.faminyName));
        assertEquals("ヤマダ", text(review, R.id.faminyNameKata));
        assertEquals("Sato", beside(review, "ローマ字姓"));
        assertEquals("Hanako", beside(review, "ローマ字名"));
        assertEquals("100", text(review, R.id.zip_code1));
        assertEquals("0001", text(review, R.id.zip_code2));
        assertEquals("千代田1-1", text(review, R.id.address3));
        assertEquals("日本", text(review, R.id.country_text));
        assertEquals("エンジニア", text(review, R.id.profession_text));
        assertEquals("500万円以上", text(review, R.id.fancials_text));
        assertEquals(View.GONE, review.findViewById(R.id.card).getVisibility());
        // zipConfirm picks the document-upload route, recorded as "upload" on the server, in
        // contrast with speadConfirm, which leads to the eKYC link.
        click(review, R.id.zipConfirm);
        next(review, KycUploadActivity.class);
        assertEquals("upload", kyc().route);
        assertFalse(kyc().form.containsKey("staycardtime"));   // the hidden card row posts nothing for 日本
    }

    @Test
    public void ekycLinkIsOpenedAndThePollOpensTheSuccessScreen() throws Exception {
        KycConfirmActivity review = submitted();
        // speadConfirm leads to the screen showing the eKYC link, and the test then follows that
        // link as a phone's browser would.
        click(review, R.id.speadConfirm);
        KycqrActivity qr = next(review, KycqrActivity.class);
        String link = text(qr, R.id.url);
        assertTrue(link.startsWith("https://appapi.exchange.example/ekyc/"));
        click(qr, R.id.url);
        // Tapping the link hands it to the browser as an ACTION_VIEW intent whose data is the same
        // link text.
        Intent browser = shadowOf(qr).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(link, browser.getDataString());
        // Before the link is visited authsta is still "0"; visiting the page is what moves it on.
        assertEquals("0", authsta(KYC));
        try (InputStream page = new URL(link).openStream()) {   // the phone's browser takes it through
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("完了"));
        }
        // peekNextStartedActivity does not consume the intent, so after the wait next() can still
        // take it and open the success screen.
        Host.waitUntil(() -> {
            Intent started = shadowOf(qr).peekNextStartedActivity();
            return started != null && started.getComponent() != null
                    && started.getComponent().getClassName().equals(KycSuccessActivity.class.getName());
        });
        next(qr, KycSuccessActivity.class);
        // The eKYC route ends with the same authsta "3" as the photo upload route.
        assertEquals("3", authsta(KYC));
    }

    private static Uri imageFile(String name) throws Exception {
        // Writes a small JPEG into the app's cache directory under the given name and returns a
        // file Uri for it; reusing a name overwrites the earlier image.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    private static Bitmap photo() {
        // A 60 by 40 bitmap in one solid colour is enough for the app to decode and count it as a
        // photo.
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff336699);
        return b;
    }

    /** The device has a camera app; it may be used. */
    private static void camera() {
        // Mounted external storage, a resolvable capture activity and the CAMERA permission are
        // all set up so that the camera choice can start a capture intent.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.camera";
        app.activityInfo.name = "com.example.camera.Capture";
        // Registering a ResolveInfo for ACTION_IMAGE_CAPTURE makes that intent resolve to a camera
        // app on the emulated device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), app);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void twoPhotosAreUploadedAndSettingsShowsTheReview() throws Exception {
        camera();
        KycConfirmActivity review = submitted();
        click(review, R.id.zipConfirm);
        KycUploadActivity upload = next(review, KycUploadActivity.class);
        // Confirming with no photos shows the two-photo minimum before anything is sent.
        click(upload, R.id.confirmButton);
        assertEquals("最小2枚の写真をアップロード", dialogMessage());
        dialogOk();

        click(upload, R.id.fileUpload);
        dialogClick(R.id.xiangji);
        // The capture intent carries an EXTRA_OUTPUT Uri, and the app expects the photo to be
        // written at that Uri.
        IntentForResult shot = shadowOf(upload).getNextStartedActivityForResult();
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written in the app's external pictures directory under the Uri's last path
        // segment.
        File shotFile = new File(upload.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(shotFile)) {  // the camera app writes the photo there
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The supplier lets the content resolver open the output Uri as this file. IOException is
        // wrapped because the supplier cannot throw checked exceptions.
        shadowOf(upload.getContentResolver()).registerInputStreamSupplier(output, () -> {
            try {
                return new FileInputStream(shotFile);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        // The result carries no data intent, since the photo was already written to the output
        // Uri.
        shadowOf(upload).receiveResult(shot.intent, Activity.RESULT_OK, null);
        click(upload, R.id.fileUpload);
        dialogClick(R.id.xiangce);
        IntentForResult picked = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picked.intent.getAction());
        // A gallery pick returns the chosen image as the result intent's data Uri, the second way
        // the app accepts a photo.
        shadowOf(upload).receiveResult(picked.intent, Activity.RESULT_OK, new Intent().setData(imageFile("id.jpg")));
        Host.settle();
        assertEquals(2, ((GridView) upload.findViewById(R.id.gv)).getAdapter().getCount());

        // The confirm dialog's negative button, labelled 確認, is the one that starts the upload.
        click(upload, R.id.confirmButton);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("確認", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.settle();
        // Both photos reach the server, and authsta becomes "3", the state settings shows as 審査中.
        assertEquals(2, kyc().photos.size());
        assertEquals("3", authsta(KYC));

        // After the upload the success screen opens, and its button returns to settings, where the
        // real-name row now reads 審査中.
        KycSuccessActivity success = next(upload, KycSuccessActivity.class);
        click(success, R.id.kyc_success_confirm);
        SettingActivity settings = next(success, SettingActivity.class);
        assertEquals("審査中", text(settings, R.id.real_name_tv));
    }

    /**
     * Reaches the upload screen with two gallery photos, the minimum the confirm step accepts, so
     * the test can go straight to sending.
     */
    private KycUploadActivity uploadScreenWithTwoGalleryPhotos() throws Exception {
        KycConfirmActivity review = submitted();
        click(review, R.id.zipConfirm);
        KycUploadActivity upload = next(review, KycUploadActivity.class);
        for (String name : new String[]{"front.jpg", "back.jpg"}) {
            click(upload, R.id.fileUpload);
            dialogClick(R.id.xiangce);
            IntentForResult picked = shadowOf(upload).getNextStartedActivityForResult();
            shadowOf(upload).receiveResult(picked.intent, Activity.RESULT_OK, new Intent().setData(imageFile(name)));
        }
        Host.settle();
        return upload;
    }

    @Test
    public void anUploadWithoutNetworkSaysItFailed() throws Exception {
        KycUploadActivity upload = uploadScreenWithTwoGalleryPhotos();
        click(upload, R.id.confirmButton);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The upload click runs inside Host.offline, so the request fails, the failure message is
        // shown and the server stores no photo.
        Host.offline(() -> ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
        assertEquals("アップロードに失敗しました", dialogMessage());
        assertEquals(0, kyc().photos.size());
    }

    @Test
    public void realNameRowRefusesWithoutAPhone() {
        synchronized (server.state()) {
            // With the phone number cleared, the real-name row asks for SMS verification first and
            // does not open the form.
            server.state().account(KYC).mobile = "";
        }
        SettingActivity settings = settings(KYC);
        click(settings, R.id.real_name_certify_ll);
        assertEquals("先にSMS認証を行ってください", dialogMessage());
    }

    @Test
    public void realNameRowRefusesOnceVerified() {
        // For this seeded account the row refuses further changes and points to the PC site.
        SettingActivity settings = settings("demo@example.com");
        click(settings, R.id.real_name_certify_ll);
        assertEquals("登録情報の変更はPCサイトをご利用ください。", dialogMessage());
    }

    /**
     * Unlike kyc(), this takes no lock itself, so its caller wraps it in the State object's
     * monitor.
     */
    private State.Kyc supKyc() {
        return server.state().kyc(server.state().account(SUP));
    }

    @Test
    public void marketTabAsksForTheRomajiNameAndSelections() {
        MainActivity main = Screens.signedIn(server, SUP);
        // The market tab shows the supplement prompt; its confirm button opens the supplement
        // screen.
        click(main, R.id.main_hangqing);
        dialogClick(R.id.confirm);
        kycInfoSupplementActivity sup = next(main, kycInfoSupplementActivity.class);
        click(sup, R.id.ok);
        assertEquals("「ローマ字名」を入力してください", dialogMessage());
        dialogOk();
        // The romaji check runs after the selection check: "太郎" passes the empty test, but it is
        // refused only once the selections are filled.
        type(sup, R.id.romename1, "太郎");
        type(sup, R.id.romename2, "Yamada");
        click(sup, R.id.ok);
        assertEquals("保有金融資産入力エラー", dialogMessage());
        dialogOk();
        // Index 2 on the third selection shows the channel_other box. The stored codes are one
        // above these indices: index 0 is saved as "1" and index 2 as "3".
        choose(sup, R.id.select_view1, 0);
        choose(sup, R.id.select_view2, 1);
        choose(sup, R.id.select_view3, 2);
        assertEquals(View.VISIBLE, sup.findViewById(R.id.channel_other).getVisibility());
        click(sup, R.id.ok);
        assertEquals("ローマ字（アルファベット）で入力してください", dialogMessage());
        dialogOk();
        type(sup, R.id.romename1, "Taro");
        click(sup, R.id.ok);
        assertEquals("お客様情報を登録しました", dialogMessage());
        dialogOk();
        // After the success message is dismissed the supplement screen finishes, and the romaji
        // name and codes are stored on the account's KYC record.
        assertTrue(sup.isFinishing());
        synchronized (server.state()) {
            assertEquals("Taro", supKyc().form.get("romelastname"));
            assertEquals("1", supKyc().form.get("fancials"));
            assertEquals("3", supKyc().form.get("channel"));
        }
    }

    /** Answered "not during this login", the prompt returns at the next log-in; then it is put off from the supplement. */
    @Test
    public void supplementCanBePostponed() {
        String sel = "selections@example.com";   // only the selections asked: the prompt can be put off
        State.Kyc k = server.state().kyc(server.state().account(sel));
        MainActivity main = Screens.signedIn(server, sel);
        click(main, R.id.main_hangqing);
        // The radio answer puts the prompt off for this login only, which the server records as
        // postponed 2.
        dialogClick(R.id.radio);
        synchronized (server.state()) {
            assertEquals(2, k.postponed);
        }
        // Leaving through settings ends the session, so the next log-in counts as new and the
        // prompt comes back.
        click(main, R.id.main_user_item);
        click(main, R.id.option_iv);
        click(next(main, SettingActivity.class), R.id.exit);
        Screens.logIn(server, main, sel, "password123");
        click(main, R.id.main_hangqing);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());   // asked again
        dialogClick(R.id.confirm);
        kycInfoSupplementActivity sup = next(main, kycInfoSupplementActivity.class);
        // This account is asked only for selections, so the romaji block is hidden and the
        // two-button row offers the choice to defer.
        assertEquals(View.VISIBLE, sup.findViewById(R.id.two_btn_view).getVisibility());
        assertEquals(View.GONE, sup.findViewById(R.id.kyc_rome_name).getVisibility());
        // next_say defers from inside the supplement screen, which closes it and stores postponed
        // 1, a different value from the login-only answer.
        click(sup, R.id.next_say);
        assertTrue(sup.isFinishing());
        synchronized (server.state()) {
            assertEquals(1, k.postponed);
        }
    }
}
