/*
 * Availability record for one coin: short code, display name, trade, deposit and withdraw
 * switches, and the number of decimal places, all Strings. Only ename can be changed after
 * parsing.
 */
package obtanix.BTCBOX.Bean;

/**
 * /index/coininfo/ 返回的币种开放信息：简称、名称、交易/转入/转出开关和小数位数。
 */
public class CoinOpen {
    private String ename;
    private String name;
    private String trade;
    private String in;
    private String out;
    /**
     * A digit count kept as text, so parse it to an int before rounding amounts with it.
     */
    private String decimal;
    private String description;//出金画面に出す説明

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getName() {
        return name;
    }

    public String getTrade() {
        return trade;
    }

    public String getIn() {
        return in;
    }

    public String getOut() {
        return out;
    }

    public String getDecimal() {
        return decimal;
    }

    public String getDescription() {
        return description;
    }
}
