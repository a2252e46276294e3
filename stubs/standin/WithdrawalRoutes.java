// Stand-in for the exchange's server, used when running the app here: coin withdrawals. Withdrawal
// destinations registered in four pages (address, applicant, recipient, SMS code and trade
// password), listed, edited and deleted; the address check; the withdrawal pre-check, the
// withdrawal itself (with the "sign dialog" answers), its history and cancelling; the look-up
// lists these screens use (countries, exchanges, purposes, legal forms, the user's KYC record).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class WithdrawalRoutes {

    static void register(Routes r) {
        r.add("/ajax/wallet/legal", (q, s) -> Reply.ok(DepositRoutes.map(LEGAL_FORMS)));
        r.addSignedIn("/api/user/getUserAuth", WithdrawalRoutes::userAuth);
        r.addSignedIn("/ajax/wallet/walletInfoAdd/page/1", WithdrawalRoutes::addressPage);
        r.addSignedIn("/ajax/wallet/walletInfoAdd/page/2", WithdrawalRoutes::applicantPage);
        r.addSignedIn("/ajax/wallet/walletInfoAdd/page/3", WithdrawalRoutes::recipientPage);
        r.addSignedIn("/ajax/wallet/walletInfoAdd/page/4", WithdrawalRoutes::submitPage);
        r.addPrefix("/ajax/wallet/userWalletInfo/wid", Routes.signedIn(WithdrawalRoutes::destinationInfo));
        r.addPrefix("/ajax/user/walletdel/id", Routes.signedIn(WithdrawalRoutes::deleteDestination));
        r.addPrefix("/ajax/wallet/outCheck/id", Routes.signedIn(WithdrawalRoutes::addressCheck));
        r.addSignedIn("/ajax/transfer/checkCoinOut", WithdrawalRoutes::preCheck);
        r.addSignedIn("/ajax/transfer/coinout", WithdrawalRoutes::withdraw);
        // Exact paths per coin, so that the deposit side may serve its own paths under the same stems.
        for (String coin : new State().coins.keySet()) {
            r.add("/api/app/coins/coin/" + coin, WithdrawalRoutes::fee);
            r.addSignedIn("/ajax/user/walletlist/coin/" + coin, WithdrawalRoutes::destinations);
            r.addSignedIn("/ajax/transfer/coin/coin/" + coin + "/type/out", WithdrawalRoutes::history);
            r.addPrefix("/ajax/transfer/cancel/coin/" + coin + "/id", Routes.signedIn(WithdrawalRoutes::cancel));
        }
    }

    static final String[][] LEGAL_FORMS = {{"1", "株式会社"}, {"2", "合同会社"}, {"3", "その他"}};
    static final int MAX_MISSES = 5;
    static final int PAGE_SIZE = 10;

    /** Every field the destination screens read, "" until posted (address_type 0 = a plain address). */
    static final String[] INFO_FIELDS = {"address", "tagname", "trade_type", "area", "exchange", "country", "area_other",
            "exchange_other", "address_type", "firstname_en", "lastname_en", "apply_company_name", "apply_company_name_en",
            "apply_legal", "apply_legal_type", "accept", "accept_type", "accept_country", "y_c_trade", "e_b_trade",
            "accept_jfirstname", "accept_jlastname", "accept_firstname_en", "accept_lastname_en", "accept_zipcode",
            "accept_address", "control_name", "control_supervise", "control_north_korea", "accept_company_name",
            "accept_legal", "accept_legal_type", "accept_company_name_en", "company_zipcode", "company_address",
            "purpose", "purpose_other", "company_purpose", "company_purpose_city", "goods_name", "goods_address",
            "goods_address_city", "goods_address_deliver", "goods_address_deliver_city"};

    static String name(String[][] pairs, String key) {
        for (String[] p : pairs) {
            if (p[0].equals(key)) return p[1];
        }
        return "";
    }

    /** The user's KYC record: names (rome = the alphabet names), zip code, address and country key. */
    static Reply userAuth(Request q, State s) {
        State.Account a = s.user();
        String[] home = s.residences.getOrDefault(s.signedIn, new String[]{"", "", "", "", "200"});
        JsonObject d = new JsonObject();
        d.addProperty("jfirstname", a.jfirstname);
        d.addProperty("jlastname", a.jlastname);
        d.addProperty("efirstname", a.efirstname);
        d.addProperty("elastname", a.elastname);
        d.addProperty("romefirstname", a.efirstname);
        d.addProperty("romelastname", a.elastname);
        d.addProperty("zipcode", home[0]);
        d.addProperty("city", home[1]);
        d.addProperty("county", home[2]);
        d.addProperty("address", home[3]);
        d.addProperty("countries", home[4]);
        return Reply.ok(d);
    }

    static Reply okMsg(String msg) {
        return Reply.json(Reply.envelope(1, msg, new JsonPrimitive("")));
    }

    static void keep(Request q, State.Destination d) {
        for (Map.Entry<String, String> e : q.params.entrySet()) {
            if (!e.getKey().equals("id") && !e.getKey().equals("coin")) d.info.put(e.getKey(), e.getValue().trim());
        }
    }

    /** The draft of the pages so far, for this coin (and this destination when editing). */
    static State.Destination draft(Request q, State s) {
        State.Destination d = s.destinationDraft;
        if (d == null || !d.owner.equals(s.signedIn) || !d.coin.equals(q.param("coin"))) return null;
        return q.param("id").isEmpty() || q.param("id").equals(d.id) ? d : null;
    }

    /** Page 1: coin, address, tagname, trade_type (1 exchange: area, exchange[, country, exchange_other]; 3 other: area_other)[, id]. */
    static Reply addressPage(Request q, State s) {
        State.Destination old = q.param("id").isEmpty() ? null : s.destination(q.param("id"));
        if (!q.param("id").isEmpty() && old == null) return Reply.fail("出金先が見つかりません。");
        if (!s.coins.containsKey(q.param("coin"))) return Reply.fail("この通貨は出金できません。");
        if (q.param("address").trim().isEmpty() || q.param("tagname").trim().isEmpty()) return Reply.fail("アドレスとアドレス名を入力してください。");
        String type = q.param("trade_type");
        if (type.equals("1")) {
            String[][] list = q.param("area").equals("1") ? DepositRoutes.DOMESTIC : q.param("area").equals("2") ? DepositRoutes.OVERSEAS : null;
            if (list == null || name(list, q.param("exchange")).isEmpty()) return Reply.fail("取引所を選択してください。");
        } else if (!type.equals("3") || q.param("area_other").trim().isEmpty()) {
            return Reply.fail("出金先を入力してください。");
        }
        State.Destination d = new State.Destination();
        d.owner = s.signedIn;
        d.coin = q.param("coin");
        if (old != null) {
            d.id = old.id;
            d.wiid = old.wiid;
            d.info.putAll(old.info);
        }
        keep(q, d);
        s.destinationDraft = d;
        return Reply.ok();
    }

    /** Page 2, the applicant: firstname_en and lastname_en, or a corporation's apply_company_name(_en), apply_legal(_type). */
    static Reply applicantPage(Request q, State s) {
        State.Destination d = draft(q, s);
        if (d == null) return Reply.fail("最初のページから入力してください。");
        boolean company = q.params.containsKey("apply_company_name");
        if (company ? q.param("apply_company_name").trim().isEmpty() || q.param("apply_company_name_en").trim().isEmpty()
                : q.param("firstname_en").trim().isEmpty() || q.param("lastname_en").trim().isEmpty()) {
            return Reply.fail("送付依頼人の氏名を入力してください。");
        }
        keep(q, d);
        return Reply.ok();
    }

    /** Page 3, the recipient: accept, accept_type (1/2), accept_country, y_c_trade, e_b_trade (1/2), purpose and the branch's fields. */
    static Reply recipientPage(Request q, State s) {
        State.Destination d = draft(q, s);
        if (d == null) return Reply.fail("最初のページから入力してください。");
        for (String k : new String[]{"accept", "accept_type", "y_c_trade", "e_b_trade"}) {
            if (!q.param(k).equals("1") && !q.param(k).equals("2")) return Reply.fail("受取人の情報を選択してください。");
        }
        if (name(DepositRoutes.COUNTRIES, q.param("accept_country")).isEmpty()) return Reply.fail("受取人の所在国を選択してください。");
        keep(q, d);
        return Reply.ok();
    }

    /** Page 4: mobilecode (the SMS code sent), pwtrade, ga when GA is bound; stores the destination. */
    static Reply submitPage(Request q, State s) {
        State.Account a = s.user();
        State.Destination d = draft(q, s);
        if (d == null || !d.info.containsKey("accept")) return Reply.fail("最初のページから入力してください。");
        if (!q.param("mobilecode").trim().equals(s.smsCodes.get(s.user().mobilePrefix + " " + s.user().mobile))) {
            return Reply.fail("SMS認証コードが正しくありません。");
        }
        Reply refused = tradePasswordRefusal(s, a, q.param("pwtrade"));
        if (refused == null) refused = gaRefusal(a, q.param("ga"));
        if (refused != null) return refused;
        if (d.id == null) {
            d.id = String.valueOf(s.nextDestinationId);
            d.wiid = String.valueOf(500 + s.nextDestinationId++);
            s.destinations.add(d);
        } else {
            s.destinations.set(s.destinations.indexOf(s.destination(d.id)), d);
        }
        s.destinationDraft = null;
        s.smsCodes.remove(s.user().mobilePrefix + " " + s.user().mobile);
        return okMsg("出金先情報を登録しました。");
    }

    /** null when the trade password is right; else the sign dialog answer (0 none set, 1 wrong: num tries left) or the lock. */
    static Reply tradePasswordRefusal(State s, State.Account a, String typed) {
        String key = s.signedIn;
        int misses = s.tradePasswordMisses.getOrDefault(key, 0);
        if (a.tradePassword.isEmpty()) return sign(0, "取引パスワードが設定されていません。", "");
        if (misses >= MAX_MISSES) return Reply.fail("取引パスワードがロックされています。リセットしてください。");
        if (a.tradePassword.equals(typed.trim())) {
            s.tradePasswordMisses.remove(key);
            return null;
        }
        s.tradePasswordMisses.put(key, ++misses);
        int left = MAX_MISSES - misses;
        if (left == 0) return Reply.fail("取引パスワードがロックされました。リセットしてください。");
        return sign(1, "取引パスワードが正しくありません。残り" + left + "回", String.valueOf(left));
    }

    static Reply gaRefusal(State.Account a, String ga) {
        if (!a.gaBound || Totp.check(a.gaSecret, ga)) return null;
        JsonObject o = Reply.envelope(0, "2段階認証コードが正しくありません。", null);
        o.addProperty("data", "ga");
        return Reply.json(o);
    }

    /** status 0 with data {msg, sign, num}: the sign dialog. */
    static Reply sign(int sign, String msg, String num) {
        JsonObject data = new JsonObject();
        data.addProperty("msg", msg);
        data.addProperty("sign", sign);
        data.addProperty("num", num);
        return Reply.json(Reply.envelope(0, msg, data));
    }

    /** <wid>[/detailed/ture]: the destination's fields; detailed gives the exchange and country names in place of their ids. */
    static Reply destinationInfo(Request q, State s) {
        String[] rest = Routes.rest(q, "/ajax/wallet/userWalletInfo/wid").split("/");
        State.Destination d = s.destination(rest[0]);
        if (d == null) return Reply.fail("出金先が見つかりません。");
        boolean detailed = rest.length > 1;
        JsonObject data = new JsonObject();
        data.addProperty("id", d.id);
        data.addProperty("coin", d.coin);
        for (String k : INFO_FIELDS) data.addProperty(k, d.info.getOrDefault(k, k.equals("address_type") ? "0" : ""));
        if (detailed) {
            String area = d.info.getOrDefault("area", "");
            data.addProperty("exchange", name(area.equals("2") ? DepositRoutes.OVERSEAS : DepositRoutes.DOMESTIC, d.info.getOrDefault("exchange", "")));
            data.addProperty("country", name(DepositRoutes.COUNTRIES, d.info.getOrDefault("country", "")));
            data.addProperty("accept_country", name(DepositRoutes.COUNTRIES, d.info.getOrDefault("accept_country", "")));
        }
        return Reply.ok(data);
    }

    /** data.datas[{id, wiid, name, coin, status, address}]: the user's destinations of the coin. */
    static Reply destinations(Request q, State s) {
        String coin = Routes.rest(q, "/ajax/user/walletlist/coin");
        JsonArray list = new JsonArray();
        for (State.Destination d : s.destinations) {
            if (!d.owner.equals(s.signedIn) || !d.coin.equals(coin)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", d.id);
            o.addProperty("wiid", d.wiid);
            o.addProperty("name", d.info.get("tagname"));
            o.addProperty("coin", d.coin);
            o.addProperty("status", "1");
            o.addProperty("address", d.info.get("address"));
            list.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("datas", list);
        return Reply.ok(data);
    }

    static Reply deleteDestination(Request q, State s) {
        State.Destination d = s.destination(Routes.rest(q, "/ajax/user/walletdel/id"));
        if (d == null) return DepositRoutes.sourceDelete(q, s);  // one path deletes both kinds of address
        s.destinations.remove(d);
        return okMsg("出金先を削除しました。");
    }

    static boolean validAddress(String coin, String address) {
        String base58 = "[1-9A-HJ-NP-Za-km-z]";
        switch (coin) {
            case "eth":
                return address.matches("0x[0-9a-fA-F]{40}");
            case "trx":
                return address.matches("T" + base58 + "{33}");
            case "dot":
                return address.matches("1" + base58 + "{46,47}");
            default:
                return address.matches(base58 + "{26,35}") || address.matches("[a-z]{2,4}1[02-9ac-hj-np-z]{20,80}");
        }
    }

    /** <wiid>: status 1 when the destination's address is a valid address of its coin. */
    static Reply addressCheck(Request q, State s) {
        String wiid = Routes.rest(q, "/ajax/wallet/outCheck/id");
        for (State.Destination d : s.destinations) {
            if (d.owner.equals(s.signedIn) && d.wiid.equals(wiid)) {
                return validAddress(d.coin, d.info.get("address")) ? Reply.ok()
                        : Reply.fail("出金先アドレスが正しくありません。アドレス管理画面より修正してください。");
            }
        }
        return Reply.fail("出金先が見つかりません。");
    }

    /** data.<coin>.outFee */
    static Reply fee(Request q, State s) {
        String coin = Routes.rest(q, "/api/app/coins/coin");
        JsonObject c = new JsonObject();
        c.addProperty("outFee", s.withdrawalFees.get(coin).toPlainString());
        JsonObject data = new JsonObject();
        data.add(coin, c);
        return Reply.ok(data);
    }

    /** The checks shared by the pre-check and the withdrawal: wid, coin, number, transfee, purpose. */
    static Reply refusal(Request q, State s) {
        State.Destination d = s.destination(q.param("wid"));
        if (d == null || !d.coin.equals(q.param("coin"))) return Reply.fail("出金先が見つかりません。");
        BigDecimal number, fee = s.withdrawalFees.get(d.coin);
        try {
            number = new BigDecimal(q.param("number").trim());
        } catch (NumberFormatException e) {
            return Reply.fail("出金数量が正しくありません。");
        }
        if (!q.param("transfee").matches("\\d+(\\.\\d+)?") || new BigDecimal(q.param("transfee")).compareTo(fee) != 0) {
            return Reply.fail("手数料が変更されました。もう一度お試しください。");
        }
        if (number.compareTo(fee) <= 0) return Reply.fail("出金数量は手数料より多くしてください。");
        if (number.compareTo(s.user().balance(d.coin).available) > 0) return Reply.fail("出金可能数量が不足しています。");
        if (name(DepositRoutes.PURPOSES, q.param("purpose")).isEmpty()) return Reply.fail("出金目的を選択してください。");
        if (s.user().tradePassword.isEmpty()) return sign(0, "取引パスワードが設定されていません。", "");
        return null;
    }

    static Reply preCheck(Request q, State s) {
        Reply refused = refusal(q, s);
        return refused != null ? refused : Reply.ok();
    }

    /** The withdrawal: the pre-check, the confirmations (rule_determine, newest), pwtrade, ga; locks the amount. */
    static Reply withdraw(Request q, State s) {
        State.Account a = s.user();
        Reply refused = refusal(q, s);
        if (refused == null && (!q.param("rule_determine").equals("1") || !q.param("newest").equals("1"))) {
            refused = Reply.fail("確認事項にチェックしてください。");
        }
        if (refused == null) refused = tradePasswordRefusal(s, a, q.param("pwtrade"));
        if (refused == null && "1".equals(a.gatransfer)) refused = gaRefusal(a, q.param("ga"));
        if (refused != null) return refused;
        State.Withdrawal w = new State.Withdrawal();
        w.id = String.valueOf(s.nextWithdrawalId++);
        w.owner = s.signedIn;
        w.coin = q.param("coin");
        w.address = s.destination(q.param("wid")).info.get("address");
        w.number = new BigDecimal(q.param("number").trim());
        w.fee = s.withdrawalFees.get(w.coin);
        w.created = System.currentTimeMillis() / 1000;
        State.Balance b = a.balance(w.coin);
        b.available = b.available.subtract(w.number);
        b.locked = b.locked.add(w.number);
        s.withdrawals.add(w);
        return okMsg("出金申請を受け付けました。");
    }

    /** ?p=N: data {page {pagemax}, datas [{id, txid, number, wallet, pay, confirm, created, status, coin, fee}]}, newest first. */
    static Reply history(Request q, State s) {
        String coin = q.path.split("/")[5];
        List<State.Withdrawal> mine = new ArrayList<>();
        for (State.Withdrawal w : s.withdrawals) {
            if (w.owner.equals(s.signedIn) && w.coin.equals(coin)) mine.add(0, w);
        }
        int pagemax = Math.max(1, (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int p;
        try {
            p = Math.min(Math.max(1, Integer.parseInt(q.param("p"))), pagemax);
        } catch (NumberFormatException e) {
            p = 1;
        }
        JsonArray datas = new JsonArray();
        for (State.Withdrawal w : mine.subList((p - 1) * PAGE_SIZE, Math.min(mine.size(), p * PAGE_SIZE))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", w.id);
            o.addProperty("txid", "");
            o.addProperty("number", w.number.toPlainString());
            o.addProperty("wallet", w.address);
            o.addProperty("pay", "0");
            o.addProperty("confirm", "0");
            o.addProperty("created", String.valueOf(w.created));
            o.addProperty("status", w.status);
            o.addProperty("coin", w.coin);
            o.addProperty("fee", w.fee.toPlainString());
            datas.add(o);
        }
        JsonObject page = new JsonObject();
        page.addProperty("pagemax", pagemax);
        JsonObject data = new JsonObject();
        data.add("page", page);
        data.add("datas", datas);
        return Reply.ok(data);
    }

    /** A pending withdrawal of the user is cancelled and its amount unlocked. */
    static Reply cancel(Request q, State s) {
        String[] parts = q.path.split("/");  // /ajax/transfer/cancel/coin/<coin>/id/<id>
        for (State.Withdrawal w : s.withdrawals) {
            if (w.owner.equals(s.signedIn) && w.coin.equals(parts[5]) && w.id.equals(parts[7])) {
                if (!w.status.equals("待ち")) return Reply.fail("この出金は取り消せません。");
                w.status = "取消済み";
                State.Balance b = s.user().balance(w.coin);
                b.locked = b.locked.subtract(w.number);
                b.available = b.available.add(w.number);
                return okMsg("出金を取り消しました。");
            }
        }
        return Reply.fail("出金が見つかりません。");
    }
}
