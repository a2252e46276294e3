package obtanix.BTCBOX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import db.cache.CacheManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The greenDAO response cache as HttpUtil uses it: one entry per URL without its query.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest {

    @Test
    public void cacheKeepsTheLatestAnswerPerUrl() {
        CacheManager cache = CacheManager.INSTANCE;
        String url = "https://api.coinapp.example/index/coininfo/?t=0.1";
        assertEquals("{\"v\":1}", cache.latestData(url, "{\"v\":1}"));
        // A failed request ("null") is answered from the cache, whatever the query.
        assertEquals("{\"v\":1}", cache.latestData("https://api.coinapp.example/index/coininfo/?t=0.2", "null"));
        assertEquals("{\"v\":2}", cache.latestData(url, "{\"v\":2}"));
        cache.removeCache(url);
        assertNull(cache.getCanche(url));
        assertEquals("", cache.latestData(url, "null"));
    }
}
