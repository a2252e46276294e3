// Stand-in for the exchange's server, used when running the app here: identity verification (KYC):
// the form's choice lists, countries and zip lookup, the form itself, the route (eKYC link or
// document upload), the eKYC page the link opens, and the supplement asked for at the market tab.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Handles the KYC routes. Choice lists and zip lookups come from two static maps that the static
 * block fills once. The form handler checks the required FORM_FIELDS, the zip shape, the country
 * (against DepositRoutes.COUNTRIES) and the choice keys, then replaces the stored form and copies
 * the names onto the account. A route call needs a stored form; it sets the route, clears the
 * photos and makes a new 16-hex-digit token. Either the eKYC page opened with that token, or
 * documents after at least two decodable images, sets authsta to "3" and clears the route, so each
 * token or photo set finishes only once. supplementInfo clears the supplement flags that
 * supplement reports to the market tab.
 */
public final class KycRoutes {

    /** The choice lists (getSelInfo type to key and label), in the order the app shows them. */
    static final Map<String, String[]> CHOICES = new LinkedHashMap<>();
    /** zip -> prefecture, city, town. */
    static final Map<String, String[]> ZIPS = new LinkedHashMap<>();

    static {
        CHOICES.put("professional", new String[]{"1", "会社員", "2", "会社役員", "3", "自営業", "4", "公務員", "5", "学生", "99", "その他"});
        CHOICES.put("income", new String[]{"1", "300万円未満", "2", "300万円以上1000万円未満", "3", "1000万円以上"});
        CHOICES.put("purposes", new String[]{"1", "資産運用", "2", "決済", "3", "送金", "99", "その他"});
        CHOICES.put("fancials", new String[]{"1", "100万円未満", "2", "100万円以上500万円未満", "3", "500万円以上"});
        CHOICES.put("experience", new String[]{"1", "なし", "2", "株式", "3", "FX", "99", "その他"});
        CHOICES.put("channel", new String[]{"1", "インターネット検索", "2", "知人の紹介", "3", "セミナー・教室", "4", "他サイト", "99", "その他"});
        CHOICES.put("industry", new String[]{"1", "製造業", "2", "金融業", "3", "情報通信業", "99", "その他"});
        ZIPS.put("1000001", new String[]{"東京都", "千代田区", "千代田"});
        ZIPS.put("5300001", new String[]{"大阪府", "大阪市北区", "梅田"});
    }

    static final String[] FORM_FIELDS = {"efirstname", "elastname", "jfirstname", "jlastname", "romefirstname",
            "romelastname", "sex", "countries", "birthday", "postcode1", "postcode2", "city", "county", "address",
            "professional[]", "income", "purposes[]", "fancials", "experience", "channel"};

    static void register(Routes r) {
        r.addPrefix("/api/user/getSelInfo/type", KycRoutes::choices);
        r.addPrefix("/api/user/getAddress/zip", KycRoutes::address);
        r.addSignedIn("/ajax/user/addnameinfo", KycRoutes::form);
        r.addSignedIn("/api/user/getUserCache", KycRoutes::cache);
        r.addSignedIn("/ajax/user/comshowinfo", (q, s) -> hasForm(s) ? Reply.ok() : Reply.fail(NO_FORM));
        r.addSignedIn("/ajax/user/turnekyc", (q, s) -> route(s, "ekyc"));
        r.addSignedIn("/ajax/user/turnupload", (q, s) -> route(s, "upload"));
        r.addSignedIn("/api/user/getQrcode", KycRoutes::link);
        r.addPrefix("/ekyc", KycRoutes::ekycPage);
        r.addSignedIn("/ajax/user/singleImg", KycRoutes::image);
        r.addSignedIn("/ajax/user/addname", KycRoutes::documents);
        r.addSignedIn("/account/safe/upolsta", KycRoutes::postpone);
        r.addSignedIn("/account/safe/upoldinfo", KycRoutes::supplementInfo);
    }

    static final String NO_FORM = "本人確認情報が登録されていません";

    /** data.retSel: key -> label of the asked type; an unknown type is refused. */
    static Reply choices(Request q, State s) {
        String[] list = CHOICES.get(Routes.rest(q, "/api/user/getSelInfo/type"));
        if (list == null) return Reply.fail("選択肢がありません");
        JsonObject sel = new JsonObject();
        for (int i = 0; i < list.length; i += 2) sel.addProperty(list[i], list[i + 1]);
        JsonObject data = new JsonObject();
        data.add("retSel", sel);
        return Reply.ok(data);
    }

    /** data.address.results[] of {address1, address2, address3} for a 7-digit zip code. */
    static Reply address(Request q, State s) {
        String[] a = ZIPS.get(Routes.rest(q, "/api/user/getAddress/zip"));
        if (a == null) return Reply.fail("該当する住所がありません");
        JsonObject found = new JsonObject();
        for (int i = 0; i < 3; i++) found.addProperty("address" + (i + 1), a[i]);
        JsonArray results = new JsonArray();
        results.add(found);
        JsonObject address = new JsonObject();
        address.add("results", results);
        JsonObject data = new JsonObject();
        data.add("address", address);
        return Reply.ok(data);
    }

    static boolean known(String type, String key) {
        String[] list = CHOICES.get(type);
        for (int i = 0; i < list.length; i += 2) if (list[i].equals(key)) return true;
        return false;
    }

    static boolean hasForm(State s) {
        return !s.kyc(s.user()).form.isEmpty();
    }

    /** The KYC form: every field present (staycardtime outside 日本), a known country and choices, a 3+4-digit zip code. */
    static Reply form(Request q, State s) {
        State.Account a = s.user();
        if (!"0".equals(a.authsta)) return Reply.fail("本人確認はすでに申請済みです");
        for (String f : FORM_FIELDS) {
            if (q.param(f).trim().isEmpty()) return Reply.fail("入力されていない項目があります（" + f + "）");
        }
        if (!"200".equals(q.param("countries")) && q.param("staycardtime").trim().isEmpty()) {
            return Reply.fail("入力されていない項目があります（staycardtime）");
        }
        if (!q.param("postcode1").matches("\\d{3}") || !q.param("postcode2").matches("\\d{4}")) {
            return Reply.fail("郵便番号は3桁と4桁の数字で入力してください");
        }
        boolean country = false;
        for (String[] c : DepositRoutes.COUNTRIES) country |= c[0].equals(q.param("countries"));
        if (!country || !known("professional", q.param("professional[]")) || !known("purposes", q.param("purposes[]"))
                || !known("fancials", q.param("fancials")) || !known("experience", q.param("experience"))
                || !known("channel", q.param("channel"))) {
            return Reply.fail("選択項目に誤りがあります");
        }
        State.Kyc k = s.kyc(a);
        k.form.clear();
        k.form.putAll(q.params);
        a.efirstname = q.param("efirstname");
        a.elastname = q.param("elastname");
        a.jfirstname = q.param("jfirstname");
        a.jlastname = q.param("jlastname");
        return Reply.ok();
    }

    /** data.redInfo: the form as stored (sex as a number). */
    static Reply cache(Request q, State s) {
        if (!hasForm(s)) return Reply.fail(NO_FORM);
        Map<String, String> f = s.kyc(s.user()).form;
        JsonObject info = new JsonObject();
        for (String key : new String[]{"efirstname", "elastname", "jfirstname", "jlastname", "romefirstname",
                "romelastname", "birthday", "zipcode", "city", "county", "address", "housenumber", "income"}) {
            info.addProperty(key, f.getOrDefault(key, ""));
        }
        info.addProperty("sex", Integer.parseInt(f.get("sex")));
        JsonObject data = new JsonObject();
        data.add("redInfo", info);
        return Reply.ok(data);
    }

    /** The confirm screen's route: "ekyc" gets a new link token, "upload" starts a new set of images. */
    static Reply route(State s, String route) {
        if (!hasForm(s)) return Reply.fail(NO_FORM);
        State.Kyc k = s.kyc(s.user());
        k.route = route;
        k.photos.clear();
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 16; i++) token.append(Integer.toHexString(s.random.nextInt(16)));
        k.ekycToken = token.toString();
        return Reply.ok();
    }

    /** data.qrcode: the eKYC link the user opens on the phone. */
    static Reply link(Request q, State s) {
        State.Kyc k = s.kyc(s.user());
        if (!"ekyc".equals(k.route)) return Reply.fail("スピーディー本人確認が選択されていません");
        JsonObject data = new JsonObject();
        data.addProperty("qrcode", "https://appapi.exchange.example/ekyc/" + k.ekycToken);
        return Reply.ok(data);
    }

    /** The page behind the eKYC link: taking it through sends the application to review (authsta "3"). */
    static Reply ekycPage(Request q, State s) {
        String token = Routes.rest(q, "/ekyc");
        for (Map.Entry<String, State.Kyc> e : s.kyc.entrySet()) {
            if (!token.isEmpty() && token.equals(e.getValue().ekycToken) && "ekyc".equals(e.getValue().route)) {
                s.account(e.getKey()).authsta = "3";
                e.getValue().route = "";
                return Reply.html("<html><body><p>本人確認の手続きが完了しました。</p></body></html>");
            }
        }
        return Reply.html("<html><body><p>このリンクは無効です。</p></body></html>");
    }

    /** photo[] = data:image/jpeg;base64,<data>: one identity document image. */
    static Reply image(Request q, State s) {
        State.Kyc k = s.kyc(s.user());
        if (!"upload".equals(k.route)) return Reply.fail("書類アップロードが選択されていません");
        String photo = q.param("photo[]");
        String prefix = "data:image/jpeg;base64,";
        byte[] bytes;
        try {
            bytes = photo.startsWith(prefix) ? Base64.getMimeDecoder().decode(photo.substring(prefix.length())) : new byte[0];
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) return Reply.fail("画像を読み込めません");
        k.photos.add(bytes.length);
        return Reply.ok();
    }

    /** Ends the upload: at least two images send the application to review (authsta "3"). */
    static Reply documents(Request q, State s) {
        State.Kyc k = s.kyc(s.user());
        if (!"upload".equals(k.route) || k.photos.size() < 2) return Reply.fail("本人確認書類を2枚以上アップロードしてください");
        s.user().authsta = "3";
        k.route = "";
        return Reply.ok();
    }

    /** The market tab's data.kycsup: asked while information is missing and not postponed. */
    static JsonObject supplement(State s, State.Account a) {
        State.Kyc k = s.kyc(a);
        JsonObject o = new JsonObject();
        o.addProperty("popSta", (k.askRomeName || k.askInfo) && k.postponed == 0 ? 1 : 0);
        o.addProperty("authtype", Integer.parseInt(a.authtype));
        o.addProperty("popPartInfo", k.askInfo ? 1 : 0);
        o.addProperty("popPartRomeName", k.askRomeName ? 1 : 0);
        return o;
    }

    /** state 1 = ask later, 2 = not during this login. */
    static Reply postpone(Request q, State s) {
        if (!q.param("state").matches("[12]")) return Reply.fail("state が正しくありません");
        s.kyc(s.user()).postponed = Integer.parseInt(q.param("state"));
        return Reply.ok();
    }

    /** The supplement: romaji name (or company name under romelastname) and the asked selections. */
    static Reply supplementInfo(Request q, State s) {
        State.Account a = s.user();
        State.Kyc k = s.kyc(a);
        boolean company = "2".equals(a.authtype);
        if (k.askRomeName) {
            String alpha = "[A-Za-z][A-Za-z .,'()\\-]*";
            if (!q.param("romelastname").trim().matches(alpha) || (!company && !q.param("romefirstname").trim().matches(alpha))) {
                return Reply.fail("ローマ字（アルファベット）で入力してください");
            }
        }
        if (k.askInfo && (!known("fancials", q.param("fancials")) || !known("experience", q.param("experience"))
                || !known("channel", q.param("channel")) || (company && !known("industry", q.param("industry"))))) {
            return Reply.fail("お客様情報の選択に誤りがあります");
        }
        for (String f : new String[]{"romefirstname", "romelastname", "fancials", "experience", "channel", "industry",
                "experience_other", "channel_other", "industry_other"}) {
            if (!q.param(f).isEmpty()) k.form.put(f, q.param(f).trim());
        }
        k.askRomeName = false;
        k.askInfo = false;
        return Reply.json(Reply.envelope(1, "お客様情報を登録しました", new JsonPrimitive("")));
    }
}
