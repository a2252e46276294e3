/*
 * Checks the app's response cache and cookie manager under Robolectric, both reached through
 * static accessors and shared by every test, so each test keeps to its own URLs. The cache test
 * calls latestData first with a body and then with the "null" failure marker. It shows that a
 * failure returns the stored body, that entries are keyed by the URL without its query, and that
 * removeCache empties the entry. The cookie test writes Set-Cookie headers with CookieManager.put
 * and reads the Cookie header back for two hosts.
 */
package obtanix.BTCBOX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import db.cache.CacheManager;
import obtanix.BTCBOX.utils.OkHttpCookieStore;
import obtanix.BTCBOX.utils.UserHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The greenDAO stores as the app uses them: the response cache (HttpUtil), one entry per URL
 * without its query, and the cookie store behind the cookie interceptors, per scheme and host.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest {

    @Test
    public void cacheKeepsTheLatestAnswerPerUrl() {
        CacheManager cache = CacheManager.INSTANCE;
        String url = "https://api.coinapp.example/index/coininfo/?t=0.1";
        // A real body is stored and returned unchanged, so the first call yields {"v":1}.
        assertEquals("{\"v\":1}", cache.latestData(url, "{\"v\":1}"));
        // A failed request ("null") is answered from the cache, whatever the query.
        assertEquals("{\"v\":1}", cache.latestData("https://api.coinapp.example/index/coininfo/?t=0.2", "null"));
        // A newer body for the same query-less key replaces the stored one.
        assertEquals("{\"v\":2}", cache.latestData(url, "{\"v\":2}"));
        cache.removeCache(url);
        assertNull(cache.getCanche(url));
        // With the entry gone, a failed request falls back to the empty string, not to null.
        assertEquals("", cache.latestData(url, "null"));
    }

    @Test
    public void urlsThatDoNotParseKeepTheirOwnEntries() {
        CacheManager cache = CacheManager.INSTANCE;
        // The space keeps these URLs from parsing, so each full string is its own key and the two
        // entries do not overwrite each other.
        cache.addCache("https://api.coinapp.example/news/a b", "{\"v\":\"a\"}");
        cache.addCache("https://api.coinapp.example/news/c d", "{\"v\":\"c\"}");
        assertEquals("{\"v\":\"a\"}", cache.getCanche("https://api.coinapp.example/news/a b"));
    }

    @Test
    public void cookieStoreSendsBackEachHostsCookies() throws IOException {
        CookieManager cookies = OkHttpCookieStore.getCookieManger();
        URI login = URI.create("https://appapi.exchange.example/ajax/user/login");
        // The second put sends sid again for the same host and path, so sid=def replaces sid=abc
        // while lang stays.
        cookies.put(login, setCookie("sid=abc; Path=/", "lang=xx; Path=/"));
        cookies.put(login, setCookie("sid=def; Path=/"));

        // The expected lang value is the app language with quotes stripped, not the "xx" that was
        // sent, so the store is shown to answer with that setting.
        String lang = UserHelper.getInstance().getAppLanguage(RuntimeEnvironment.getApplication()).replaceAll("\"", "");
        assertEquals(Arrays.asList("lang=" + lang, "sid=def"), sorted(cookies, "https://appapi.exchange.example/ajax/user/user"));
        // Host api. differs from appapi., so no cookie goes there.
        assertEquals(Collections.emptyList(), sorted(cookies, "https://api.exchange.example/ajax/user/user"));
    }

    private static Map<String, List<String>> setCookie(String... values) {
        return Collections.singletonMap("Set-Cookie", Arrays.asList(values));
    }

    private static List<String> sorted(CookieManager cookies, String url) throws IOException {
        // A request with no matching cookies may lack the Cookie header, hence the null check;
        // sorting makes the comparison independent of the store's order.
        List<String> sent = cookies.get(URI.create(url), new HashMap<String, List<String>>()).get("Cookie");
        sent = sent == null ? Collections.<String>emptyList() : sent;
        Collections.sort(sent);
        return sent;
    }
}
