package obtanix.BTCBOX.Bean;

import java.util.List;

/**
 * 便捷充值记录：/ajax/transfer/payorder 的 data 既是分页(datas, page)，datas 里的每一条也用本类。
 */
public class QuickChargeList {
    public List<QuickChargeList> datas;
    private PageBean page;

    private String id;
    private String money;
    private String fee;//手续费
    private String created;//时间戳(秒)
    private String status;//1:待ち 2:完了 3:取消済み 4:確認待ち
    private String type;//1:AEON 2:SBI 3:コンビニ 4:Pay-easy

    public PageBean getPage() {
        return page;
    }

    public String getId() {
        return id;
    }

    public String getMoney() {
        return money;
    }

    public String getFree() {
        return fee;
    }

    public String getCreated() {
        return created;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }
}
