package obtanix.BTCBOX.Bean;

/**
 * 大盘BEAN
 */

public class MarketBean {
    /**
     * Every value is held as a string, so any arithmetic needs parsing first.
     */
    private String price_cny;
    private String price_usd;
    private String marketName;
    private String change;
    private String account;
    /**
     * Each of price_cny, price_usd and price_jpy has a matching Dif field for the same currency
     * below.
     */
    private String price_jpy;

    private String usdDif;//在其他平台美元转换为BOX价格的跌涨值
    private String cnyDif;//在其他平台人民币转换为BOX价格的跌涨值
    private String jpyDif;//在其他平台日元转换为BOX价格的跌涨值

    /**
     * Kept apart from change; both are plain strings with no formatting applied here.
     */
    private String quoteChange;


    public String getQuoteChange() {
        return quoteChange;
    }

    public void setQuoteChange(String quoteChange) {
        this.quoteChange = quoteChange;
    }




    /**
     * Setters store the given string as is; no conversion between currencies happens in this
     * class.
     */
    public String getJpyDif() {
        return jpyDif;
    }

    public void setJpyDif(String jpyDif) {
        this.jpyDif = jpyDif;
    }

    public String getCnyDif() {
        return cnyDif;
    }

    public void setCnyDif(String cnyDif) {
        this.cnyDif = cnyDif;
    }

    public String getUsdDif() {
        return usdDif;
    }

    public void setUsdDif(String usdDif) {
        this.usdDif = usdDif;
    }

    public String getPrice_jpy() {
        return price_jpy;
    }

    public void setPrice_jpy(String price_jpy) {
        this.price_jpy = price_jpy;
    }

    public String getChange() {
        return change;
    }

    public void setChange(String change) {
        this.change = change;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getPrice_cny() {
        return price_cny;
    }

    public void setPrice_cny(String price_cny) {
        this.price_cny = price_cny;
    }

    public String getPrice_usd() {
        return price_usd;
    }

    public void setPrice_usd(String price_usd) {
        this.price_usd = price_usd;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
