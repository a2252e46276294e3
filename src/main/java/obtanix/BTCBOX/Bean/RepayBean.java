/*
 * Holds one borrow record as returned by the server: amounts, fees, the remaining parts of each,
 * creation time, owner and status. Every field is a String set through a plain setter, and the
 * class does no parsing or checking. A caller must convert amount, fee, fee_total, amount_over and
 * fee_over before any sum, and must compare status with equals.
 */
package obtanix.BTCBOX.Bean;

/**
 * 借币记录（未还款/借入记录），字段均为接口返回的字符串
 */
public class RepayBean {
    private String id;
    private String created;
    private String amount;
    private String payback;
    /**
     * Kept separate from fee_total; nothing here derives one from the other, so both come only
     * from the response.
     */
    private String fee;
    private String fee_total;
    /**
     * Stored as given; nothing here checks it against amount or payback.
     */
    private String amount_over;
    private String fee_over;
    private String uid;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPayback() {
        return payback;
    }

    public void setPayback(String payback) {
        this.payback = payback;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getFee_total() {
        return fee_total;
    }

    public void setFee_total(String fee_total) {
        this.fee_total = fee_total;
    }

    public String getAmount_over() {
        return amount_over;
    }

    public void setAmount_over(String amount_over) {
        this.amount_over = amount_over;
    }

    public String getFee_over() {
        return fee_over;
    }

    public void setFee_over(String fee_over) {
        this.fee_over = fee_over;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
