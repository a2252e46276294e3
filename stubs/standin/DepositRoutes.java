// Stand-in for the exchange's server, used when running the app here: coin deposits. The deposit
// address of each coin, the deposit history, the market-tab popup of deposits that need an
// application, deposit-source addresses (three pages, list, delete), deposit applications, the
// lookups these forms use (countries, exchanges, purposes) and the SMS code sent to the user's phone.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DepositRoutes {

    static void register(Routes r) {
        r.addPrefix("/ajax/user/wallet/coin", Routes.signedIn(DepositRoutes::address));
        r.addPrefix("/ajax/transfer/coin/coin", Routes.signedIn(DepositRoutes::history));
        r.addSignedIn("/ajax/transfer/getSygnaInData", DepositRoutes::popupData);
        r.addSignedIn("/ajax/transfer/sygnaConfirm", DepositRoutes::popupClosed);
        r.add("/api/user/getCountries/lang", DepositRoutes::countries);
        r.add("/ajax/wallet/area", DepositRoutes::exchanges);
        r.add("/ajax/wallet/purpose", DepositRoutes::purposes);
        r.addSignedIn("/ajax/user/mobilesms/opt/user", DepositRoutes::sendSms);
        r.addSignedIn("/ajax/walletin/walletinfo/page/1", DepositRoutes::sourcePage1);
        r.addSignedIn("/ajax/walletin/walletinfo/page/2", DepositRoutes::sourcePage2);
        r.addSignedIn("/ajax/walletin/walletinfo/page/3", DepositRoutes::sourcePage3);
        r.addPrefix("/ajax/walletin/userwalletinfo/wid", Routes.signedIn(DepositRoutes::sourceInfo));
        r.addPrefix("/ajax/user/walletlist/coin", Routes.signedIn(DepositRoutes::sourceList));
        r.addPrefix("/ajax/user/walletdel/id", Routes.signedIn(DepositRoutes::sourceDelete));
        r.addPrefix("/ajax/wallet/transferinvaspexpire/id", Routes.signedIn(DepositRoutes::sourceExpired));
        r.addSignedIn("/ajax/walletin/inapply", DepositRoutes::apply);
    }

    /** key (Japan is "200", as the screens expect), name, numeric ISO code (the KYC form's id). */
    static final String[][] COUNTRIES = {{"200", "日本", "392"}, {"1", "アメリカ合衆国", "840"}, {"2", "シンガポール", "702"},
            {"3", "イギリス", "826"}, {"4", "大韓民国", "410"}, {"5", "ドイツ", "276"}};
    static final String[][] DOMESTIC = {{"1", "東京暗号資産取引所"}, {"2", "大阪コイン取引所"}, {"99", "その他"}};
    static final String[][] OVERSEAS = {{"101", "Singapore Coin Exchange"}, {"102", "London Digital Exchange"}, {"199", "その他"}};
    /** The withdrawal screens require the trade fields for id "2", the trade purpose. */
    static final String[][] PURPOSES = {{"1", "個人間の送金"}, {"2", "貿易に係る物品購入代金の支払"},
            {"3", "投資・資産運用"}, {"4", "その他"}};
    static final long YEAR = 365L * 24 * 3600;

    static String find(String[][] table, String key) {
        for (String[] row : table) if (row[0].equals(key)) return row[1];
        return null;
    }

    static JsonObject map(String[][] table) {
        JsonObject o = new JsonObject();
        for (String[] row : table) o.addProperty(row[0], row[1]);
        return o;
    }

    static String email(State s) {
        return s.user().email.toLowerCase(Locale.ROOT);
    }

    /** Rule tips: "<ename>TransferIn" for each coin with a deposit tip; shown until ticked for this login. */
    static void coinTips(State s, JsonObject data) {
        s.depositTips.forEach((coin, msg) -> {
            JsonObject tip = new JsonObject();
            tip.addProperty("position", "1");
            tip.addProperty("title", coin.toUpperCase(Locale.ROOT) + "の入金について");
            tip.addProperty("msg", msg);
            tip.addProperty("needConfirm", "1");
            tip.addProperty("msgID", "tip-" + coin + "-in");
            tip.addProperty("showType", "2");
            data.add(coin + "TransferIn", tip);
        });
    }

    /** data {wallet, oldwallet (BCH and TRX), description}; an unknown coin or one closed for deposits is refused. */
    static Reply address(Request q, State s) {
        String coin = Routes.coinOf(q, "/ajax/user/wallet/coin");
        State.Coin c = s.coins.get(coin);
        JsonObject d = new JsonObject();
        d.addProperty("description", c == null ? "" : "承認数が6に達すると残高に反映されます。");
        if (c == null || !c.in) return Reply.json(Reply.envelope(0, "この暗号資産は入金を受け付けていません。", d));
        d.addProperty("wallet", s.depositAddress(s.user(), coin, false));
        d.addProperty("oldwallet", coin.equals("bch") || coin.equals("trx") ? s.depositAddress(s.user(), coin, true) : "");
        return Reply.ok(d);
    }

    static List<State.Deposit> deposits(State s, String coin) {
        List<State.Deposit> list = new ArrayList<>();
        for (State.Deposit d : s.deposits) {
            if (d.email.equals(email(s)) && (coin == null || d.coin.equals(coin))) list.add(0, d);
        }
        return list;
    }

    /** .../coin/<coin>/type/in?p=N: data {page {pagemax}, datas [...]}, ten a page, newest first. */
    static Reply history(Request q, State s) {
        String coin = Routes.coinOf(q, "/ajax/transfer/coin/coin");
        List<State.Deposit> list = deposits(s, coin);
        int pages = Math.max(1, (list.size() + 9) / 10);
        int p = q.param("p").matches("\\d+") ? Math.max(1, Math.min(pages, Integer.parseInt(q.param("p")))) : 1;
        JsonArray datas = new JsonArray();
        for (State.Deposit d : list.subList((p - 1) * 10, Math.min(list.size(), p * 10))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", d.id);
            o.addProperty("txid", d.txid);
            o.addProperty("number", d.number);
            o.addProperty("wallet", d.wallet);
            o.addProperty("pay", d.number);
            o.addProperty("confirm", "6");
            o.addProperty("created", String.valueOf(d.created));
            o.addProperty("status", d.operateType.equals("1") ? "入金申請待ち" : d.operateType.equals("2") ? "確認中" : "入金完了");
            o.addProperty("coin", d.coin);
            o.addProperty("operate_type", d.operateType);
            datas.add(o);
        }
        JsonObject page = new JsonObject();
        page.addProperty("pagemax", pages);
        JsonObject data = new JsonObject();
        data.add("page", page);
        data.add("datas", datas);
        return Reply.ok(data);
    }

    static List<State.Deposit> awaitingPopup(State s) {
        List<State.Deposit> list = new ArrayList<>();
        for (State.Deposit d : deposits(s, null)) if (d.operateType.equals("1") && !d.popupClosed) list.add(d);
        return list;
    }

    /** springFrame's sygnain.popSta: 1 while deposits need an application and the popup was not closed on them. */
    static boolean popupDue(State s) {
        return !awaitingPopup(s).isEmpty();
    }

    /** data [{time, amount, coin}] of those deposits; status 0 when there are none. */
    static Reply popupData(Request q, State s) {
        JsonArray data = new JsonArray();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT);
        for (State.Deposit d : awaitingPopup(s)) {
            JsonObject o = new JsonObject();
            o.addProperty("time", f.format(new Date(d.created * 1000)));
            o.addProperty("amount", d.number);
            o.addProperty("coin", d.coin);
            data.add(o);
        }
        return data.size() == 0 ? Reply.fail("") : Reply.ok(data);
    }

    /** sygsta=2: the popup was closed; it lists these deposits no more. */
    static Reply popupClosed(Request q, State s) {
        if (!q.param("sygsta").equals("2")) return Reply.fail("sygsta");
        for (State.Deposit d : awaitingPopup(s)) d.popupClosed = true;
        return Reply.ok();
    }

    /** data.countries [{key, ja_JP_name}]. */
    static Reply countries(Request q, State s) {
        JsonArray list = new JsonArray();
        for (String[] c : COUNTRIES) {
            JsonObject o = new JsonObject();
            o.addProperty("key", c[0]);
            o.addProperty("ja_JP_name", c[1]);
            o.addProperty("iso", c[2]);
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("countries", list);
        return Reply.ok(data);
    }

    /** data {"1": domestic exchanges, "2": overseas exchanges}, each {id: name}. */
    static Reply exchanges(Request q, State s) {
        JsonObject data = new JsonObject();
        data.add("1", map(DOMESTIC));
        data.add("2", map(OVERSEAS));
        return Reply.ok(data);
    }

    /** data {values {id: label}, sort [id]}. */
    static Reply purposes(Request q, State s) {
        JsonArray sort = new JsonArray();
        for (String[] p : PURPOSES) sort.add(p[0]);
        JsonObject data = new JsonObject();
        data.add("values", map(PURPOSES));
        data.add("sort", sort);
        return Reply.ok(data);
    }

    /** captcha: the image code; a new six-digit code is "sent" to the user's bound phone. */
    static Reply sendSms(Request q, State s) {
        if (s.user().mobile.isEmpty()) return Reply.fail("携帯電話番号が登録されていません。");
        if (q.param("captcha").isEmpty() || !s.captchaOk(q.param("captcha"))) return Reply.fail(AccountRoutes.BAD_CAPTCHA);
        s.sendSms(s.user().mobilePrefix, s.user().mobile);
        return Reply.json(Reply.envelope(1, "SMS認証コードを送信しました。", new JsonPrimitive("")));
    }

    /** The draft of the address being registered (id "") or edited (its id). */
    static String draftKey(State s, Request q) {
        return email(s) + "|" + q.param("coin") + "|" + q.param("id");
    }

    static State.SourceAddress own(State s, String id) {
        State.SourceAddress a = s.sourceAddresses.get(id);
        return a != null && a.email.equals(email(s)) ? a : null;
    }

    static final String[] PAGE1 = {"address", "tagname", "trade_type", "area", "exchange", "country", "area_other", "exchange_other"};
    static final String[] PAGE2 = {"senderl_type", "senderl_lastname", "senderl_address", "senderl_country"};

    /** coin, address, tagname, trade_type (1 exchange | 3 other), area, exchange, country, area_other, exchange_other[, id]. */
    static Reply sourcePage1(Request q, State s) {
        String coin = q.param("coin");
        if (!s.coins.containsKey(coin)) return Reply.fail("暗号資産が正しくありません。");
        if (!q.param("id").isEmpty() && own(s, q.param("id")) == null) return Reply.fail("入金元アドレスが見つかりません。");
        if (q.param("address").trim().isEmpty() || q.param("tagname").trim().isEmpty()) return Reply.fail("アドレスとアドレス名を入力してください。");
        String type = q.param("trade_type");
        if (type.equals("1")) {
            String[][] list = q.param("area").equals("1") ? DOMESTIC : q.param("area").equals("2") ? OVERSEAS : null;
            String exchange = list == null ? null : find(list, q.param("exchange"));
            if (exchange == null) return Reply.fail("取引所を選択してください。");
            if (exchange.equals("その他") && q.param("exchange_other").trim().isEmpty()) return Reply.fail("取引所名を入力してください。");
            if (q.param("area").equals("2") && find(COUNTRIES, q.param("country")) == null) return Reply.fail("所在国を選択してください。");
        } else if (!type.equals("3") || q.param("area_other").trim().isEmpty()) {
            return Reply.fail("入金元の情報を選択してください。");
        }
        State.SourceAddress draft = new State.SourceAddress();
        draft.id = q.param("id");
        draft.email = email(s);
        draft.coin = coin;
        if (!draft.id.isEmpty()) draft.fields.putAll(own(s, draft.id).fields);
        for (String f : PAGE1) draft.fields.put(f, q.param(f).trim());
        s.sourceDrafts.put(draftKey(s, q), draft);
        return Reply.ok();
    }

    /** coin, senderl_type (1 self | 2 someone else: senderl_lastname, senderl_address, senderl_country | 3 unknown)[, id]. */
    static Reply sourcePage2(Request q, State s) {
        State.SourceAddress draft = s.sourceDrafts.get(draftKey(s, q));
        if (draft == null) return Reply.fail("入金元アドレスの情報から入力してください。");
        String type = q.param("senderl_type");
        if (!type.matches("[123]")) return Reply.fail("送付元情報を選択してください。");
        if (type.equals("2") && (q.param("senderl_lastname").trim().isEmpty() || q.param("senderl_address").trim().isEmpty()
                || find(COUNTRIES, q.param("senderl_country")) == null)) {
            return Reply.fail("送付人の情報を入力してください。");
        }
        for (String f : PAGE2) draft.fields.put(f, type.equals("2") || f.equals("senderl_type") ? q.param(f).trim() : "");
        return Reply.ok();
    }

    /** [id,] coin, pwtrade, mobilecode[, ga]: checks them and saves the draft as a registered address. */
    static Reply sourcePage3(Request q, State s) {
        State.Account a = s.user();
        State.SourceAddress draft = s.sourceDrafts.get(draftKey(s, q));
        if (draft == null || !draft.fields.containsKey("senderl_type")) return Reply.fail("送付元情報から入力してください。");
        String code = s.smsCodes.get(a.mobilePrefix + " " + a.mobile);
        if (code == null || !code.equals(q.param("mobilecode").trim())) return Reply.fail("SMS認証コードが正しくありません。");
        if (!a.tradePassword.equals(q.param("pwtrade"))) return Reply.fail("取引パスワードが正しくありません。");
        if (a.gaBound && !Totp.check(a.gaSecret, q.param("ga"))) return Reply.fail("2段階認証コードが正しくありません。");
        if (draft.id.isEmpty()) draft.id = String.valueOf(s.nextSourceId++);
        draft.registered = System.currentTimeMillis() / 1000;
        s.sourceAddresses.put(draft.id, draft);
        s.sourceDrafts.remove(draftKey(s, q));
        s.smsCodes.remove(a.mobilePrefix + " " + a.mobile);
        return Reply.json(Reply.envelope(1, "入金元アドレスを登録しました。", new JsonPrimitive("")));
    }

    /** .../wid/<id>: data = the address's page 1 and 2 fields. */
    static Reply sourceInfo(Request q, State s) {
        State.SourceAddress a = own(s, Routes.rest(q, "/ajax/walletin/userwalletinfo/wid"));
        if (a == null) return Reply.fail("入金元アドレスが見つかりません。");
        JsonObject data = new JsonObject();
        for (String f : PAGE1) data.addProperty(f, a.fields.getOrDefault(f, ""));
        for (String f : PAGE2) data.addProperty(f, a.fields.getOrDefault(f, ""));
        return Reply.ok(data);
    }

    /** .../coin/<coin>/type/2: data.datas [{id, wiid, name, coin, status, address}] of the registered deposit-source addresses. */
    static Reply sourceList(Request q, State s) {
        if (!Routes.rest(q, "/ajax/user/walletlist/coin").endsWith("/type/2")) return Reply.notFound();
        String coin = Routes.coinOf(q, "/ajax/user/walletlist/coin");
        JsonArray datas = new JsonArray();
        for (State.SourceAddress a : s.sourceAddresses.values()) {
            if (!a.email.equals(email(s)) || !a.coin.equals(coin)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", a.id);
            o.addProperty("wiid", a.id);
            o.addProperty("name", a.fields.get("tagname"));
            o.addProperty("coin", a.coin);
            o.addProperty("status", "1");
            o.addProperty("address", a.fields.get("address"));
            datas.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("datas", datas);
        return Reply.ok(data);
    }

    /** .../id/<id>: deletes a deposit-source address of the user. */
    static Reply sourceDelete(Request q, State s) {
        State.SourceAddress a = own(s, Routes.rest(q, "/ajax/user/walletdel/id"));
        if (a == null) return Reply.fail("アドレスが見つかりません。");
        s.sourceAddresses.remove(a.id);
        return Reply.json(Reply.envelope(1, "アドレスを削除しました。", new JsonPrimitive("")));
    }

    /** .../id/<wiid>: status 0 when the address's information is a year old (or gone) and must be renewed. */
    static Reply sourceExpired(Request q, State s) {
        State.SourceAddress a = own(s, Routes.rest(q, "/ajax/wallet/transferinvaspexpire/id"));
        if (a == null || System.currentTimeMillis() / 1000 - a.registered > YEAR) {
            return Reply.fail("この入金元アドレスは登録から1年が経過しています。入金元アドレスの情報を更新してください。");
        }
        return Reply.ok();
    }

    /**
     * coin, wid ("" = unknown source), tid (the deposit's id), purpose, y_c_trade, e_b_trade (1 = related,
     * 2 = not) + to_/from_/from_ship_ country and city and title (trade purpose) | purpose_text (その他).
     */
    static Reply apply(Request q, State s) {
        State.Deposit d = null;
        for (State.Deposit x : deposits(s, q.param("coin"))) if (x.id.equals(q.param("tid"))) d = x;
        if (d == null || !d.operateType.equals("1")) return Reply.fail("申請できる入金が見つかりません。");
        if (!q.param("wid").isEmpty() && (own(s, q.param("wid")) == null || !own(s, q.param("wid")).coin.equals(d.coin))) {
            return Reply.fail("入金元アドレスが見つかりません。");
        }
        String purpose = find(PURPOSES, q.param("purpose"));
        if (purpose == null) return Reply.fail("入金目的を選択してください。");
        if (purpose.equals("その他") && q.param("purpose_text").trim().isEmpty()) return Reply.fail("入金目的を入力してください。");
        if (purpose.startsWith("貿易")) {
            for (String f : new String[]{"to_city", "title", "from_city", "from_ship_city"}) {
                if (q.param(f).trim().isEmpty()) return Reply.fail("貿易の情報を入力してください。");
            }
            for (String f : new String[]{"to_country", "from_country", "from_ship_country"}) {
                if (find(COUNTRIES, q.param(f)) == null) return Reply.fail("貿易の情報を入力してください。");
            }
        }
        if (!q.param("y_c_trade").matches("[12]") || !q.param("e_b_trade").matches("[12]")) return Reply.fail("制裁関連の質問に回答してください。");
        if (q.param("y_c_trade").equals("1") || q.param("e_b_trade").equals("1")) {
            return Reply.fail("制裁対象国に関連する取引による入金はお受けできません。サポートまでお問い合わせください。");
        }
        d.application.putAll(q.params);
        d.operateType = "2";
        return Reply.ok();
    }
}
