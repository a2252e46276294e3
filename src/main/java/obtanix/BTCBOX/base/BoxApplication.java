/*
 * Process-wide entry point. onCreate stores the instance in a static field, opens separate
 * greenDAO databases for cache and cookies, and records whether the fingerprint API exists. Other
 * code reaches these through getInstance, so none of it works before onCreate runs. The cookie
 * store is built on the first getCookie call and reused afterwards.
 */
package obtanix.BTCBOX.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.loopj.android.http.PersistentCookieStore;

import java.util.ArrayList;
import java.util.List;

import db.CacheEntryDao;
import db.CookieEntryDao;
import db.DaoMaster;
import obtanix.BTCBOX.utils.Constants;
import obtanix.BTCBOX.utils.ShareUtil;

/**
 * 应用入口：保存全局实例、已打开的Activity，以及缓存和cookie的数据库。
 */
public class BoxApplication extends Application {

    /**
     * Set in onCreate, so it is null until the application object has been created.
     */
    public static BoxApplication myApp;

    /**
     * Public and mutable; whichever code adds or removes activities owns its contents.
     */
    public List<Activity> mActivitys = new ArrayList<Activity>();
    public Context appContext;

    private CacheEntryDao cacheEntryDao;
    private CookieEntryDao cookieEntryDao;
    private PersistentCookieStore cookieStore;

    public static BoxApplication getInstance() {
        return myApp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        myApp = this;
        appContext = getApplicationContext();
        // Each database gets its own helper and session. greenDAO's DevOpenHelper drops and
        // recreates all tables when the schema version changes, so stored rows do not survive such
        // a change.
        cacheEntryDao = new DaoMaster(new DaoMaster.DevOpenHelper(this, Constants.BOX_CACHE_DB).getWritableDb())
                .newSession().getCacheEntryDao();
        cookieEntryDao = new DaoMaster(new DaoMaster.DevOpenHelper(this, Constants.BOX_COOKIE_DB).getWritableDb())
                .newSession().getCookieEntryDao();
        //指纹API从Android 6.0开始提供
        ShareUtil.putString("hasFingerPrintApi", Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? "1" : "0");
    }

    public CacheEntryDao cacheEntryDao() {
        return cacheEntryDao;
    }

    public CookieEntryDao cookieDao() {
        return cookieEntryDao;
    }

    public PersistentCookieStore getCookie() {
        // Created on first use with the application context, then the same instance is returned.
        if (cookieStore == null) {
            cookieStore = new PersistentCookieStore(this);
        }
        return cookieStore;
    }
}
