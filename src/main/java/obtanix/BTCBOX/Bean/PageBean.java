/*
 * Paging data for record lists, holding only the total page count, which stays 0 unless filled.
 */
package obtanix.BTCBOX.Bean;

/**
 * 记录列表的分页信息。
 */
public class PageBean {
    private int pagemax;//总页数

    public int getPagemax() {
        return pagemax;
    }
}
