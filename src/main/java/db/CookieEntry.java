/*
 * Stores one HttpCookie as a greenDAO row, flattening every cookie attribute into its own column.
 * The convenience constructor builds the primary key from the URI and cookie name and passes
 * everything to the full constructor. greenDAO uses the empty and full constructors, and the
 * getters and setters, to read and write rows.
 */
package db;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Keep;

import java.net.HttpCookie;
import java.net.URI;

/**
 * 保存的cookie：每个URL下的每个名字一条。
 */
@Entity
public class CookieEntry {

    /** url与cookie名组成的主键 */
    @Id
    private String key;
    private String url;
    private String name;
    private String value;
    private String comment;
    private String commentURL;
    private String domain;
    /**
     * Copied from HttpCookie.getMaxAge, which reports -1 when the cookie set no max-age, so -1
     * means a session cookie rather than an expired one.
     */
    private long maxAge;
    private String path;
    private String portlist;
    private int version;
    private boolean discard;

    @Keep
    public CookieEntry(URI uri, HttpCookie cookie) {
        // The key joins the URI text and cookie name with ";", so for URI u and a cookie named sid
        // the key is "u;sid". A second cookie with the same name under the same URI gets the same
        // key. A null uri gives the text "null" in both key and url, while a null cookie throws
        // NullPointerException.
        this(uri + ";" + cookie.getName(), String.valueOf(uri), cookie.getName(), cookie.getValue(),
                cookie.getComment(), cookie.getCommentURL(), cookie.getDomain(), cookie.getMaxAge(),
                cookie.getPath(), cookie.getPortlist(), cookie.getVersion(), cookie.getDiscard());
    }

    public CookieEntry(String key, String url, String name, String value, String comment,
            String commentURL, String domain, long maxAge, String path, String portlist, int version,
            boolean discard) {
        this.key = key;
        this.url = url;
        this.name = name;
        this.value = value;
        this.comment = comment;
        this.commentURL = commentURL;
        this.domain = domain;
        this.maxAge = maxAge;
        this.path = path;
        this.portlist = portlist;
        this.version = version;
        this.discard = discard;
    }

    public CookieEntry() {
    }

    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCommentURL() {
        return this.commentURL;
    }

    public void setCommentURL(String commentURL) {
        this.commentURL = commentURL;
    }

    public String getDomain() {
        return this.domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public long getMaxAge() {
        return this.maxAge;
    }

    public void setMaxAge(long maxAge) {
        this.maxAge = maxAge;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPortlist() {
        return this.portlist;
    }

    public void setPortlist(String portlist) {
        this.portlist = portlist;
    }

    public int getVersion() {
        return this.version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean getDiscard() {
        return this.discard;
    }

    public void setDiscard(boolean discard) {
        this.discard = discard;
    }
}
