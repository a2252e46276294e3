// Stand-in for the exchange's server, used when running the app here: coin lists and market prices
// (seeded in State; prices move a little on each /ajax/coin/allcoin read), one coin's last trades
// and price alarms per device token. The lending market is in LendingRoutes.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class MarketRoutes {

    static void register(Routes r) {
        r.add("/index/coininfo", MarketRoutes::coinList);
        r.add("/ajax/coin/coininfo", MarketRoutes::coinSettings);
        r.add("/ajax/coin/allcoin", MarketRoutes::allCoin);
        r.add("/ajax/coin/trends", MarketRoutes::trends);
        r.add("/api/market/market", MarketRoutes::otherMarket);
        r.addPrefix("/ajax/coin/order/type", MarketRoutes::lastTrades);
        r.add("/ajax/alert/setalarm", MarketRoutes::setAlarm);
        r.add("/ajax/alert/delalarm", MarketRoutes::deleteAlarm);
    }

    static String flag(boolean b) {
        return b ? "1" : "0";
    }

    /**
     * The coin list behind Constant.getCoinOpen(): data is an array of CoinOpen objects
     * {ename, name (display name, as allcoin [0]), trade, decimal (amount decimals), in, out, description}, all strings.
     */
    static Reply coinList(Request q, State s) {
        JsonArray data = new JsonArray();
        for (State.Coin c : s.coins.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("ename", c.ename);
            o.addProperty("name", c.name);
            o.addProperty("trade", flag(c.trade));
            o.addProperty("decimal", String.valueOf(c.amountDecimals));
            o.addProperty("in", flag(c.in));
            o.addProperty("out", flag(c.out));
            o.addProperty("description", "");
            data.add(o);
        }
        return Reply.ok(data);
    }

    /** StringHelper: data.<coin>.enable (int) and data.<coin>.<trade|vend>.{enable (int), pricedecimal (int string)}. */
    static Reply coinSettings(Request q, State s) {
        JsonObject data = new JsonObject();
        for (State.Coin c : s.coins.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("enable", c.finance ? 1 : 0);
            o.add("trade", typeSetting(c.trade, c.priceDecimals));
            o.add("vend", typeSetting(c.vend, c.vendDecimals));
            data.add(c.ename, o);
        }
        JsonObject o = Reply.envelope(1, "", data);
        o.addProperty("status", "1");
        return Reply.json(o);
    }

    private static JsonObject typeSetting(boolean enable, int decimals) {
        JsonObject o = new JsonObject();
        o.addProperty("enable", enable ? 1 : 0);
        o.addProperty("pricedecimal", String.valueOf(decimals));
        return o;
    }

    /** data[0].<ename> = [display name, last, sell, buy, high, low, volume], numbers as strings. */
    static Reply allCoin(Request q, State s) {
        s.moveMarket();
        JsonObject coins = new JsonObject();
        for (State.Coin c : s.coins.values()) {
            JsonArray a = new JsonArray();
            a.add(c.name);
            a.add(c.fmt(c.last));
            a.add(c.fmt(c.sell()));
            a.add(c.fmt(c.buy()));
            a.add(c.fmt(c.high));
            a.add(c.fmt(c.low));
            a.add(BigDecimal.valueOf(c.volume).setScale(4, RoundingMode.HALF_UP).toPlainString());
            coins.add(c.ename, a);
        }
        JsonArray data = new JsonArray();
        data.add(coins);
        return Reply.ok(data);
    }

    /** data[0].<ename>.yprice = yesterday's price. */
    static Reply trends(Request q, State s) {
        JsonObject coins = new JsonObject();
        for (State.Coin c : s.coins.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("yprice", c.fmt(c.yesterday));
            coins.add(c.ename, o);
        }
        JsonArray data = new JsonArray();
        data.add(coins);
        return Reply.ok(data);
    }

    /**
     * The second trading platform's market: {"code":0,"message":"","data":{<zone>:
     * {"index":"n","data":{<pair>:{"index":"n","allcoin":[coin, price, sell, buy, high, low, volume,
     * yesterday, change %]}}}}}. Its prices follow the main market at a small premium.
     */
    static Reply otherMarket(Request q, State s) {
        State.Coin btc = s.coins.get("btc");
        JsonObject jpy = new JsonObject();
        int i = 0;
        for (String e : new String[]{"btc", "eth", "ltc"}) {
            State.Coin c = s.coins.get(e);
            jpy.add(e + "_jpy", pair(i++, e, c.last * 1.002, c.yesterday, c.volume / 10, c.priceDecimals));
        }
        JsonObject btcZone = new JsonObject();
        i = 0;
        for (String e : new String[]{"eth", "ltc"}) {
            State.Coin c = s.coins.get(e);
            btcZone.add(e + "_btc", pair(i++, e, c.last / btc.last, c.yesterday / btc.yesterday, c.volume / 20, 6));
        }
        JsonObject data = new JsonObject();
        data.add("jpy", zone(0, jpy));
        data.add("btc", zone(1, btcZone));
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.addProperty("message", "");
        o.add("data", data);
        return Reply.json(o);
    }

    private static JsonObject zone(int index, JsonObject pairs) {
        JsonObject z = new JsonObject();
        z.addProperty("index", String.valueOf(index));
        z.add("data", pairs);
        return z;
    }

    private static JsonObject pair(int index, String coin, double price, double yesterday, double volume, int decimals) {
        JsonArray a = new JsonArray();
        a.add(coin);
        for (double v : new double[]{price, price * 1.001, price * 0.999, price * 1.02, price * 0.97}) a.add(num(v, decimals));
        a.add(num(volume, 4));
        a.add(num(yesterday, decimals));
        a.add(num((price - yesterday) / yesterday * 100, 2));
        JsonObject p = new JsonObject();
        p.addProperty("index", String.valueOf(index));
        p.add("allcoin", a);
        return p;
    }

    private static String num(double v, int decimals) {
        return BigDecimal.valueOf(v).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    private static State.Coin coinOf(Request q, String prefix, State s) {
        return s.coins.getOrDefault(Routes.coinOf(q, prefix), s.coins.get("btc"));
    }

    /** data[0].d[i] = [time, price, amount, "buy"|"sell"]: the last 10 trades, newest first, around the last price. */
    static Reply lastTrades(Request q, State s) {
        State.Coin c = coinOf(q, "/ajax/coin/order/type", s);
        SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
        JsonArray d = new JsonArray();
        for (int i = 0; i < 10; i++) {
            boolean buy = i % 3 != 1;
            JsonArray t = new JsonArray();
            t.add(time.format(new Date(System.currentTimeMillis() - i * 47_000L)));
            t.add(c.fmt(buy ? c.sell() : c.buy()));
            t.add(num(c.volume / 5000 * (i % 4 + 1), c.amountDecimals));
            t.add(buy ? "buy" : "sell");
            d.add(t);
        }
        JsonObject o = new JsonObject();
        o.add("d", d);
        JsonArray data = new JsonArray();
        data.add(o);
        return Reply.ok(data);
    }

    /**
     * ClockActivityAdapter: website, region, coin, token, max, min, device. Keeps the alarm under
     * "token|website|region|coin" (State.alarms) as "min-max"; status "1", or 0 with msg.
     */
    static Reply setAlarm(Request q, State s) {
        String token = q.param("token");
        if (token.isEmpty() || "0".equals(token)) return Reply.fail("This device has no notification token.");
        double max, min;
        try {
            max = Double.parseDouble(q.param("max"));
            min = Double.parseDouble(q.param("min"));
        } catch (NumberFormatException e) {
            return Reply.fail("Enter the upper and lower prices.");
        }
        if (min >= max) return Reply.fail("The upper price must be above the lower price.");
        State.Coin c = s.coins.get(q.param("coin"));
        if (c != null && "jpy".equals(q.param("region")) && (max <= c.last || min >= c.last)) {
            return Reply.fail("The current price is " + c.fmt(c.last) + " JPY: set the upper price above it and the lower price below it.");
        }
        s.alarms.put(alarmKey(q), q.param("min") + "-" + q.param("max"));
        return Reply.ok();
    }

    /** website, region, coin, token: drops that alarm; status "1", or 0 when there is none. */
    static Reply deleteAlarm(Request q, State s) {
        return s.alarms.remove(alarmKey(q)) == null ? Reply.fail("No alarm is set for this market.") : Reply.ok();
    }

    private static String alarmKey(Request q) {
        return q.param("token") + "|" + q.param("website").toLowerCase(Locale.ROOT) + "|"
                + q.param("region") + "|" + q.param("coin");
    }

}
