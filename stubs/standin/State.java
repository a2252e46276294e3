// Stand-in for the exchange's server, used when running the app here: the in-memory state of one
// device (accounts, the signed-in user, balances, market data, the current image captcha), and one
// block per area at the end (lending, security, trading, JPY money, coin deposits and withdrawals,
// KYC, easy trade).
//
// Seeded accounts:
//   demo@example.com    / password123, trade password 123456: identity verified (auth "1",
//                         authsta "2"), mobile +81 09012345678 bound, no GA, balances in JPY and coins.
//   pending@example.com / password123, trade password 123456: not verified yet (auth "0", authsta
//                         "5" = postcard mailed), mobile bound; its mailed identity code is 135790.
//   kyc@example.com     / password123, trade password 123456: mobile bound, identity check not started.
//   supplement@example.com / password123, trade password 123456: verified like demo, but the market
//                         tab asks it for the missing romaji name and selections (KYC supplement).
//   selections@example.com / password123, trade password 123456: as supplement@, asked for the
//                         selections only, so its prompt can be put off for this login.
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
    /** A JSON body sent for a path (as requests are normalised) in place of its route's answer, as a server may send. */
    public final Map<String, String> replies = new LinkedHashMap<>();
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
        seedLoanOffers();
        seedTrading();
        seedJpyMoney(demo);
        seedCoinDeposits();
        seedWithdrawals();
        seedKyc();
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

    // Lending: the lenders' BTC offers on the loan market, and the loans and repayments
    // of the device's accounts.
    public static final class LoanOffer {
        public final BigDecimal fee;          // daily rate in percent
        public BigDecimal amountOver;         // amount still offered

        LoanOffer(String fee, String amountOver) {
            this.fee = new BigDecimal(fee);
            this.amountOver = new BigDecimal(amountOver);
        }
    }

    public static final class Loan {
        public int id;
        public String email, coin, created;
        public String status = "1";           // "1" unpaid, "4" paid back
        public BigDecimal amount, fee, feeTotal, amountOver, feeOver, payback = BigDecimal.ZERO;
    }

    public static final class Repayment {
        public int id, loanId;
        public String email, coin, created;
        public BigDecimal capital, fee;
    }

    public final List<LoanOffer> loanOffers = new ArrayList<>();
    public final List<Loan> loans = new ArrayList<>();
    public final List<Repayment> repayments = new ArrayList<>();
    public int nextLoanId = 1;

    private void seedLoanOffers() {
        loanOffers.add(new LoanOffer("0.0400", "10.50000000"));
        loanOffers.add(new LoanOffer("0.0500", "8.25000000"));
        loanOffers.add(new LoanOffer("0.0600", "6.37500000"));
    }

    // Account and security: SMS codes "sent" to phones, GA secrets handed out but not yet
    // bound, and the tokens of trade-password resets checked by SMS.
    public final Map<String, String> smsCodes = new LinkedHashMap<>();   // "<prefix> <mobile>" -> last code sent
    public String lastSms = "";                                            // the code sent last, to any phone
    public final Map<String, String> gaOffered = new LinkedHashMap<>();  // lower-case email -> secret from getsecret
    public final Map<String, String> resetTokens = new LinkedHashMap<>(); // lower-case email -> token of an SMS check
    public String lastQr = "";                                             // text of the QR image served last

    /** "Sends" a new 6-digit code to the phone and keeps it in smsCodes and lastSms. */
    public String sendSms(String prefix, String mobile) {
        lastSms = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(prefix + " " + mobile, lastSms);
        return lastSms;
    }

    // ---- Trading: the device's orders and fills, the fee rates, the rule tips. ----

    /** One order: flag 1 = limit, 3 = batch; status "2" = open in the book, "3" = filled, "4" = cancelled. */
    public static final class Order {
        public String id, email, coin, type;           // type "buy" or "sell"
        public String flag = "1", status = "2";
        public BigDecimal price, total, over;          // over = amount not yet filled
        public long created;
    }

    /** One fill of an order against the market: at price, for an order at orderPrice. */
    public static final class Fill {
        public String id, email, coin, type;
        public BigDecimal price, orderPrice, amount, orderAmount, fee;
        public long created;
    }

    /** A notice RuleTipUtil fetches at start; showType "0" never shows, "2" adds "not again this login". */
    public static final class RuleTip {
        public String title = "Notice", msg, needConfirm = "0", msgID, showType = "0";
    }

    public final List<Order> orders = new ArrayList<>();
    public final List<Fill> fills = new ArrayList<>();
    public final Map<String, RuleTip> ruleTips = new LinkedHashMap<>();
    public BigDecimal makerFee = BigDecimal.ZERO, takerFee = new BigDecimal("0.1"); // percent
    public int nextOrderId = 1000;

    private void seedTrading() {
        for (String key : new String[]{"login", "TransferIn", "TransferOut"}) {
            RuleTip t = new RuleTip();
            t.msg = "This is the stand-in server's " + key + " notice.";
            t.msgID = "tip-" + key;
            ruleTips.put(key, t);
        }
    }

    // ---- JPY money: bank accounts, JPY deposit/withdrawal requests, instant-deposit orders ----

    /** A bank account for JPY withdrawals; bank is the display name (bank_other for code "200"). */
    public static final class BankCard {
        public String id, owner, bankCode, bank, subbank, name, cardtype, acnumber;
    }

    /** A JPY bank-transfer deposit ("in") or withdrawal ("out"); status is shown as is: 待ち, 完了, 取消済み. */
    public static final class JpyRequest {
        public String id, owner, kind, type, code, bank = "", status = "待ち";
        public BigDecimal money, fee = BigDecimal.ZERO;
        public long created;
    }

    /** An instant-deposit order: type 1 AEON, 2 SBI, 3 convenience store, 4 Pay-easy; status 1 待ち .. 4 確認待ち. */
    public static final class QuickOrder {
        public String id, owner, type, sign, status = "1";
        public BigDecimal money, fee;
        public long created;
    }

    public final Map<String, String> banks = new LinkedHashMap<>();            // bank code -> name, "200" = other
    public final Map<String, BigDecimal> quickFees = new LinkedHashMap<>();    // instant-deposit type -> fee
    public final List<BankCard> bankCards = new ArrayList<>();
    public final List<JpyRequest> jpyRequests = new ArrayList<>();
    public final List<QuickOrder> quickOrders = new ArrayList<>();
    public final Map<String, Integer> tradePasswordMisses = new LinkedHashMap<>(); // by email
    public int nextJpyId = 1001;

    /**
     * Banks, fees and the demo account's JPY history: one bank account, a pending and a done
     * deposit, a pending withdrawal of 30000 (part of its locked JPY) and a convenience-store
     * deposit two days old (its amount can't be withdrawn for 7 days).
     */
    private void seedJpyMoney(Account demo) {
        banks.put("0005", "三菱UFJ銀行");
        banks.put("0009", "三井住友銀行");
        banks.put("0038", "住信SBIネット銀行");
        banks.put("0040", "イオン銀行");
        banks.put("200", "その他");
        quickFees.put("1", new BigDecimal("216"));
        quickFees.put("2", new BigDecimal("162"));
        quickFees.put("3", new BigDecimal("324"));
        quickFees.put("4", new BigDecimal("324"));
        long now = System.currentTimeMillis() / 1000;
        BankCard card = new BankCard();
        card.id = String.valueOf(nextJpyId++);
        card.owner = demo.email;
        card.bankCode = "0005";
        card.bank = banks.get("0005");
        card.subbank = "本店";
        card.name = "DemoUser";
        card.cardtype = "1";
        card.acnumber = "1234567";
        bankCards.add(card);
        jpyRequest(demo, "in", "5", new BigDecimal("20000"), now - 86400 * 5).status = "完了";
        jpyRequest(demo, "in", "2", new BigDecimal("50000"), now - 3600);
        JpyRequest out = jpyRequest(demo, "out", "", new BigDecimal("30000"), now - 7200);
        out.fee = new BigDecimal("400");
        out.bank = card.bank + " " + card.acnumber;
        QuickOrder conv = quickOrder(demo, "3", new BigDecimal("300000"), now - 86400 * 2);
        conv.status = "2";
    }

    public JpyRequest jpyRequest(Account a, String kind, String type, BigDecimal money, long created) {
        JpyRequest r = new JpyRequest();
        r.id = String.valueOf(nextJpyId++);
        r.owner = a.email;
        r.kind = kind;
        r.type = type;
        r.money = money;
        r.created = created;
        r.code = a.uid + r.id;
        jpyRequests.add(r);
        return r;
    }

    public QuickOrder quickOrder(Account a, String type, BigDecimal money, long created) {
        QuickOrder o = new QuickOrder();
        o.id = String.valueOf(nextJpyId++);
        o.owner = a.email;
        o.type = type;
        o.money = money;
        o.fee = quickFees.get(type);
        o.created = created;
        o.sign = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        quickOrders.add(o);
        return o;
    }

    // ---- Coin deposits: the user's deposit addresses, received deposits (some need a
    // deposit application), deposit-source addresses registered in three steps, the SMS code last
    // sent to the user's phone, and the tips shown before a coin's deposit address.

    public static final class Deposit {
        public String id, email, coin, txid, wallet, number;
        public long created;                  // epoch seconds
        public String operateType = "0";      // "1" = needs a deposit application, "2" = applied, "0" = none
        public boolean popupClosed;           // the market-tab popup listed it and was closed
        public final Map<String, String> application = new LinkedHashMap<>(); // the InApply form
    }

    /** A deposit-source address: the page 1 and 2 fields as posted; complete after page 3. */
    public static final class SourceAddress {
        public String id, email, coin;
        public long registered;               // epoch seconds of the last page 3
        public final Map<String, String> fields = new LinkedHashMap<>();
    }

    public final List<Deposit> deposits = new ArrayList<>();
    public final Map<String, SourceAddress> sourceAddresses = new LinkedHashMap<>();  // complete ones, by id
    public final Map<String, SourceAddress> sourceDrafts = new LinkedHashMap<>();     // by "email|coin|id"
    public final Map<String, String> depositAddresses = new LinkedHashMap<>();        // "email|coin[|old]" -> address
    public final Map<String, String> depositTips = new LinkedHashMap<>();             // ename -> tip before its address
    public int nextDepositId = 7001, nextSourceId = 501;

    /** A deposit of number coins arrives at the account's deposit address. */
    public Deposit receiveDeposit(String email, String coin, String number, boolean needsApplication) {
        Account a = account(email);
        Deposit d = new Deposit();
        d.id = String.valueOf(nextDepositId++);
        d.email = a.email.toLowerCase(Locale.ROOT);
        d.coin = coin;
        d.number = number;
        d.wallet = depositAddress(a, coin, false);
        StringBuilder tx = new StringBuilder();
        for (int i = 0; i < 64; i++) tx.append(Integer.toHexString(random.nextInt(16)));
        d.txid = tx.toString();
        d.created = System.currentTimeMillis() / 1000 - 60L * (deposits.size() + 1);
        if (needsApplication) {
            d.operateType = "1";
        } else {
            a.balance(coin).available = a.balance(coin).available.add(new BigDecimal(number));
        }
        deposits.add(d);
        return d;
    }

    /** The account's address for coin (BCH and TRX also keep an old one), made on first use. */
    public String depositAddress(Account a, String coin, boolean old) {
        String key = a.email.toLowerCase(Locale.ROOT) + "|" + coin + (old ? "|old" : "");
        return depositAddresses.computeIfAbsent(key, k -> {
            StringBuilder b = new StringBuilder(coin.equals("eth") ? "0x" : coin.equals("trx") ? "T" : coin + "1q");
            for (int i = 0; i < 38; i++) b.append(Integer.toHexString(random.nextInt(16)));
            return b.toString();
        });
    }

    private void seedCoinDeposits() {
        receiveDeposit("demo@example.com", "btc", "0.05", true).operateType = "0"; // within the seeded balance
        depositTips.put("eth", "ETHの入金はイーサリアムのメインネットからのみ受け付けます。");
    }

    // ---- Coin withdrawals: withdrawal destinations, withdrawals, the SMS code sent ----

    /** A withdrawal destination: the address (id) and its destination info (wiid), fields as posted on pages 1-3. */
    public static final class Destination {
        public String id, wiid, owner, coin;
        public final Map<String, String> info = new LinkedHashMap<>();
    }

    /** A coin withdrawal; status "待ち" (pending, cancellable), "完了" or "取消済み". */
    public static final class Withdrawal {
        public String id, owner, coin, address, status = "待ち";
        public BigDecimal number, fee;
        public long created;
    }

    public final List<Destination> destinations = new ArrayList<>();
    public final List<Withdrawal> withdrawals = new ArrayList<>();
    public Destination destinationDraft;                                  // pages 1-3 of the one being registered
    public final Map<String, BigDecimal> withdrawalFees = new LinkedHashMap<>();   // per coin
    public final Map<String, String[]> residences = new LinkedHashMap<>(); // by email: zip, city, county, address, country key
    public int nextDestinationId = 1, nextWithdrawalId = 1;

    private void seedWithdrawals() {
        String[][] fees = {{"btc", "0.0005"}, {"eth", "0.005"}, {"bch", "0.001"}, {"ltc", "0.001"}, {"doge", "5"}, {"dot", "0.1"}, {"trx", "1"}};
        for (String[] f : fees) withdrawalFees.put(f[0], new BigDecimal(f[1]));
        residences.put("demo@example.com", new String[]{"100-0005", "東京都", "千代田区", "丸の内1-1-1", "200"});
    }

    public Destination destination(String id) {
        for (Destination d : destinations) {
            if (d.id.equals(id) && d.owner.equals(signedIn)) return d;
        }
        return null;
    }

    // --- Identity verification (KYC) ---
    // kyc@example.com / password123, trade password 123456: mobile bound, not verified (authsta "0").
    // supplement@example.com / password123, trade password 123456: verified, asked for the supplement;
    // selections@example.com the same, asked for the selections only.

    /** One account's KYC data: the form as posted, the chosen route, uploads and the supplement asks. */
    public static final class Kyc {
        public final Map<String, String> form = new LinkedHashMap<>(); // addnameinfo fields (and upoldinfo's)
        public String route = "";          // "ekyc" or "upload", from the confirm screen
        public String ekycToken = "";      // the eKYC link's token
        public final List<Integer> photos = new ArrayList<>(); // bytes of each uploaded image
        public boolean askRomeName, askInfo; // the market tab asks for the missing KYC information
        public int postponed;              // upolsta state: 1 later, 2 not during this login
    }

    public final Map<String, Kyc> kyc = new LinkedHashMap<>(); // by lower-case email

    public Kyc kyc(Account a) {
        return kyc.computeIfAbsent(a.email.toLowerCase(Locale.ROOT), k -> new Kyc());
    }

    private void seedKyc() {
        Account a = register("kyc@example.com", "password123", "123456");
        a.mobile = "09011112222";
        a.mobilePrefix = "+81";
        a.gaNag = "3";
        for (String email : new String[]{"supplement@example.com", "selections@example.com"}) {
            Account sup = register(email, "password123", "123456");
            sup.auth = "1";
            sup.authsta = "2";
            sup.mobile = email.startsWith("supplement") ? "09033334444" : "09055556666";
            sup.mobilePrefix = "+81";
            sup.gaNag = "3";
            kyc(sup).askRomeName = email.startsWith("supplement");
            kyc(sup).askInfo = true;
        }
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
