package obtanix.BTCBOX.Bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Rows live in table boxhttpcache; url is the primary key, so there is at most one cached row per
 * URL.
 */
@Table(name="boxhttpcache")
public class HttpBean
{
    @Column(name = "isRequest")
    private String isRequest;

    @Column(name="cache")
    private String cache;

    /**
     * Primary key; saving another bean with the same url addresses the same row.
     */
    @Column(isId = true,name="url")
    private String url;

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public String getIsRequest()
    {
        return isRequest;
    }

    public void setIsRequest(String isRequest)
    {
        this.isRequest = isRequest;
    }

    public String getCache()
    {
        return cache;
    }

    public void setCache(String cache)
    {
        this.cache = cache;
    }
}
