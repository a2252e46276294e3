/*
 * Holds one cached network response as a greenDAO entity, with the request URL as primary key and
 * the response body as content, so each URL maps to at most one stored row.
 */
package db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * 网络请求的缓存：以URL为主键保存返回的内容。
 */
@Entity
public class CacheEntry {

    @Id
    private String url;
    private String content;

    public CacheEntry(String url, String content) {
        this.url = url;
        this.content = content;
    }

    public CacheEntry() {
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // Includes the whole content string, so logging an entry prints the full cached body.
        return "CacheEntry{url='" + url + "', content='" + content + "'}";
    }
}
