// Stand-in for the exchange's server, used when running the app here: sign-in, registration,
// password mail, identity code, fingerprint login, the user's profile and assets, login-time popups.
package standin;

import com.google.gson.JsonObject;

import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

public final class AccountRoutes {

    static void register(Routes r) {
        r.add("/ajax/user/regemail/symbol/1", AccountRoutes::emailFlags);
        r.add("/ajax/user/regemail/symbol/2", AccountRoutes::emailFree);
        r.add("/ajax/user/login", AccountRoutes::login);
        r.add("/ajax/user/reg", AccountRoutes::reg);
        r.add("/ajax/user/forgetpw", AccountRoutes::forgetPassword);
        r.add("/ajax/user/logout", AccountRoutes::logout);
        r.add("/api/user/getAuthStatus", AccountRoutes::authStatus);
        r.add("/ajax/user/ajaxgacaptcha", AccountRoutes::secondFactor);
        r.add("/ajax/user/fplogin", AccountRoutes::fingerLogin);
        r.addSignedIn("/ajax/user/commitcode", AccountRoutes::commitCode);
        r.addSignedIn("/api/user/getGaBind", AccountRoutes::gaBind);
        r.addSignedIn("/ajax/user/user", AccountRoutes::user);
        r.addSignedIn("/ajax/user/finance", AccountRoutes::finance);
        r.addSignedIn("/ajax/user/fpset", AccountRoutes::fingerSet);
        r.addSignedIn("/ajax/user/springFrame", AccountRoutes::popups);
        r.addSignedIn("/ajax/user/gaConfirm", AccountRoutes::gaConfirm);
    }

    static final String BAD_CAPTCHA = "The image code is wrong.";

    static boolean validEmail(String e) {
        return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** Email check at login: int data bitmask, 1 = registered, 4 = GA bound (2 is never set). */
    static Reply emailFlags(Request q, State s) {
        State.Account a = s.account(q.param("email"));
        int flags = a == null ? 0 : 1 | (a.gaBound ? 4 : 0);
        JsonObject o = Reply.envelope(1, a == null ? "This e-mail address is not registered." : "", null);
        o.addProperty("data", flags);
        return Reply.json(o);
    }

    /** Email check at registration: status 1 = usable, 0 + msg = invalid or taken. */
    static Reply emailFree(Request q, State s) {
        String email = q.param("email").trim();
        if (!validEmail(email)) return Reply.fail("Enter a valid e-mail address.");
        if (s.account(email) != null) return Reply.fail("This e-mail address is already registered.");
        return Reply.ok();
    }

    /** email, pw, captcha, ga: a wrong image code answers data "captcha"; GA is required once bound. */
    static Reply login(Request q, State s) {
        if (!s.captchaOk(q.param("captcha"))) {
            JsonObject o = Reply.envelope(0, BAD_CAPTCHA, null);
            o.addProperty("data", "captcha");
            return Reply.json(o);
        }
        State.Account a = s.account(q.param("email"));
        if (a == null || !a.password.equals(q.param("pw"))) return Reply.fail("The e-mail address or password is wrong.");
        if (a.gaBound && !Totp.check(a.gaSecret, q.param("ga"))) return Reply.fail("Enter the correct Google Authenticator code.");
        signIn(s, a);
        return Reply.ok();
    }

    static void signIn(State s, State.Account a) {
        s.signedIn = a.email.toLowerCase(java.util.Locale.ROOT);
        if ("2".equals(a.gaNag)) a.gaNag = ""; // "not this login" ends with a new login
        if (s.kyc(a).postponed == 2) s.kyc(a).postponed = 0; // the KYC supplement's too
    }

    /** email, pw, repw, pwtrade, repwtrade, captcha: creates the account (not signed in). */
    static Reply reg(Request q, State s) {
        String email = q.param("email").trim();
        String pw = q.param("pw"), trade = q.param("pwtrade");
        if (!s.captchaOk(q.param("captcha"))) return Reply.fail(BAD_CAPTCHA);
        if (!validEmail(email)) return Reply.fail("Enter a valid e-mail address.");
        if (s.account(email) != null) return Reply.fail("This e-mail address is already registered.");
        if (pw.length() < 6) return Reply.fail("The password needs at least 6 characters.");
        if (!pw.equals(q.param("repw"))) return Reply.fail("The passwords do not match.");
        if (trade.length() < 6) return Reply.fail("The trade password needs at least 6 characters.");
        if (!trade.equals(q.param("repwtrade"))) return Reply.fail("The trade passwords do not match.");
        State.Account a = s.register(email, pw, trade);
        s.mail(email, "Welcome. Your identity code is " + a.identityCode);
        return Reply.ok();
    }

    /** email, captcha: "mails" a reset notice to a known address. */
    static Reply forgetPassword(Request q, State s) {
        if (!s.captchaOk(q.param("captcha"))) return Reply.fail(BAD_CAPTCHA);
        State.Account a = s.account(q.param("email"));
        if (a == null) return Reply.fail("This e-mail address is not registered.");
        s.mail(a.email, "A password reset was requested for this account.");
        return Reply.ok();
    }

    static Reply logout(Request q, State s) {
        s.signedIn = null;
        return Reply.ok();
    }

    /** data.authsta; with nobody signed in a plain refusal (not "LT": MainActivity asks at every start). */
    static Reply authStatus(Request q, State s) {
        State.Account a = s.user();
        if (a == null) return Reply.fail("Not signed in.");
        JsonObject data = new JsonObject();
        data.addProperty("authsta", a.authsta);
        return Reply.ok(data);
    }

    /** The status itself is the flag: 1 = GA bound, 0 = not bound. */
    static Reply gaBind(Request q, State s) {
        return s.user().gaBound ? Reply.ok() : Reply.fail("Google Authenticator is not set up.");
    }

    /** usercode = the mailed identity code; the right one completes verification (authsta "2", auth "1"). */
    static Reply commitCode(Request q, State s) {
        State.Account a = s.user();
        if (!s.captchaOk(q.param("captcha"))) return Reply.fail(BAD_CAPTCHA);
        if (a.gaBound && !q.param("ga").isEmpty() && !Totp.check(a.gaSecret, q.param("ga"))) {
            return Reply.fail("Enter the correct Google Authenticator code.");
        }
        if ("2".equals(a.authsta)) return Reply.fail("Verification is already complete.");
        if (!q.param("usercode").trim().equals(a.identityCode)) return Reply.fail("The code is wrong.");
        a.authsta = "2";
        a.auth = "1";
        return Reply.ok();
    }

    /** UserBean: data fields are all strings. */
    static Reply user(Request q, State s) {
        State.Account a = s.user();
        JsonObject d = new JsonObject();
        d.addProperty("uid", a.uid);
        d.addProperty("email", a.email);
        d.addProperty("name", a.name);
        d.addProperty("auth", a.auth);
        d.addProperty("authtype", a.authtype);
        d.addProperty("phone", a.mobile);
        d.addProperty("gatransfer", a.gatransfer);
        d.addProperty("bankuser", a.bankuser);
        d.addProperty("invite_code", a.inviteCode);
        d.addProperty("efirstname", a.efirstname);
        d.addProperty("elastname", a.elastname);
        d.addProperty("jfirstname", a.jfirstname);
        d.addProperty("jlastname", a.jlastname);
        return Reply.ok(d);
    }

    /**
     * UserFragment: data {cny_total, cny_balance, cny_lock, <coin>_balance/_lock/_loan} and msg
     * {<coin>: last price}, all strings.
     */
    static Reply finance(Request q, State s) {
        State.Account a = s.user();
        JsonObject d = new JsonObject();
        d.addProperty("cny_total", s.totalJpy(a).toPlainString());
        State.Balance jpy = a.balance("jpy");
        // whole yen: the easy-trade panels read it with Integer.valueOf
        d.addProperty("cny_balance", jpy.available.setScale(0, RoundingMode.DOWN).toPlainString());
        d.addProperty("cny_lock", jpy.locked.toPlainString());
        JsonObject prices = new JsonObject();
        for (State.Coin c : s.coins.values()) {
            State.Balance b = a.balance(c.ename);
            d.addProperty(c.ename + "_balance", b.available.toPlainString());
            d.addProperty(c.ename + "_lock", b.locked.toPlainString());
            d.addProperty(c.ename + "_loan", b.loan.toPlainString());
            prices.addProperty(c.ename, c.fmt(c.last));
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.add("msg", prices);
        o.add("data", d);
        return Reply.json(o);
    }

    /** username: data "1" = the account needs a GA code for fingerprint login, "3" = nothing more. */
    static Reply secondFactor(Request q, State s) {
        State.Account a = s.account(q.param("username"));
        return Reply.ok(a != null && a.gaBound ? "1" : "3");
    }

    /**
     * Turns fingerprint login on for the signed-in account: publicKey (Base64 X.509 RSA key), pw
     * (login password). data = the token the app keeps as finger_open_data and signs at login.
     */
    static Reply fingerSet(Request q, State s) throws Exception {
        State.Account a = s.user();
        if (!a.password.equals(q.param("pw"))) return Reply.fail("The password is wrong.");
        String key = q.param("publicKey").replaceAll("[\\r\\n]", "").replace(' ', '+');
        try {
            publicKey(key);
        } catch (Exception e) {
            return Reply.fail("The public key is not valid.");
        }
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 32; i++) token.append(Integer.toHexString(s.random.nextInt(16)));
        a.fingerKey = key;
        a.fingerToken = token.toString();
        return Reply.ok(a.fingerToken);
    }

    /**
     * email, random, signResult, versioncode[, ga | captcha]: checks SHA256withRSA over
     * "account=<email>&random=<random>&scontent=<token>"; data "-100" when no key is registered.
     */
    static Reply fingerLogin(Request q, State s) throws Exception {
        String email = q.param("email");
        State.Account a = s.account(email);
        if (a == null || a.fingerKey.isEmpty()) {
            JsonObject o = Reply.envelope(0, "Fingerprint login is not set up for this account.", null);
            o.addProperty("data", "-100");
            return Reply.json(o);
        }
        if (!s.captchaOk(q.param("captcha"))) return Reply.fail(BAD_CAPTCHA);
        boolean good;
        try {
            Signature v = Signature.getInstance("SHA256withRSA");
            v.initVerify(publicKey(a.fingerKey));
            v.update(("account=" + email + "&random=" + q.param("random") + "&scontent=" + a.fingerToken)
                    .getBytes(StandardCharsets.UTF_8));
            good = v.verify(Base64.getMimeDecoder().decode(q.param("signResult").replace(' ', '+')));
        } catch (Exception e) {
            good = false;
        }
        if (!good) return Reply.fail("Fingerprint verification failed.");
        if (a.gaBound && !Totp.check(a.gaSecret, q.param("ga"))) return Reply.fail("Enter the correct Google Authenticator code.");
        signIn(s, a);
        return Reply.ok();
    }

    static PublicKey publicKey(String base64) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(base64)));
    }

    /**
     * Market tab popups at login: data.ga.popSta (1 = suggest GA: not bound and not declined),
     * data.sygnain.popSta (1 = deposits await an application: DepositRoutes),
     * data.kycsup.{popSta, authtype, popPartInfo, popPartRomeName}; all ints.
     */
    static Reply popups(Request q, State s) {
        State.Account a = s.user();
        JsonObject ga = new JsonObject();
        ga.addProperty("popSta", !a.gaBound && a.gaNag.isEmpty() ? 1 : 0);
        JsonObject sygna = new JsonObject();
        sygna.addProperty("popSta", DepositRoutes.popupDue(s) ? 1 : 0);
        JsonObject kyc = KycRoutes.supplement(s, a);
        JsonObject d = new JsonObject();
        d.add("ga", ga);
        d.add("sygnain", sygna);
        d.add("kycsup", kyc);
        return Reply.ok(d);
    }

    /** gasta: "3" = never suggest GA again, "2" = not again until the next login. */
    static Reply gaConfirm(Request q, State s) {
        String answer = q.param("gasta");
        s.user().gaNag = answer.isEmpty() ? "2" : answer;
        return Reply.ok();
    }
}
