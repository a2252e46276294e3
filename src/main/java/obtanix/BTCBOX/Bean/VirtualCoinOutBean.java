/*
 * One outgoing-coin record: id, txid, amount, target wallet, pay, confirm, creation time, status,
 * coin and fee, all Strings. number and fee are stored separately and never combined, so a caller
 * wanting a total must parse and add both. For example, number "1.0" and fee "0.001" give 1.001.
 */
package obtanix.BTCBOX.Bean;

/**
 * 虚拟币转出记录的一条。
 */
public class VirtualCoinOutBean {
    private String id;
    private String txid;
    private String number;
    private String wallet;
    private String pay;
    private String confirm;
    private String created;
    private String status;
    private String coin;
    /**
     * Text like the other amounts, so convert it with BigDecimal rather than double to keep
     * decimal places exact.
     */
    private String fee;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTxid(String txid) {
        this.txid = txid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getWallet() {
        return wallet;
    }

    public void setWallet(String wallet) {
        this.wallet = wallet;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }
}
