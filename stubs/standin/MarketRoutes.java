// Stand-in for the exchange's server, used when running the app here: coin lists and market prices
// (seeded in State; prices move a little on each /ajax/coin/allcoin read). The lending market is in LendingRoutes.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class MarketRoutes {

    static void register(Routes r) {
        r.add("/index/coininfo", MarketRoutes::coinList);
        r.add("/ajax/coin/coininfo", MarketRoutes::coinSettings);
        r.add("/ajax/coin/allcoin", MarketRoutes::allCoin);
        r.add("/ajax/coin/trends", MarketRoutes::trends);
        r.add("/api/market/market", MarketRoutes::otherMarket);
    }

    private static String flag(boolean b) {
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
}
