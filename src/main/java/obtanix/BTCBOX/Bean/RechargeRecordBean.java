/*
 * One JPY deposit or withdrawal record, with every field a String and plain getters and setters.
 * Nothing here parses or checks values, so money and created must be converted by the caller
 * before numeric or date use, and an unset field stays null.
 */
package obtanix.BTCBOX.Bean;

/**
 * JPY入金/出金记录的一条（bank 只在出金记录里有）。
 */
public class RechargeRecordBean {
    private String id;
    private String money;
    private String created;
    private String msg;
    /**
     * A status code kept as text, so compare it with equals, not ==.
     */
    private String status;
    private String pay;
    private String type;
    private String bank;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }
}
