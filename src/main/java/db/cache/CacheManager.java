/*
 * Stores and reads text per URL in a database table through a DAO from the application object.
 * Each entry is keyed by the URL cut down to scheme, host and path. latestData reads the cached
 * value, writes the new data when nothing is cached or the value differs, then reads again, so
 * callers get the stored value or an empty string.
 */
package db.cache;

import android.text.TextUtils;
import android.util.Log;

import obtanix.BTCBOX.base.BoxApplication;

import db.CacheEntry;
import db.CacheEntryDao;

import java.net.URI;
import java.net.URISyntaxException;

public enum CacheManager implements ManagerInterface {

    INSTANCE;

    /**
     * The DAO is fetched when the enum constant is initialised, so BoxApplication.myApp must
     * already be set before INSTANCE is first used.
     */
    private CacheEntryDao cacheEntryDao = BoxApplication.myApp.cacheEntryDao();

    @Override
    public void addCache(String url, String value) {
        // The literal text "null" counts as no data, so nothing is stored.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(value) || TextUtils.equals("null", value)) {
            return;
        }
        CacheEntry entry = new CacheEntry(getCacheURL(url), value);
        Log.e("CacheManager_addCache",entry.toString());
        cacheEntryDao.insertOrReplace(entry);
    }

    @Override
    public void removeCache(String url) {
        String URL = getCacheURL(url);
        CacheEntry Entry = cacheEntryDao.queryBuilder().where(CacheEntryDao.Properties.Url.eq(URL)).unique();
        if (Entry != null) {
            cacheEntryDao.delete(Entry);
        }
    }

    @Override
    public void clearCache() {
        cacheEntryDao.deleteAll();
        // detachAll drops entities the DAO still holds in memory, so rows deleted above are not
        // handed back later.
        cacheEntryDao.detachAll();
    }

    @Override
    public String getCanche(String url) {
        String URL = getCacheURL(url);
        CacheEntry entry = cacheEntryDao.queryBuilder().where(CacheEntryDao.Properties.Url.eq(URL)).unique();
        if (null != entry) {
            Log.e("CacheManager_getCache",entry.toString());
        }
        return entry == null ? null : entry.getContent();
    }

    /**
     * 使用缓存策略：缓存无数据则写入，缓存数据不一致则更新缓存
     *
     * @param url  URL
     * @param data 需更新数据
     * @return 最新数据
     */
    public String latestData(String url, String data) {
        if ("null".equals(data)) {
            data = null;
        }
        String rev;
        rev = getCanche(url);
        //从数据库读,有数据但数据不一致则重写
        if (TextUtils.isEmpty(rev)) {  //不存在则写入
            addCache(url, data);
            rev = getCanche(url);
        } else if (!TextUtils.isEmpty(data) && !rev.equals(data)) {
            addCache(url, data);
            rev = getCanche(url);
        }
        // rev stays null when nothing was cached and data was empty, because addCache returned
        // early.
        if (rev == null) {
            rev = "";
        }
        return rev;
    }


    /**去掉不必要的数据url
     * @param url url
     * @return url
     */
    private String getCacheURL(String url) {
        try {
            URI uri = new URI(url);
            URI URL = new URI(uri.getScheme(), uri.getHost(), uri.getPath(), null);
            return URL.toString();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        // An unparseable URL is its own key.
        return url;

    }


}
