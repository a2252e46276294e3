/*
 * Mutable holder for one coin's quote on the home screen: name, current, sell, buy, high and low
 * prices, trading volume, and the change since the previous quote. Every price and the volume are
 * Strings, so any arithmetic or comparison needs parsing first.
 */
package obtanix.BTCBOX.Bean;

/**
 * 首页币种行情：名称、现价、卖价、买价、最高、最低、成交量，以及与上次的价差。
 */
public class CoinBean {
    private String coinName;
    private String currentPrice;
    private String sellPrice;
    private String buyPrice;
    private String maxPrice;
    private String minPrice;
    private String tradingVolume;
    /**
     * The only numeric field, a double, while every price is a String. A caller comparing it with
     * currentPrice must parse that string first.
     */
    private double difPrice;

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public String getSellPrice() {
        return sellPrice;
    }

    public void setSellPrice(String sellPrice) {
        this.sellPrice = sellPrice;
    }

    public String getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(String buyPrice) {
        this.buyPrice = buyPrice;
    }

    public String getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(String maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public String getTradingVolume() {
        return tradingVolume;
    }

    public void setTradingVolume(String tradingVolume) {
        this.tradingVolume = tradingVolume;
    }

    public double getDifPrice() {
        return difPrice;
    }

    public void setDifPrice(double difPrice) {
        this.difPrice = difPrice;
    }

    @Override
    public String toString() {
        // Prints only the coin name and current price; the other quote fields are left out.
        return "CoinBean{coinName='" + coinName + "', currentPrice='" + currentPrice + "'}";
    }
}
