package obtanix.BTCBOX.Bean;

/**
 * One row per coin and platform; numeric values are held as strings and preset so an unfilled row
 * shows zeros.
 */
public class HangQingVersionTwoBean
{
    private String coinName;//币名
    /**
     * Defaults are "0" rather than null, so these fields can be shown or parsed before any data is
     * set.
     */
    private String price = "0";//最新价格
    private String platform = "BTCBOX";//平台
    private String volNum = "0";//成交量
    private String decline = "0";//跌涨
    private String coinZone = "JPY";//区域，默认为JPY
    /**
     * Index and name defaults both point at the same zone, "JPY" at index 0.
     */
    private int coinZoneIndex = 0;//区域索引，默认为0
    private int coinIndex = 0;
    private int platformIndex = 0;//默认平台索引为0
    /**
     * Held as a double, unlike the string fields above; starts at 0.
     */
    private double difPrice = 0;//相对跌涨值

    public double getDifPrice()
    {
        return difPrice;
    }

    public void setDifPrice(double difPrice)
    {
        this.difPrice = difPrice;
    }

    public int getPlatformIndex()
    {
        return platformIndex;
    }

    public void setPlatformIndex(int platformIndex)
    {
        this.platformIndex = platformIndex;
    }

    public String getCoinName()
    {
        return coinName;
    }

    public void setCoinName(String coinName)
    {
        this.coinName = coinName;
    }

    public String getCoinZone()
    {
        return coinZone;
    }

    public void setCoinZone(String coinZone)
    {
        this.coinZone = coinZone;
    }

    public int getCoinZoneIndex()
    {
        return coinZoneIndex;
    }

    public void setCoinZoneIndex(int coinZoneIndex)
    {
        this.coinZoneIndex = coinZoneIndex;
    }

    public int getCoinIndex()
    {
        return coinIndex;
    }

    public void setCoinIndex(int coinIndex)
    {
        this.coinIndex = coinIndex;
    }

    public String getPrice()
    {
        return price;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public String getPlatform()
    {
        return platform;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public String getVolNum()
    {
        return volNum;
    }

    public void setVolNum(String volNum)
    {
        this.volNum = volNum;
    }

    public String getDecline()
    {
        return decline;
    }

    public void setDecline(String decline)
    {
        this.decline = decline;
    }


}
