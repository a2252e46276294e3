// Stand-in for the exchange's server, used when running the app here: easy buy/sell (かんたん売買),
// its switches, its quotes per price period, its orders (which move the balances at the quoted
// price) and their history.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.stream.Collectors;

public final class EasyTradeRoutes {

    static void register(Routes r) {
        r.add("/ajax/vend/getSwitch", EasyTradeRoutes::switches);
        r.add("/ajax/vend/getVendPrice", EasyTradeRoutes::price);
        r.addPrefix("/ajax/vend/getVendPrice/type", EasyTradeRoutes::price);
        r.addSignedIn("/ajax/vend/checkadd", EasyTradeRoutes::checkAdd);
        r.addPrefix("/ajax/vend/add/coin", Routes.signedIn(EasyTradeRoutes::add));
        r.addSignedIn("/ajax/vend/list/limit/true", EasyTradeRoutes::list);
        r.addPrefix("/ajax/vend/list/limit/true/coin", Routes.signedIn(EasyTradeRoutes::list));
    }

    static final int PAGE = 10;

    /** The coin named after "/coin/" in the path; the BTC screens name none. */
    private static State.Coin coin(Request q, State s) {
        int i = q.path.indexOf("/coin/");
        String name = i < 0 ? "btc" : q.path.substring(i + 6).split("/")[0];
        return s.coins.get(name);
    }

    /** data[0].<coin> = {is_trade, is_trade_buy, is_trade_sell}, strings "1" (open) or "0". */
    static Reply switches(Request q, State s) {
        JsonObject coins = new JsonObject();
        for (State.Coin c : s.coins.values()) {
            State.VendSwitch w = s.vendSwitch(c.ename);
            JsonObject o = new JsonObject();
            o.addProperty("is_trade", MarketRoutes.flag(c.vend && w.trade));
            o.addProperty("is_trade_buy", MarketRoutes.flag(c.vend && w.trade && w.buy));
            o.addProperty("is_trade_sell", MarketRoutes.flag(c.vend && w.trade && w.sell));
            coins.add(c.ename, o);
        }
        JsonArray data = new JsonArray();
        data.add(coins);
        return Reply.ok(data);
    }

    /** Smallest and largest order: 0.001 to 5 BTC, 0.001 to 50 ETH, 10 to 100000 of any other coin. */
    static BigDecimal minCoin(State.Coin c) {
        return new BigDecimal(c.ename.equals("btc") || c.ename.equals("eth") ? "0.001" : "10");
    }

    static BigDecimal maxCoin(State.Coin c) {
        return new BigDecimal(c.ename.equals("btc") ? "5" : c.ename.equals("eth") ? "50" : "100000");
    }

    /**
     * data[0] = {buyPrice, sellPrice, mincoin, maxcoin, surTime (seconds left in the price
     * period), totTime (the period)}, all strings.
     */
    static Reply price(Request q, State s) {
        State.Coin c = coin(q, s);
        if (c == null) return Reply.fail("This coin is not traded.");
        State.VendQuote quote = s.vendQuote(c);
        long now = System.currentTimeMillis() / 1000;
        JsonObject o = new JsonObject();
        o.addProperty("buyPrice", quote.buy.toPlainString());
        o.addProperty("sellPrice", quote.sell.toPlainString());
        o.addProperty("mincoin", minCoin(c).toPlainString());
        o.addProperty("maxcoin", maxCoin(c).toPlainString());
        o.addProperty("surTime", String.valueOf(State.VEND_PERIOD - now % State.VEND_PERIOD));
        o.addProperty("totTime", String.valueOf(State.VEND_PERIOD));
        JsonArray data = new JsonArray();
        data.add(o);
        return Reply.ok(data);
    }

    /** Whether the signed-in user may place an easy-trade order: identity verified. */
    static Reply checkAdd(Request q, State s) {
        return "1".equals(s.user().auth) ? Reply.ok() : Reply.fail("Identity verification is not complete.");
    }

    /**
     * num (coin), price (JPY the app computed), vprice (the quote it saw), type 1 buy / 2 sell,
     * form_time. Fills at the server's quote of the current period: a buy costs num × buyPrice
     * rounded up to whole yen, a sell pays num × sellPrice rounded down.
     */
    static Reply add(Request q, State s) {
        State.Account a = s.user();
        State.Coin c = coin(q, s);
        String type = q.param("type");
        if (c == null) return Reply.fail("This coin is not traded.");
        if (!"1".equals(a.auth)) return Reply.fail("Identity verification is not complete.");
        if (!type.equals("1") && !type.equals("2")) return Reply.fail("Unknown order type.");
        boolean buy = type.equals("1");
        State.VendSwitch w = s.vendSwitch(c.ename);
        if (!c.vend || !w.trade || !(buy ? w.buy : w.sell)) return Reply.fail("Easy trading of this coin is stopped.");
        BigDecimal num;
        try {
            num = new BigDecimal(q.param("num").trim());
        } catch (NumberFormatException e) {
            return Reply.fail("Enter the quantity.");
        }
        if (num.compareTo(minCoin(c)) < 0) return Reply.fail("The quantity is below the minimum.");
        if (num.compareTo(maxCoin(c)) > 0) return Reply.fail("The quantity is above the maximum.");
        State.VendQuote quote = s.vendQuote(c);
        BigDecimal price = buy ? quote.buy : quote.sell;
        BigDecimal money = num.multiply(price).setScale(0, buy ? RoundingMode.UP : RoundingMode.DOWN);
        State.Balance jpy = a.balance("jpy");
        State.Balance coin = a.balance(c.ename);
        if (buy ? jpy.available.compareTo(money) < 0 : coin.available.compareTo(num) < 0) {
            return Reply.fail("Insufficient balance.");
        }
        jpy.available = buy ? jpy.available.subtract(money) : jpy.available.add(money);
        coin.available = buy ? coin.available.add(num) : coin.available.subtract(num);

        State.VendOrder o = new State.VendOrder();
        o.coin = c.ename;
        o.type = type;
        o.num = num.stripTrailingZeros().toPlainString();
        o.price = price.toPlainString();
        o.money = money.setScale(2).toPlainString();
        o.status = "約定済み";
        o.dealTime = System.currentTimeMillis() / 1000;
        try {
            o.formTime = Long.parseLong(q.param("form_time").trim());
        } catch (NumberFormatException e) {
            o.formTime = o.dealTime;
        }
        s.vendOrders(a).add(0, o);
        return Reply.json(Reply.envelope(1, (buy ? "Bought " : "Sold ") + o.num + " " + c.ename.toUpperCase()
                + " for " + money.toPlainString() + " JPY.", new JsonPrimitive("")));
    }

    /**
     * The user's easy-trade orders of one coin, newest first, PAGE a page (p from 1):
     * data = {page: {pagemax (int), page (int)}, datas: [{status, money, deal_time, num, form_time,
     * type, price}]}, the row fields all strings.
     */
    static Reply list(Request q, State s) {
        State.Coin c = coin(q, s);
        if (c == null) return Reply.fail("This coin is not traded.");
        List<State.VendOrder> mine = s.vendOrders(s.user()).stream().filter(o -> o.coin.equals(c.ename))
                .collect(Collectors.toList());
        int pagemax = Math.max(1, (mine.size() + PAGE - 1) / PAGE);
        int p;
        try {
            p = Integer.parseInt(q.param("p").trim());
        } catch (NumberFormatException e) {
            p = 1;
        }
        p = Math.min(Math.max(p, 1), pagemax);
        JsonArray rows = new JsonArray();
        for (State.VendOrder o : mine.subList(Math.min((p - 1) * PAGE, mine.size()), Math.min(p * PAGE, mine.size()))) {
            JsonObject row = new JsonObject();
            row.addProperty("status", o.status);
            row.addProperty("money", o.money);
            row.addProperty("deal_time", String.valueOf(o.dealTime));
            row.addProperty("num", o.num);
            row.addProperty("form_time", String.valueOf(o.formTime));
            row.addProperty("type", o.type);
            row.addProperty("price", o.price);
            rows.add(row);
        }
        JsonObject page = new JsonObject();
        page.addProperty("pagemax", pagemax);
        page.addProperty("page", p);
        JsonObject data = new JsonObject();
        data.add("page", page);
        data.add("datas", rows);
        return Reply.ok(data);
    }
}
