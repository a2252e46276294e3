/*
 * Mutable holder for one incoming-coin record row: time, amount and coin type, all plain Strings
 * with matching getters and setters.
 */
package obtanix.BTCBOX.Bean;

/**
 * 入币记录的一行：时间、数量、币种（type）。
 */
public class CoinTradeRecordBean {
    private String time;
    private String amount;
    private String type;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
