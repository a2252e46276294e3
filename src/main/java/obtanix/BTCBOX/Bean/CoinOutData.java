package obtanix.BTCBOX.Bean;

import java.util.List;

/**
 * One page of coin-out records together with the paging data for that page.
 */
public class CoinOutData
{
    private List<CoinOutRecordBean> datas;
    private PageBean page;

    public void setDatas(List<CoinOutRecordBean> datas)
    {
        this.datas = datas;
    }

    public List<CoinOutRecordBean> getDatas()
    {
        return datas;
    }

    public void setPage(PageBean page)
    {
        this.page = page;
    }

    public PageBean getPage()
    {
        return page;
    }
}
