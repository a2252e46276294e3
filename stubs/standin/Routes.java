// Stand-in for the exchange's server, used when running the app here: maps a request path (any
// host) to a handler. Each area class registers its paths in register(Routes); add a new area to all().
package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Routes {

    public interface Handler {
        Reply handle(Request q, State s) throws Exception;
    }

    private final Map<String, Handler> exact = new LinkedHashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();

    public static Routes all() {
        Routes r = new Routes();
        AppRoutes.register(r);
        MarketRoutes.register(r);
        AccountRoutes.register(r);
        LendingRoutes.register(r);
        SecurityRoutes.register(r);
        TradeRoutes.register(r);
        JpyRoutes.register(r);
        DepositRoutes.register(r);
        WithdrawalRoutes.register(r);
        KycRoutes.register(r);
        EasyTradeRoutes.register(r);
        return r;
    }

    /** A path served to anyone. Paths are normalised like requests (case, slashes). */
    public void add(String path, Handler h) {
        exact.put(Request.normalise(path), h);
    }

    /** A path that needs the device's signed-in user; without one it answers {"status":0,"msg":"LT"}. */
    public void addSignedIn(String path, Handler h) {
        add(path, signedIn(h));
    }

    /** Every path under prefix (e.g. "/ajax/user/walletlist/coin/"); the longest prefix wins. */
    public void addPrefix(String prefix, Handler h) {
        prefixes.put(Request.normalise(prefix) + "/", h);
    }

    public static Handler signedIn(Handler h) {
        return (q, s) -> s.user() == null ? Reply.lt() : h.handle(q, s);
    }

    /** The text after prefix in the request path, e.g. the coin in ".../coin/btc". */
    public static String rest(Request q, String prefix) {
        String p = Request.normalise(prefix) + "/";
        return q.path.startsWith(p) ? q.path.substring(p.length()) : "";
    }

    /** The coin from ".../coin/<coin>/type/...": the part after prefix up to the next slash. */
    static String coinOf(Request q, String prefix) {
        return rest(q, prefix).split("/")[0];
    }

    Reply dispatch(Request q, State s) throws Exception {
        String p = q.path;
        if (p.endsWith(".png") || p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".gif")) {
            return Reply.png(Images.placeholder());
        }
        String given = s.replies.get(p);
        if (given != null) return new Reply(200, "application/json; charset=utf-8", given.getBytes(StandardCharsets.UTF_8));
        Handler h = exact.get(p);
        if (h == null) {
            String best = null;
            for (String prefix : prefixes.keySet()) {
                if (p.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
            }
            if (best != null) h = prefixes.get(best);
        }
        if (h == null) {
            System.err.println("standin: unhandled " + q.method + " " + p);
            return Reply.notFound();
        }
        synchronized (s) {
            return h.handle(q, s);
        }
    }
}
