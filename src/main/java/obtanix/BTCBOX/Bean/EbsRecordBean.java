/*
 * One simple-trade order row: status text, JPY amount, times, quantity, side and unit price, all
 * kept as Strings. form_time is in unix seconds, so multiply it by 1000 before building a
 * java.util.Date from it.
 */
package obtanix.BTCBOX.Bean;

/**
 * 简单买卖(かんたん売買)订单记录的一条，/ajax/vend/list 返回的 datas 元素。
 */
public class EbsRecordBean {

    private String status;//  状态文字
    private String money;//  金额(JPY)
    private String deal_time;//  成交时间
    private String num;//  数量
    private String form_time;//  下单时间(Unix 秒)
    /**
     * Test with "1".equals(type); a null or any other value falls to the sell case.
     */
    private String type;//  "1" 买, 其他 卖
    /**
     * Text, so parse it before multiplying with num; for example, price "5000000" and num "0.01"
     * give 50000.
     */
    private String price;//  单价

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setDeal_time(String deal_time) {
        this.deal_time = deal_time;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getForm_time() {
        return form_time;
    }

    public void setForm_time(String form_time) {
        this.form_time = form_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
