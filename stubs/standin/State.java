// Stand-in for the exchange's server, used when running the app here: the in-memory state of one
// device (accounts, the signed-in user, balances, market data, the current image captcha).
//
// Seeded accounts:
//   demo@example.com    / password123, trade password 123456: identity verified (auth "1",
//                         authsta "2"), mobile +81 09012345678 bound, no GA, balances in JPY and coins.
//   pending@example.com / password123, trade password 123456: not verified yet (auth "0", authsta
//                         "5" = postcard mailed), mobile bound; its mailed identity code is 135790.
// A registered account gets a random identity code: mailedCode(email). The image captcha last drawn
// is in `captcha`. The host side may read or change anything here; lock on this object while doing so.
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public final class State {

    public static final class Balance {
        public BigDecimal available = BigDecimal.ZERO;
        public BigDecimal locked = BigDecimal.ZERO;
        public BigDecimal loan = BigDecimal.ZERO;
    }

    public static final class Account {
        public String email, password, tradePassword, uid;
        public String auth = "0";       // "1" = identity verified (user.auth)
        public String authsta = "0";    // 0 none, 1 info checking, 2 done, 3 reviewing, 4 postcard ready, 5 postcard mailed
        public String authtype = "1";
        public String name = "", efirstname = "", elastname = "", jfirstname = "", jlastname = "";
        public String mobile = "", mobilePrefix = "";   // empty = no mobile bound
        public String gaSecret = "";                    // Base32 TOTP secret
        public boolean gaBound;
        public String gaNag = "";                       // answer to the GA nag: "" none, "2" this login, "3" never again
        public String fingerKey = "";                   // Base64 X.509 RSA public key for fingerprint login
        public String fingerToken = "";                 // the "scontent" the app signs with it
        public String identityCode = "";                // the code "mailed" to the user (AuthCodeActivity)
        public String inviteCode = "", gatransfer = "0", bankuser = "0";
        public final Map<String, Balance> balances = new LinkedHashMap<>(); // "jpy" and coin enames

        public Balance balance(String coin) {
            return balances.computeIfAbsent(coin.toLowerCase(Locale.ROOT), k -> new Balance());
        }
    }

    public static final class Coin {
        public final String ename, name;               // code and display name
        public final int priceDecimals, vendDecimals, amountDecimals;
        public double last, yesterday, high, low, volume;
        public boolean trade = true, vend = true, finance = true, in = true, out = true;

        Coin(String ename, String name, int priceDecimals, int vendDecimals, int amountDecimals, double price, double volume) {
            this.ename = ename;
            this.name = name;
            this.priceDecimals = priceDecimals;
            this.vendDecimals = vendDecimals;
            this.amountDecimals = amountDecimals;
            this.last = price;
            this.yesterday = price * 0.98;
            this.high = price * 1.02;
            this.low = price * 0.97;
            this.volume = volume;
        }

        public double sell() { return last * 1.001; }  // best ask

        public double buy() { return last * 0.999; }   // best bid

        public String fmt(double v) {
            return BigDecimal.valueOf(v).setScale(priceDecimals, RoundingMode.HALF_UP).toPlainString();
        }
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();   // by lower-case email
    public String signedIn;                                                 // email of the device's user, or null
    public String captcha = "";                                             // code of the last captcha image
    public final Map<String, Coin> coins = new LinkedHashMap<>();          // by ename, in list order
    public final Map<String, List<String>> mails = new LinkedHashMap<>();  // "sent" mail per address
    public final Map<String, String> alarms = new LinkedHashMap<>();       // "token|website|region|coin" -> "min-max"
    public final Random random = new Random();
    private int nextUid = 100001;

    public State() {
        // Display names: Bitcoin, Ethereum, Bitcoin Cash, Litecoin and Dogecoin in katakana; DOT and TRX as is.
        addCoin(new Coin("btc", "ビットコイン", 0, 0, 4, 6500000, 123.4567));
        addCoin(new Coin("eth", "イーサリアム", 0, 0, 4, 350000, 845.1234));
        addCoin(new Coin("bch", "ビットコインキャッシュ", 0, 0, 4, 60000, 310.5));
        addCoin(new Coin("ltc", "ライトコイン", 1, 1, 4, 12000, 520.25));
        addCoin(new Coin("doge", "ドージコイン", 3, 3, 2, 20.5, 1500000));
        addCoin(new Coin("dot", "DOT", 2, 2, 2, 1000, 9800));
        addCoin(new Coin("trx", "TRX", 3, 3, 2, 18.2, 2500000));

        Account demo = register("demo@example.com", "password123", "123456");
        demo.auth = "1";
        demo.authsta = "2";
        demo.name = "Demo User";
        demo.efirstname = "Demo";
        demo.elastname = "User";
        demo.mobile = "09012345678";
        demo.mobilePrefix = "+81";
        demo.gaNag = "3";
        demo.inviteCode = "DEMO01";
        demo.bankuser = "1";
        setBalance(demo, "jpy", "1000000", "50000");
        setBalance(demo, "btc", "0.5", "0.01");
        setBalance(demo, "eth", "2", "0");
        setBalance(demo, "bch", "1.5", "0");
        setBalance(demo, "ltc", "3", "0");
        setBalance(demo, "doge", "1000", "0");
        setBalance(demo, "dot", "10", "0");
        setBalance(demo, "trx", "500", "0");

        Account pending = register("pending@example.com", "password123", "123456");
        pending.authsta = "5";
        pending.mobile = "09087654321";
        pending.mobilePrefix = "+81";
        pending.identityCode = "135790";
        setBalance(pending, "jpy", "10000", "0");
    }

    private void addCoin(Coin c) {
        coins.put(c.ename, c);
    }

    private static void setBalance(Account a, String coin, String available, String locked) {
        a.balance(coin).available = new BigDecimal(available);
        a.balance(coin).locked = new BigDecimal(locked);
    }

    /** The signed-in user of the device, or null. */
    public Account user() {
        return signedIn == null ? null : accounts.get(signedIn);
    }

    public Account account(String email) {
        return email == null ? null : accounts.get(email.trim().toLowerCase(Locale.ROOT));
    }

    /** Creates an account with zero balances for every coin; the caller has checked the input. */
    public Account register(String email, String password, String tradePassword) {
        Account a = new Account();
        a.email = email.trim();
        a.password = password;
        a.tradePassword = tradePassword;
        a.uid = String.valueOf(nextUid++);
        a.identityCode = String.format("%06d", random.nextInt(1000000));
        a.balance("jpy");
        for (String c : coins.keySet()) a.balance(c);
        accounts.put(a.email.toLowerCase(Locale.ROOT), a);
        return a;
    }

    /** The identity code "mailed" to this account, or null for an unknown address. */
    public String mailedCode(String email) {
        Account a = account(email);
        return a == null ? null : a.identityCode;
    }

    public void mail(String email, String text) {
        mails.computeIfAbsent(email.trim().toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(text);
    }

    /** A new 4-digit captcha; it replaces the previous one. */
    public String newCaptcha() {
        captcha = String.format("%04d", random.nextInt(10000));
        return captcha;
    }

    /**
     * The image captcha rule: an empty value passes (screens without a captcha field send it
     * empty), a typed value must equal the last code drawn.
     */
    public boolean captchaOk(String typed) {
        return typed == null || typed.trim().isEmpty() || typed.trim().equals(captcha);
    }

    /** Moves every price by up to 0.1% either way. */
    public void moveMarket() {
        for (Coin c : coins.values()) {
            c.last = c.last * (1 + (random.nextDouble() - 0.5) * 0.002);
            c.high = Math.max(c.high, c.last);
            c.low = Math.min(c.low, c.last);
            c.volume += random.nextDouble() * c.volume * 0.0005;
        }
    }

    /** JPY value of an account: JPY available + locked, plus every coin at its last price. */
    public BigDecimal totalJpy(Account a) {
        BigDecimal total = BigDecimal.ZERO;
        for (Map.Entry<String, Balance> e : a.balances.entrySet()) {
            BigDecimal amount = e.getValue().available.add(e.getValue().locked);
            Coin c = coins.get(e.getKey());
            total = total.add(c == null ? amount : amount.multiply(BigDecimal.valueOf(c.last)));
        }
        return total.setScale(2, RoundingMode.HALF_UP);
    }

    // ---- Easy trade (かんたん売買, EasyTradeRoutes): quotes per period, switches, orders ----

    /** Length of one easy-trade price period, in seconds: a quote holds until its period ends. */
    public static final int VEND_PERIOD = 60;

    /** One easy-trade order: type "1" buy, "2" sell; amounts as the app shows them. */
    public static final class VendOrder {
        public String coin, type, num, price, money, status;
        public long formTime, dealTime;   // Unix seconds
    }

    /** Easy-trade switches of one coin: the whole coin, its buying and its selling. */
    public static final class VendSwitch {
        public boolean trade = true, buy = true, sell = true;
    }

    /** The easy-trade quote of one coin for one period. */
    public static final class VendQuote {
        public long period;
        public BigDecimal buy, sell;
    }

    public final Map<String, VendSwitch> vendSwitches = new LinkedHashMap<>();     // by ename
    public final Map<String, VendQuote> vendQuotes = new LinkedHashMap<>();        // by ename
    public final Map<String, List<VendOrder>> vendOrders = new LinkedHashMap<>();  // by lower-case email, newest first

    public VendSwitch vendSwitch(String coin) {
        return vendSwitches.computeIfAbsent(coin, k -> new VendSwitch());
    }

    /** The coin's quote for the current period; a new period quotes 1% either side of the last price. */
    public VendQuote vendQuote(Coin c) {
        long period = System.currentTimeMillis() / 1000 / VEND_PERIOD;
        VendQuote q = vendQuotes.computeIfAbsent(c.ename, k -> new VendQuote());
        if (q.buy == null || q.period != period) {
            q.period = period;
            q.buy = BigDecimal.valueOf(c.last * 1.01).setScale(c.vendDecimals, RoundingMode.UP);
            q.sell = BigDecimal.valueOf(c.last * 0.99).setScale(c.vendDecimals, RoundingMode.DOWN);
        }
        return q;
    }

    public List<VendOrder> vendOrders(Account a) {
        return vendOrders.computeIfAbsent(a.email.toLowerCase(Locale.ROOT), k -> new ArrayList<>());
    }
}
