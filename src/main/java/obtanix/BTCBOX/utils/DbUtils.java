/*
 * Caches HttpBean rows in one database that is opened lazily on first use and then kept in a
 * static field.
 */
package obtanix.BTCBOX.utils;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

import obtanix.BTCBOX.Bean.HttpBean;
import obtanix.BTCBOX.base.BoxApplication;

/**
 * HttpBean的数据库（xUtils3），以url为主键。
 */
public class DbUtils {

    private static DbManager db;

    private static DbManager getDb() {
        if (db == null) {
            x.Ext.init(BoxApplication.myApp);
            db = x.getDb(new DbManager.DaoConfig().setDbName(Constants.BOX_HTTP_CACHE));
        }
        return db;
    }

    public static HttpBean findUrl(String url) {
        try {
            // A DbException becomes null, so callers see an unreadable row the same way as a
            // missing one.
            return getDb().findById(HttpBean.class, url);
        } catch (DbException e) {
            return null;
        }
    }

    public static void save(HttpBean bean) {
        try {
            // saveOrUpdate replaces a row with the same url instead of adding a second one.
            getDb().saveOrUpdate(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
