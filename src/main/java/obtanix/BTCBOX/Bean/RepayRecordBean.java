/*
 * One repayment record: ids, creation time, capital, fee, repayment amount, owner, status and
 * coin. Only fee is a BigDecimal, so it keeps exact decimals. capital and repayment are Strings
 * that must be parsed before summing, for example new BigDecimal("100").add(fee) with fee 0.5
 * gives 100.5.
 */
package obtanix.BTCBOX.Bean;

import java.math.BigDecimal;

/**
 * 还款记录
 */
public class RepayRecordBean {
    private String id;
    private String created;
    private String oid;
    private String capital;
    /**
     * Unlike the other amount fields, this one is numeric, so its value is exact and needs no
     * parsing.
     */
    private BigDecimal fee;
    private String repayment;
    private String uid;
    private String status;
    private String coin;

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

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getCapital() {
        return capital;
    }

    public void setCapital(String capital) {
        this.capital = capital;
    }

    /**
     * Null when the fee was never set; check before calling BigDecimal methods on it.
     */
    public BigDecimal getFee() {
        return fee;
    }

    public void setFee(BigDecimal fee) {
        this.fee = fee;
    }

    public String getRepayment() {
        return repayment;
    }

    public void setRepayment(String repayment) {
        this.repayment = repayment;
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

    public void setCoin(String coin) {
        this.coin = coin;
    }
}
