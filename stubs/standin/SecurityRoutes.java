// Stand-in for the exchange's server, used when running the app here: account security (phone
// binding by SMS, login and trade passwords, the trade-password reset by SMS, Google Authenticator)
// and the PDF documents the app links to.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class SecurityRoutes {

    static void register(Routes r) {
        r.add("/index/index/suffix", SecurityRoutes::countryCodes);
        r.addSignedIn("/ajax/user/issetuphone", SecurityRoutes::phoneFree);
        r.addSignedIn("/ajax/user/mobilesms/opt/bind", SecurityRoutes::smsToNewPhone);
        r.addSignedIn("/ajax/user/mobilesms/opt/verify/type/sms", SecurityRoutes::smsToOwnPhone);
        r.addSignedIn("/ajax/user/userbindmobile", SecurityRoutes::bindPhone);
        r.addSignedIn("/ajax/user/bindingVerfiymobile/limit/2", SecurityRoutes::checkOwnPhone);
        r.addSignedIn("/api/user/checkUserPwtSet", SecurityRoutes::tradePasswordSet);
        r.addSignedIn("/api/user/getResetPwtStatus", SecurityRoutes::resetStatus);
        r.addSignedIn("/ajax/user/setpwtrade", SecurityRoutes::resetTradePassword);
        r.addSignedIn("/ajax/user/pw", SecurityRoutes::changePassword);
        r.addSignedIn("/ajax/user/pwtrade", SecurityRoutes::changeTradePassword);
        r.addSignedIn("/ajax/user/getsecret", SecurityRoutes::gaSecret);
        r.addSignedIn("/ajax/user/ga", SecurityRoutes::ga);
        r.add("/chart", (q, s) -> QrImage.chart(q, s)); // not a method reference: zxing loads on first use
        r.addPrefix("/index/index/pdf", (q, s) -> new Reply(200, "application/pdf", pdf(Routes.rest(q, "/index/index/pdf"))));
    }

    /** A one-page PDF whose lines name the document: the same name gives the same bytes. */
    public static byte[] pdf(String name) {
        name = name.replaceAll("[^a-z0-9_.-]", "_");
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 15 TL");
        for (int i = 1; i <= 50; i++) text.append(" (Stand-in document ").append(name).append(", line ").append(i).append(") '");
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    static final String[] COUNTRY_CODES = {"81", "1", "44", "86", "82", "886"};

    /** data[].iso: the country calling codes a phone may have, "status" "1". */
    static Reply countryCodes(Request q, State s) {
        JsonArray list = new JsonArray();
        for (String iso : COUNTRY_CODES) {
            JsonObject c = new JsonObject();
            c.addProperty("iso", iso);
            list.add(c);
        }
        return Reply.ok(list);
    }

    static String key(State s) {
        return s.user().email.toLowerCase(Locale.ROOT);
    }

    /** A number of 6 to 15 digits after a known "+<code>". */
    static String badPhone(String prefix, String mobile) {
        boolean known = false;
        for (String iso : COUNTRY_CODES) known |= prefix.equals("+" + iso);
        if (!known) return "Choose the country code.";
        if (!mobile.matches("[0-9]{6,15}")) return "Enter the phone number in digits.";
        return null;
    }

    static boolean ownPhone(State.Account a, String prefix, String mobile) {
        return !a.mobile.isEmpty() && a.mobile.equals(mobile) && a.mobilePrefix.equals(prefix);
    }

    /** mobile, prefix: usable unless malformed or bound to another account. */
    static Reply phoneFree(Request q, State s) {
        String prefix = q.param("prefix"), mobile = q.param("mobile");
        String bad = badPhone(prefix, mobile);
        if (bad != null) return Reply.fail(bad);
        for (State.Account a : s.accounts.values()) {
            if (a != s.user() && ownPhone(a, prefix, mobile)) return Reply.fail("This phone number is used by another account.");
        }
        return Reply.ok();
    }

    static Reply sms(Request q, State s) {
        if (q.param("captcha").trim().isEmpty() || !s.captchaOk(q.param("captcha"))) return Reply.fail(AccountRoutes.BAD_CAPTCHA);
        s.sendSms(q.param("prefix"), q.param("mobile"));
        return Reply.json(Reply.envelope(1, "The code was sent by SMS.", null));
    }

    /** mobile, prefix, captcha: a code for a number to bind (the account has none yet). */
    static Reply smsToNewPhone(Request q, State s) {
        if (!s.user().mobile.isEmpty()) return Reply.fail("A phone number is already bound.");
        String bad = badPhone(q.param("prefix"), q.param("mobile"));
        return bad != null ? Reply.fail(bad) : sms(q, s);
    }

    /** mobile, prefix, captcha: a code to the account's own number. */
    static Reply smsToOwnPhone(Request q, State s) {
        if (!ownPhone(s.user(), q.param("prefix"), q.param("mobile"))) return Reply.fail("This is not the phone number of this account.");
        return sms(q, s);
    }

    /** The code last sent to prefix + mobile; used once. */
    static boolean codeOk(Request q, State s) {
        String sent = s.smsCodes.get(q.param("prefix") + " " + q.param("mobile"));
        if (sent == null || !sent.equals(q.param("mobilecode").trim())) return false;
        s.smsCodes.remove(q.param("prefix") + " " + q.param("mobile"));
        return true;
    }

    /** prefix, mobile, mobilecode: binds the number the code was sent to. */
    static Reply bindPhone(Request q, State s) {
        if (!codeOk(q, s)) return Reply.fail("The SMS code is wrong.");
        s.user().mobilePrefix = q.param("prefix");
        s.user().mobile = q.param("mobile");
        return Reply.json(Reply.envelope(1, "The phone number is bound.", null));
    }

    /** prefix, mobile, mobilecode: the own number checked by SMS; data.token allows a trade-password reset. */
    static Reply checkOwnPhone(Request q, State s) {
        if (!ownPhone(s.user(), q.param("prefix"), q.param("mobile")) || !codeOk(q, s)) return Reply.fail("The SMS code is wrong.");
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 24; i++) token.append(Integer.toHexString(s.random.nextInt(16)));
        s.resetTokens.put(key(s), token.toString());
        JsonObject d = new JsonObject();
        d.addProperty("token", token.toString());
        return Reply.ok(d);
    }

    /** status 1 = the account has a trade password. */
    static Reply tradePasswordSet(Request q, State s) {
        return s.user().tradePassword.isEmpty() ? Reply.fail("No trade password is set.") : Reply.ok();
    }

    /** data.reset: "1" while an SMS-checked reset is open. */
    static Reply resetStatus(Request q, State s) {
        JsonObject d = new JsonObject();
        d.addProperty("reset", s.resetTokens.containsKey(key(s)) ? "1" : "0");
        return Reply.ok(d);
    }

    static String badNewPassword(String pw, String again) {
        if (pw.length() < 6) return "The new password needs at least 6 characters.";
        if (!pw.equals(again)) return "The new passwords do not match.";
        return null;
    }

    /** pwtrade, repwtrade, token, reset, captcha: a new trade password after the SMS check. */
    static Reply resetTradePassword(Request q, State s) {
        if (q.param("captcha").trim().isEmpty() || !s.captchaOk(q.param("captcha"))) return Reply.fail(AccountRoutes.BAD_CAPTCHA);
        String token = s.resetTokens.get(key(s));
        if (!s.user().tradePassword.isEmpty() && (token == null || !token.equals(q.param("token")))) {
            return Reply.fail("Check your phone number by SMS first.");
        }
        String bad = badNewPassword(q.param("pwtrade"), q.param("repwtrade"));
        if (bad != null) return Reply.fail(bad);
        s.user().tradePassword = q.param("pwtrade");
        s.resetTokens.remove(key(s));
        return Reply.json(Reply.envelope(1, "The trade password was reset.", null));
    }

    /** oldpw, pw, repw. */
    static Reply changePassword(Request q, State s) {
        if (!s.user().password.equals(q.param("oldpw"))) return Reply.fail("The current password is wrong.");
        String bad = badNewPassword(q.param("pw"), q.param("repw"));
        if (bad != null) return Reply.fail(bad);
        s.user().password = q.param("pw");
        return Reply.ok();
    }

    /** oldpwtrade, pwtrade, repwtrade. */
    static Reply changeTradePassword(Request q, State s) {
        if (!s.user().tradePassword.equals(q.param("oldpwtrade"))) return Reply.fail("The current trade password is wrong.");
        String bad = badNewPassword(q.param("pwtrade"), q.param("repwtrade"));
        if (bad != null) return Reply.fail(bad);
        s.user().tradePassword = q.param("pwtrade");
        return Reply.ok();
    }

    /** data.secret: a new Base32 secret offered for binding (kept until bound). */
    static Reply gaSecret(Request q, State s) {
        if (s.user().gaBound) return Reply.fail("Google Authenticator is already set up.");
        String secret = Totp.newSecret(s.random);
        s.gaOffered.put(key(s), secret);
        JsonObject d = new JsonObject();
        d.addProperty("secret", secret);
        return Reply.ok(d);
    }

    /** secret, ga: binds the offered secret when ga is its current code; opt=remove, ga: unbinds. */
    static Reply ga(Request q, State s) {
        State.Account a = s.user();
        if ("remove".equals(q.param("opt"))) {
            if (!a.gaBound) return Reply.fail("Google Authenticator is not set up.");
            if (!Totp.check(a.gaSecret, q.param("ga"))) return Reply.fail("Enter the correct Google Authenticator code.");
            a.gaBound = false;
            a.gaSecret = "";
            return Reply.ok();
        }
        String secret = s.gaOffered.get(key(s));
        if (secret == null || !secret.equals(q.param("secret"))) return Reply.fail("Open this screen again for a new key.");
        if (!Totp.check(secret, q.param("ga"))) return Reply.fail("Enter the correct Google Authenticator code.");
        a.gaSecret = secret;
        a.gaBound = true;
        s.gaOffered.remove(key(s));
        return Reply.ok();
    }
}
