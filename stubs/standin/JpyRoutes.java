// Stand-in for the exchange's server, used when running the app here: JPY money. Deposit limits and
// fees, bank-transfer deposit requests, instant deposits (with their payment page), JPY withdrawals
// (trade password, 7-day hold after convenience-store/Pay-easy deposits), both histories with cancel,
// and the user's bank accounts.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Handles the JPY routes against the shared State. register binds each path to a handler, all
 * behind sign-in except the payment page and the bank list. Deposit limits are recomputed on every
 * call by summing the user's bank-transfer requests or instant orders created since the current
 * day began (now() rounded down to a multiple of DAY), skipping cancelled ones. A withdrawal goes
 * through these checks in order: trade password (a miss counter per email that locks at five), GA
 * when the account has it on, the chosen card, the fee, the available balance, and the 7-day hold.
 * It then moves the amount from available to locked, and cancelling a pending withdrawal moves it
 * back. History lists are paged ten at a time, walking each list from its end.
 */
public final class JpyRoutes {

    static void register(Routes r) {
        r.addSignedIn("/ajax/transfer/transferCnyLimlit", JpyRoutes::limits);
        r.addSignedIn("/ajax/transfer/goldorderConf", JpyRoutes::fees);
        r.addSignedIn("/ajax/transfer/cnyin", JpyRoutes::deposit);
        r.addSignedIn("/ajax/transfer/quickpay", JpyRoutes::quickPay);
        r.add("/api/app/appsubmit", JpyRoutes::paymentPage);
        r.addPrefix("/ajax/transfer/payorder", Routes.signedIn(JpyRoutes::quickOrders));
        r.addPrefix("/ajax/transfer/cny/type", Routes.signedIn(JpyRoutes::requests));
        r.addPrefix("/ajax/transfer/cancel/coin/cny/id", Routes.signedIn(JpyRoutes::cancel));
        r.addSignedIn("/ajax/transfer/jpyout", JpyRoutes::withdraw);
        r.addSignedIn("/app/jpyout-limit.html", JpyRoutes::holdPage);
        r.addSignedIn("/ajax/user/acbank", JpyRoutes::cards);
        r.add("/api/app/bankList", JpyRoutes::banks);
        r.addSignedIn("/ajax/user/acbankaddupdate", JpyRoutes::addCard);
        r.addPrefix("/ajax/user/acbankdel/id", Routes.signedIn(JpyRoutes::deleteCard));
    }

    static final long DAY = 86400;
    /** Daily limits: bank transfer per bank (type "5" SBI, "2" AEON) and instant deposit per type 1-4. */
    static final BigDecimal TRANSFER_LIMIT = new BigDecimal("10000000");
    static final String[] QUICK_LIMITS = {"1000000", "1000000", "300000", "1000000"};
    static final int TRADE_PASSWORD_TRIES = 5;
    static final int PAGE = 10;

    static boolean mine(State.Account a, String owner) {
        return a.email.equals(owner);
    }

    /** A positive whole amount of yen, or null. */
    static BigDecimal yen(String money) {
        return money.matches("[0-9]{1,12}") && new BigDecimal(money).signum() > 0 ? new BigDecimal(money) : null;
    }

    /** What is left of today's limit for a bank-transfer type ("5"/"2") or an instant type ("q1".."q4"). */
    static BigDecimal left(State s, State.Account a, String type) {
        long today = TradeRoutes.now() - TradeRoutes.now() % DAY;
        BigDecimal used = BigDecimal.ZERO;
        if (type.startsWith("q")) {
            for (State.QuickOrder o : s.quickOrders) {
                if (mine(a, o.owner) && type.equals("q" + o.type) && o.created >= today && !"3".equals(o.status)) used = used.add(o.money);
            }
            return new BigDecimal(QUICK_LIMITS[type.charAt(1) - '1']).subtract(used).max(BigDecimal.ZERO);
        }
        for (State.JpyRequest q : s.jpyRequests) {
            if (mine(a, q.owner) && "in".equals(q.kind) && type.equals(q.type) && q.created >= today && !"取消済み".equals(q.status)) {
                used = used.add(q.money);
            }
        }
        return TRANSFER_LIMIT.subtract(used).max(BigDecimal.ZERO);
    }

    /** data {"1": bank-transfer limits, "2": instant limits}, each {sbi, aeon, conv, atm} as strings. */
    static Reply limits(Request q, State s) {
        State.Account a = s.user();
        JsonObject transfer = new JsonObject();
        transfer.addProperty("sbi", left(s, a, "5").toPlainString());
        transfer.addProperty("aeon", left(s, a, "2").toPlainString());
        transfer.addProperty("conv", "0");
        transfer.addProperty("atm", "0");
        JsonObject quick = new JsonObject();
        quick.addProperty("aeon", left(s, a, "q1").toPlainString());
        quick.addProperty("sbi", left(s, a, "q2").toPlainString());
        quick.addProperty("conv", left(s, a, "q3").toPlainString());
        quick.addProperty("atm", left(s, a, "q4").toPlainString());
        JsonObject data = new JsonObject();
        data.add("1", transfer);
        data.add("2", quick);
        return Reply.ok(data);
    }

    /** data {"1".."4": {fee}}: whole-yen strings (the app adds them with Integer.valueOf). */
    static Reply fees(Request q, State s) {
        JsonObject data = new JsonObject();
        for (Map.Entry<String, BigDecimal> e : s.quickFees.entrySet()) {
            JsonObject fee = new JsonObject();
            fee.addProperty("fee", e.getValue().toPlainString());
            data.add(e.getKey(), fee);
        }
        return Reply.ok(data);
    }

    /** money, type ("5" SBI, "2" AEON): records the request; data {id, msg = the number to put before the sender's name}. */
    static Reply deposit(Request q, State s) {
        State.Account a = s.user();
        String type = q.param("type");
        BigDecimal money = yen(q.param("money"));
        if (!type.equals("5") && !type.equals("2")) return Reply.fail("振込先の銀行を選択してください。");
        if (money == null) return Reply.fail("最低入金額は1円です");
        BigDecimal left = left(s, a, type);
        if (money.compareTo(left) > 0) return Reply.fail("本日の入金可能額（" + left.toPlainString() + "円）を超えています。");
        State.JpyRequest r = s.jpyRequest(a, "in", type, money, TradeRoutes.now());
        JsonObject data = new JsonObject();
        data.addProperty("id", r.id);
        data.addProperty("msg", r.code);
        return Reply.ok(data);
    }

    /** type (1-4), money, device: records an order; data = the sign of its payment page. */
    static Reply quickPay(Request q, State s) {
        State.Account a = s.user();
        String type = q.param("type");
        BigDecimal money = yen(q.param("money"));
        if (!s.quickFees.containsKey(type)) return Reply.fail("入金方法を選択してください。");
        if (money == null) return Reply.fail("最低入金額は1円です");
        BigDecimal left = left(s, a, "q" + type);
        if (money.compareTo(left) > 0) return Reply.fail("本日の入金可能額（" + left.toPlainString() + "円）を超えています。");
        return Reply.ok(s.quickOrder(a, type, money, TradeRoutes.now()).sign);
    }

    /** The payment page the browser opens: the order's amount, fee and total. */
    static Reply paymentPage(Request q, State s) {
        for (State.QuickOrder o : s.quickOrders) {
            if (o.sign.equals(q.param("sign"))) {
                return Reply.html("<html><body><h1>お支払い</h1><p>注文番号 " + o.id + "</p><p>入金額 " + o.money.toPlainString()
                        + "円 + 手数料 " + o.fee.toPlainString() + "円 = " + o.money.add(o.fee).toPlainString() + "円</p></body></html>");
            }
        }
        return Reply.html("<html><body><p>この注文は見つかりません。</p></body></html>");
    }

    static <T> JsonObject page(Request q, List<T> all, java.util.function.Function<T, JsonObject> row) {
        int p = q.param("p").matches("[0-9]{1,6}") ? Math.max(1, Integer.parseInt(q.param("p"))) : 1;
        JsonArray datas = new JsonArray();
        for (int i = all.size() - 1 - (p - 1) * PAGE, n = 0; i >= 0 && n < PAGE; i--, n++) datas.add(row.apply(all.get(i)));
        JsonObject page = new JsonObject();
        page.addProperty("pagemax", Math.max(1, (all.size() + PAGE - 1) / PAGE));
        JsonObject data = new JsonObject();
        data.add("datas", datas);
        data.add("page", page);
        return data;
    }

    /** .../payorder/type/<0|1-4>/status/<0|1-4>?p=N: the user's instant deposits, newest first (0 = any). */
    static Reply quickOrders(Request q, State s) {
        State.Account a = s.user();
        String[] f = Routes.rest(q, "/ajax/transfer/payorder").split("/");
        String type = f.length > 1 ? f[1] : "0", status = f.length > 3 ? f[3] : "0";
        List<State.QuickOrder> list = new ArrayList<>();
        for (State.QuickOrder o : s.quickOrders) {
            if (mine(a, o.owner) && ("0".equals(type) || type.equals(o.type)) && ("0".equals(status) || status.equals(o.status))) list.add(o);
        }
        return Reply.ok(page(q, list, o -> {
            JsonObject j = new JsonObject();
            j.addProperty("id", o.id);
            j.addProperty("money", o.money.toPlainString());
            j.addProperty("fee", o.fee.toPlainString());
            j.addProperty("created", String.valueOf(o.created));
            j.addProperty("status", o.status);
            j.addProperty("type", o.type);
            return j;
        }));
    }

    /** .../cny/type/<in|out>/status/...?p=N: the user's JPY deposits or withdrawals, newest first. */
    static Reply requests(Request q, State s) {
        State.Account a = s.user();
        String kind = Routes.rest(q, "/ajax/transfer/cny/type").split("/")[0];
        List<State.JpyRequest> list = new ArrayList<>();
        for (State.JpyRequest r : s.jpyRequests) {
            if (mine(a, r.owner) && kind.equals(r.kind)) list.add(r);
        }
        return Reply.ok(page(q, list, r -> {
            JsonObject j = new JsonObject();
            j.addProperty("id", r.id);
            j.addProperty("money", r.money.setScale(2).toPlainString());
            j.addProperty("created", String.valueOf(r.created));
            j.addProperty("msg", "in".equals(r.kind) ? r.code : "");
            j.addProperty("status", r.status);
            j.addProperty("pay", r.money.subtract(r.fee).setScale(2).toPlainString());
            j.addProperty("type", r.type);
            j.addProperty("bank", r.bank);
            return j;
        }));
    }

    /** .../cancel/coin/cny/id/<id>: a pending request of the user's is cancelled; a withdrawal's JPY is unlocked. */
    static Reply cancel(Request q, State s) {
        State.Account a = s.user();
        String id = Routes.rest(q, "/ajax/transfer/cancel/coin/cny/id");
        for (State.JpyRequest r : s.jpyRequests) {
            if (r.id.equals(id) && mine(a, r.owner)) {
                if (!"待ち".equals(r.status)) return Reply.fail("この申請は取り消せません。");
                r.status = "取消済み";
                if ("out".equals(r.kind)) {
                    State.Balance jpy = a.balance("jpy");
                    jpy.locked = jpy.locked.subtract(r.money);
                    jpy.available = jpy.available.add(r.money);
                }
                return Reply.ok();
            }
        }
        return Reply.fail("申請が見つかりません。");
    }

    /** The JPY that convenience-store and Pay-easy deposits of the last 7 days hold back from withdrawal. */
    static BigDecimal held(State s, State.Account a) {
        BigDecimal held = BigDecimal.ZERO;
        for (State.QuickOrder o : s.quickOrders) {
            if (mine(a, o.owner) && ("3".equals(o.type) || "4".equals(o.type)) && "2".equals(o.status) && o.created > TradeRoutes.now() - 7 * DAY) {
                held = held.add(o.money);
            }
        }
        return held;
    }

    /** The "sign dialog" refusal: status 0, data {msg, sign, num?, url?}. */
    static Reply signDialog(String msg, int sign, String num, String url) {
        JsonObject data = new JsonObject();
        data.addProperty("msg", msg);
        data.addProperty("sign", sign);
        if (num != null) data.addProperty("num", num);
        if (url != null) data.addProperty("url", url);
        return Reply.json(Reply.envelope(0, msg, data));
    }

    /**
     * abid, money, pwtrade, ga: fee 400 yen, 750 above 150000 (as the app shows). Refusals: no trade
     * password (sign 0), a wrong one (sign 1, tries left in num), GA ("ga"), a hold (sign 2, url).
     */
    static Reply withdraw(Request q, State s) {
        State.Account a = s.user();
        if (a.tradePassword.isEmpty()) return signDialog("取引パスワードが設定されていません。設定してください。", 0, null, null);
        int misses = s.tradePasswordMisses.getOrDefault(a.email, 0);
        if (misses >= TRADE_PASSWORD_TRIES) return Reply.fail("取引パスワードがロックされています。");
        if (q.param("pwtrade").isEmpty()) return Reply.fail("取引パスワードを入力してください。");
        if (!a.tradePassword.equals(q.param("pwtrade"))) {
            s.tradePasswordMisses.put(a.email, ++misses);
            String left = String.valueOf(TRADE_PASSWORD_TRIES - misses);
            return signDialog("取引パスワードが正しくありません。あと" + left + "回間違えるとロックされます。", 1, left, null);
        }
        s.tradePasswordMisses.remove(a.email);
        if ("1".equals(a.gatransfer) && !Totp.check(a.gaSecret, q.param("ga"))) {
            JsonObject o = Reply.envelope(0, "2段階認証コードが正しくありません。", null);
            o.addProperty("data", "ga");
            return Reply.json(o);
        }
        State.BankCard card = null;
        for (State.BankCard c : s.bankCards) {
            if (c.id.equals(q.param("abid")) && mine(a, c.owner)) card = c;
        }
        if (card == null) return Reply.fail("出金口座を選択してください。");
        BigDecimal money = yen(q.param("money"));
        BigDecimal fee = new BigDecimal(money != null && money.compareTo(new BigDecimal("150000")) > 0 ? "750" : "400");
        if (money == null || money.compareTo(fee) <= 0) return Reply.fail("出金額は手数料（" + fee + "円）より多く入力してください。");
        State.Balance jpy = a.balance("jpy");
        if (money.compareTo(jpy.available) > 0) return Reply.fail("出金可能額が不足しています。");
        BigDecimal held = held(s, a);
        if (money.compareTo(jpy.available.subtract(held)) > 0) {
            return signDialog("コンビニ入金・Pay-easy入金の" + held.toPlainString() + "円は入金から7日間出金できません。", 2, null,
                    "https://appapi.exchange.example/app/jpyout-limit.html");
        }
        jpy.available = jpy.available.subtract(money);
        jpy.locked = jpy.locked.add(money);
        State.JpyRequest r = s.jpyRequest(a, "out", "", money, TradeRoutes.now());
        r.fee = fee;
        r.bank = card.bank + " " + card.acnumber;
        return Reply.json(Reply.envelope(1, "出金申請を受け付けました。", new JsonPrimitive("")));
    }

    /** The page sign 2 opens: what is held back and until when. */
    static Reply holdPage(Request q, State s) {
        StringBuilder rows = new StringBuilder();
        for (State.QuickOrder o : s.quickOrders) {
            if (mine(s.user(), o.owner) && ("3".equals(o.type) || "4".equals(o.type)) && "2".equals(o.status) && o.created > TradeRoutes.now() - 7 * DAY) {
                rows.append("<li>").append(o.money.toPlainString()).append("円: ")
                        .append(java.time.Instant.ofEpochSecond(o.created + 7 * DAY)).append(" まで</li>");
            }
        }
        return Reply.html("<html><body><h1>出金制限</h1><ul>" + rows + "</ul></body></html>");
    }

    /** The user's bank accounts. Success is status 0 here, with the list in msg: [{id, bank, subbank, name, acnumber}]. */
    static Reply cards(Request q, State s) {
        JsonArray list = new JsonArray();
        for (State.BankCard c : s.bankCards) {
            if (!mine(s.user(), c.owner)) continue;
            JsonObject j = new JsonObject();
            j.addProperty("id", c.id);
            j.addProperty("bank", c.bank);
            j.addProperty("subbank", c.subbank);
            j.addProperty("name", c.name);
            j.addProperty("acnumber", c.acnumber);
            list.add(j);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.add("msg", list);
        return Reply.json(o);
    }

    /** {status:1, data:{code: name}} in list order; "200" = another bank, named by the user. */
    static Reply banks(Request q, State s) {
        JsonObject data = new JsonObject();
        for (Map.Entry<String, String> e : s.banks.entrySet()) data.addProperty(e.getKey(), e.getValue());
        return Reply.ok(data);
    }

    /** name, bank (code), subbank, cardtype (1-3), acnumber (7 digits)[, bank_other]. */
    static Reply addCard(Request q, State s) {
        State.Account a = s.user();
        String code = q.param("bank"), other = q.param("bank_other").trim(), acnumber = q.param("acnumber");
        if (!s.banks.containsKey(code)) return Reply.fail("金融機関を選択してください。");
        if (code.equals("200") && other.isEmpty()) return Reply.fail("金融機関名を入力してください。");
        if (q.param("subbank").trim().isEmpty()) return Reply.fail("支店名を入力してください。");
        if (!acnumber.matches("[0-9]{7}")) return Reply.fail("口座番号は7桁の数字で入力してください。");
        if (q.param("name").trim().isEmpty()) return Reply.fail("口座名義を選択してください。");
        if (!q.param("cardtype").matches("[123]")) return Reply.fail("口座種別を選択してください。");
        String bank = code.equals("200") ? other : s.banks.get(code);
        for (State.BankCard c : s.bankCards) {
            if (mine(a, c.owner) && c.bank.equals(bank) && c.acnumber.equals(acnumber)) return Reply.fail("この口座は登録済みです。");
        }
        State.BankCard c = new State.BankCard();
        c.id = String.valueOf(s.nextJpyId++);
        c.owner = a.email;
        c.bankCode = code;
        c.bank = bank;
        c.subbank = q.param("subbank").trim();
        c.name = q.param("name").trim();
        c.cardtype = q.param("cardtype");
        c.acnumber = acnumber;
        s.bankCards.add(c);
        return Reply.ok();
    }

    /** .../acbankdel/id/<id>: removes one of the user's bank accounts. */
    static Reply deleteCard(Request q, State s) {
        String id = Routes.rest(q, "/ajax/user/acbankdel/id");
        for (State.BankCard c : s.bankCards) {
            if (c.id.equals(id) && mine(s.user(), c.owner)) {
                s.bankCards.remove(c);
                return Reply.ok();
            }
        }
        return Reply.fail("口座が見つかりません。");
    }
}
