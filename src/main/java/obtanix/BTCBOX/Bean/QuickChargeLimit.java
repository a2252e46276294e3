package obtanix.BTCBOX.Bean;

/**
 * 便捷充值日用上限
 */

public class QuickChargeLimit {
    /**
     * Limits are strings in public fields, readable directly or through the getters.
     */
    public String aeon;//AEON银行日用上限
    public String conv;//CONVENIENCE BANK日用上限
    public String sbi;//SBI银行日用上限
    public String atm;//法定币充值消费日用上限

    public String getAeon() {
        return aeon;
    }

    public void setAeon(String aeon) {
        this.aeon = aeon;
    }

    public String getConv() {
        return conv;
    }

    public void setConv(String conv) {
        this.conv = conv;
    }

    public String getSbi() {
        return sbi;
    }

    public void setSbi(String sbi) {
        this.sbi = sbi;
    }

    public String getAtm() {
        return atm;
    }

    public void setAtm(String atm) {
        this.atm = atm;
    }
}
