package db.cache;

/**
 * Cache keyed by request URL; implementations may normalize the URL into the key.
 */
public interface ManagerInterface {
    /**
     * 添加缓存
     * @param url 访问的URL
     * @param data 访问返回的数据
     */
    void addCache(String url, String data);

    /**
     * 移除缓存
     * @param url 访问的URL
      */
    void removeCache(String url);

    /**
     * 清空缓存
     */
    void clearCache();

    /**
     * 获取URL的缓存内容
     * @param url URl
     * @return 缓存内容
     */
    String getCanche(String url);
}
