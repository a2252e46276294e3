// Stand-in for the exchange's server, used when running the app here: exchange trading. The order
// book of a coin (five market levels around its price plus the device's open orders), server time,
// limit and batch orders (kept in State.orders, balances frozen, matched against the market levels
// where the price crosses), open orders and their cancelling, the trade history and fee rates.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public final class TradeRoutes {

    static final int PAGE = 10;

    static void register(Routes r) {
        r.add("/ajax/trade/servertime", (q, s) -> Reply.ok(String.valueOf(now())));
        r.addPrefix("/ajax/coin/trades/type", TradeRoutes::book);
        r.addPrefix("/ajax/user/userrate/type", Routes.signedIn(TradeRoutes::rate));
        r.addPrefix("/ajax/trade/add/coin", Routes.signedIn(TradeRoutes::add));
        r.addPrefix("/ajax/trade/batchadd/coin", Routes.signedIn(TradeRoutes::batchAdd));
        r.addPrefix("/ajax/trade/batchlist/coin", Routes.signedIn(TradeRoutes::batchList));
        r.addPrefix("/ajax/trade/list/coin", Routes.signedIn(TradeRoutes::openOrders));
        r.addPrefix("/ajax/trade/cancel/coin", Routes.signedIn(TradeRoutes::cancel));
        r.addPrefix("/ajax/trade/order/coin", Routes.signedIn(TradeRoutes::history));
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static BigDecimal number(String v) {
        try {
            return new BigDecimal(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Ten market levels on one side: asks up from the best ask, bids down from the best bid. */
    static List<BigDecimal[]> market(State.Coin c, boolean asks) {
        List<BigDecimal[]> levels = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            double p = asks ? c.sell() * (1 + 0.001 * i) : c.buy() * (1 - 0.001 * i);
            BigDecimal amount = BigDecimal.valueOf(c.volume / 500 * (i + 1)).setScale(c.amountDecimals, RoundingMode.DOWN);
            levels.add(new BigDecimal[]{new BigDecimal(c.fmt(p)), amount});
        }
        return levels;
    }

    /** data[0].buy / data[0].sell = [[price, amount], ...], best first, as strings. */
    static Reply book(Request q, State s) {
        State.Coin c = s.coins.get(Routes.coinOf(q, "/ajax/coin/trades/type"));
        if (c == null) return Reply.fail("unknown coin");
        JsonObject side = new JsonObject();
        for (String type : new String[]{"buy", "sell"}) {
            boolean asks = type.equals("sell");
            TreeMap<BigDecimal, BigDecimal> levels = new TreeMap<>(asks ? null : java.util.Comparator.reverseOrder());
            for (BigDecimal[] l : market(c, asks)) levels.merge(l[0], l[1], BigDecimal::add);
            for (State.Order o : s.orders) {
                if (o.coin.equals(c.ename) && o.type.equals(type) && o.status.equals("2")) levels.merge(o.price, o.over, BigDecimal::add);
            }
            JsonArray rows = new JsonArray();
            for (java.util.Map.Entry<BigDecimal, BigDecimal> e : levels.entrySet()) {
                JsonArray row = new JsonArray();
                row.add(e.getKey().toPlainString());
                row.add(e.getValue().stripTrailingZeros().toPlainString());
                rows.add(row);
            }
            side.add(type, rows);
        }
        JsonArray data = new JsonArray();
        data.add(side);
        return Reply.ok(data);
    }

    /** data.<coin>.M / .T: maker and taker fee in percent. */
    static Reply rate(Request q, State s) {
        String coin = Routes.coinOf(q, "/ajax/user/userrate/type");
        JsonObject r = new JsonObject();
        r.addProperty("M", s.makerFee.toPlainString());
        r.addProperty("T", s.takerFee.toPlainString());
        JsonObject data = new JsonObject();
        data.add(coin, r);
        return Reply.ok(data);
    }

    /** The refusal shared by single and batch orders, or null when the order may go in. */
    private static String refusal(State s, State.Coin c, String formTime) {
        if (!"1".equals(s.user().auth)) return "本人確認が完了していないため注文できません";
        BigDecimal t = number(formTime);
        if (t == null || Math.abs(t.longValue() - now()) > 120) return "注文の有効期限が切れました。もう一度お試しください";
        if (c == null || !c.trade) return "この通貨は取引できません";
        return null;
    }

    private static String shortOf(State s, State.Coin c, String type, BigDecimal cost) {
        State.Balance b = s.user().balance(type.equals("buy") ? "jpy" : c.ename);
        if (cost.compareTo(b.available) <= 0) return null;
        return (type.equals("buy") ? "JPY" : c.ename.toUpperCase()) + "の残高が不足しています";
    }

    /** POST price, number, type=buy|sell, form_time: one limit order. */
    static Reply add(Request q, State s) {
        State.Coin c = s.coins.get(Routes.coinOf(q, "/ajax/trade/add/coin"));
        String why = refusal(s, c, q.param("form_time"));
        if (why != null) return Reply.fail(why);
        String type = q.param("type");
        BigDecimal price = number(q.param("price"));
        BigDecimal amount = number(q.param("number"));
        if (!type.equals("buy") && !type.equals("sell")) return Reply.fail("注文の種類が正しくありません");
        if (price == null || price.signum() <= 0) return Reply.fail("価格を入力してください");
        if (amount == null || amount.signum() <= 0) return Reply.fail("数量を入力してください");
        why = shortOf(s, c, type, type.equals("buy") ? price.multiply(amount) : amount);
        if (why != null) return Reply.fail(why);
        State.Order o = place(s, c, type, price, amount, "1");
        return Reply.ok(o.id);
    }

    /** The batch: sum orders from low_pirce to high_pirce in even steps, number split evenly, the remainder on the last. */
    private static List<BigDecimal[]> split(State.Coin c, Request q) {
        BigDecimal low = number(q.param("low_pirce")), high = number(q.param("high_pirce"));
        BigDecimal amount = number(q.param("number")), sum = number(q.param("sum"));
        if (low == null || high == null || low.signum() <= 0 || low.compareTo(high) > 0) return null;
        if (amount == null || sum == null || sum.stripTrailingZeros().scale() > 0) return null;
        int n = sum.intValue();
        if (n < 2 || n > 100) return null;
        BigDecimal each = amount.divide(BigDecimal.valueOf(n), 4, RoundingMode.DOWN);
        if (each.signum() <= 0) return null;
        List<BigDecimal[]> orders = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            BigDecimal p = low.add(high.subtract(low).multiply(BigDecimal.valueOf(i)).divide(BigDecimal.valueOf(n - 1), 8, RoundingMode.HALF_UP));
            BigDecimal a = i < n - 1 ? each : amount.subtract(each.multiply(BigDecimal.valueOf(n - 1)));
            orders.add(new BigDecimal[]{p.setScale(c.priceDecimals, RoundingMode.HALF_UP), a});
        }
        return orders;
    }

    private static BigDecimal cost(String type, List<BigDecimal[]> orders) {
        BigDecimal jpy = BigDecimal.ZERO, coin = BigDecimal.ZERO;
        for (BigDecimal[] o : orders) {
            jpy = jpy.add(o[0].multiply(o[1]));
            coin = coin.add(o[1]);
        }
        return type.equals("buy") ? jpy : coin;
    }

    /** POST high_pirce, low_pirce, number, type=1|2, sum, form_time: the preview, data {total, data {n: {price, number}}}. */
    static Reply batchList(Request q, State s) {
        State.Coin c = s.coins.get(Routes.coinOf(q, "/ajax/trade/batchlist/coin"));
        String why = refusal(s, c, q.param("form_time"));
        if (why != null) return Reply.fail(why);
        List<BigDecimal[]> orders = split(c, q);
        if (orders == null) return Reply.fail("一括注文の内容が正しくありません");
        JsonObject list = new JsonObject();
        for (int i = 0; i < orders.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("price", orders.get(i)[0].toPlainString());
            o.addProperty("number", orders.get(i)[1].toPlainString());
            list.add(String.valueOf(i + 1), o);
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", cost("buy", orders).toPlainString());
        data.add("data", list);
        return Reply.ok(data);
    }

    /** The batch itself: every order of the preview placed as a limit order with flag 3. */
    static Reply batchAdd(Request q, State s) {
        State.Coin c = s.coins.get(Routes.coinOf(q, "/ajax/trade/batchadd/coin"));
        String why = refusal(s, c, q.param("form_time"));
        if (why != null) return Reply.fail(why);
        List<BigDecimal[]> orders = split(c, q);
        if (orders == null) return Reply.fail("一括注文の内容が正しくありません");
        String type = q.param("type").equals("2") ? "sell" : "buy";
        why = shortOf(s, c, type, cost(type, orders));
        if (why != null) return Reply.fail(why);
        for (BigDecimal[] o : orders) place(s, c, type, o[0], o[1], "3");
        return Reply.json(Reply.envelope(1, "一括注文を受け付けました（" + orders.size() + "件）", new JsonObject()));
    }

    /** Freezes the order's funds, fills it against the market levels its price crosses, keeps the rest open. */
    static State.Order place(State s, State.Coin c, String type, BigDecimal price, BigDecimal amount, String flag) {
        State.Account a = s.user();
        boolean buy = type.equals("buy");
        State.Order o = new State.Order();
        o.id = String.valueOf(s.nextOrderId++);
        o.email = a.email;
        o.coin = c.ename;
        o.type = type;
        o.flag = flag;
        o.price = price;
        o.total = amount;
        o.over = amount;
        o.created = now();
        State.Balance jpy = a.balance("jpy"), coin = a.balance(c.ename);
        State.Balance frozen = buy ? jpy : coin;
        BigDecimal freeze = buy ? price.multiply(amount) : amount;
        frozen.available = frozen.available.subtract(freeze);
        frozen.locked = frozen.locked.add(freeze);
        BigDecimal keep = BigDecimal.ONE.subtract(s.takerFee.movePointLeft(2));
        for (BigDecimal[] level : market(c, !buy)) {
            boolean crosses = buy ? level[0].compareTo(price) <= 0 : level[0].compareTo(price) >= 0;
            if (!crosses || o.over.signum() == 0) break;
            BigDecimal x = o.over.min(level[1]);
            o.over = o.over.subtract(x);
            State.Fill f = new State.Fill();
            f.id = String.valueOf(s.fills.size() + 1);
            f.email = a.email;
            f.coin = c.ename;
            f.type = type;
            f.price = level[0];
            f.amount = x;
            f.orderPrice = price;
            f.orderAmount = amount;
            f.created = o.created;
            if (buy) {
                jpy.locked = jpy.locked.subtract(price.multiply(x));
                jpy.available = jpy.available.add(price.subtract(level[0]).multiply(x));
                coin.available = coin.available.add(x.multiply(keep).setScale(8, RoundingMode.DOWN));
                f.fee = x.subtract(x.multiply(keep).setScale(8, RoundingMode.DOWN));
            } else {
                coin.locked = coin.locked.subtract(x);
                BigDecimal got = level[0].multiply(x);
                jpy.available = jpy.available.add(got.multiply(keep).setScale(8, RoundingMode.DOWN));
                f.fee = got.subtract(got.multiply(keep).setScale(8, RoundingMode.DOWN));
            }
            s.fills.add(f);
        }
        if (o.over.signum() == 0) o.status = "3";
        s.orders.add(o);
        return o;
    }

    private static JsonObject page(Request q, JsonArray all) {
        int pagemax = Math.max(1, (all.size() + PAGE - 1) / PAGE);
        BigDecimal p = number(q.param("p"));
        int page = p == null ? 1 : Math.max(1, Math.min(pagemax, p.intValue()));
        JsonArray datas = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) datas.add(all.get(i));
        JsonObject pg = new JsonObject();
        pg.addProperty("pagemax", pagemax);
        pg.addProperty("total", all.size());
        pg.addProperty("p", page);
        JsonObject data = new JsonObject();
        data.add("page", pg);
        data.add("datas", datas);
        return data;
    }

    /** The user's open orders of the coin, newest first: {id, type, price, num_total, num_over, status, created, flag}. */
    static Reply openOrders(Request q, State s) {
        String coin = Routes.coinOf(q, "/ajax/trade/list/coin");
        JsonArray all = new JsonArray();
        for (int i = s.orders.size() - 1; i >= 0; i--) {
            State.Order o = s.orders.get(i);
            if (!o.email.equals(s.user().email) || !o.coin.equals(coin) || !o.status.equals("2")) continue;
            JsonObject j = new JsonObject();
            j.addProperty("id", o.id);
            j.addProperty("type", o.type);
            j.addProperty("price", o.price.toPlainString());
            j.addProperty("num_total", o.total.toPlainString());
            j.addProperty("num_over", o.over.toPlainString());
            j.addProperty("status", o.status);
            j.addProperty("created", String.valueOf(o.created));
            j.addProperty("flag", o.flag);
            all.add(j);
        }
        return Reply.ok(page(q, all));
    }

    /** GET .../cancel/coin/<coin>/id/<id>: the unfilled part goes back to the available balance. */
    static Reply cancel(Request q, State s) {
        String[] parts = Routes.rest(q, "/ajax/trade/cancel/coin").split("/");
        String id = parts.length > 2 ? parts[2] : "";
        for (State.Order o : s.orders) {
            if (o.id.equals(id) && o.coin.equals(parts[0]) && o.email.equals(s.user().email) && o.status.equals("2")) {
                boolean buy = o.type.equals("buy");
                State.Balance b = s.user().balance(buy ? "jpy" : o.coin);
                BigDecimal back = buy ? o.price.multiply(o.over) : o.over;
                b.locked = b.locked.subtract(back);
                b.available = b.available.add(back);
                o.status = "4";
                return Reply.json(Reply.envelope(1, "注文を取り消しました", new JsonObject()));
            }
        }
        return Reply.fail("この注文は取り消せません");
    }

    /**
     * The user's fills of the coin, newest first, as strings: p order price, s fill price, n filled
     * amount, c time (unix seconds), sy amount the order had left, f fee, t 購入|売却, tt JPY value.
     */
    static Reply history(Request q, State s) {
        String coin = Routes.coinOf(q, "/ajax/trade/order/coin");
        JsonArray all = new JsonArray();
        for (int i = s.fills.size() - 1; i >= 0; i--) {
            State.Fill f = s.fills.get(i);
            if (!f.email.equals(s.user().email) || !f.coin.equals(coin)) continue;
            JsonObject j = new JsonObject();
            j.addProperty("id", f.id);
            j.addProperty("p", f.orderPrice.toPlainString());
            j.addProperty("n", f.amount.toPlainString());
            j.addProperty("s", f.price.toPlainString());
            j.addProperty("c", String.valueOf(f.created));
            j.addProperty("sy", f.orderAmount.subtract(f.amount).toPlainString());
            j.addProperty("f", f.fee.stripTrailingZeros().toPlainString());
            j.addProperty("t", f.type.equals("buy") ? "購入" : "売却");
            j.addProperty("tt", f.price.multiply(f.amount).setScale(0, RoundingMode.DOWN).toPlainString());
            all.add(j);
        }
        return Reply.ok(page(q, all));
    }
}
