package obtanix.BTCBOX.Bean;

/**
 * 电影实体,包含电影名,图片Id,上映年份,流派
 */
public class Movie {
    private String title;
    private String genre;
    private int year;
    /**
     * Field name is spelled iamgeId; getImageName returns it.
     */
    private int iamgeId;
    private boolean expanded;
    private String chargeLimit;
    private String feeLimit;

    /**
     * The Value fields are not set by the constructor and stay null until their setters run.
     */
    private String chargeLimitValue;
    private String feeLimitValue;

    private int type;

    /**
     * Public field that is also reachable through getPayType and setPayType.
     */
    public String payType;

    public String getPayType()
    {
        return payType;
    }

    public void setPayType(String payType)
    {
        this.payType = payType;
    }

    public void setChargeLimit(String chargeLimit) {
        this.chargeLimit = chargeLimit;
    }

    public String getChargeLimitValue() {
        return chargeLimitValue;
    }

    public void setChargeLimitValue(String chargeLimitValue) {
        this.chargeLimitValue = chargeLimitValue;
    }

    public void setFeeLimit(String feeLimit) {
        this.feeLimit = feeLimit;
    }

    public String getFeeLimitValue() {
        return feeLimitValue;
    }

    public void setFeeLimitValue(String feeLimitValue) {
        this.feeLimitValue = feeLimitValue;
    }

    /**
     *
     * @param title --充值银行名称
     * @param iamgeId --图标
     *@param chargeLimit  --充值银行限额
     * @param feeLimit --提现银行限额
     * @param expanded  --可扩展项
     * @param type  --CheckBox和EditText图标
     */
    public Movie(String title, int iamgeId,String chargeLimit,String feeLimit,boolean expanded, int type) {
        this.title = title;
        this.type = type;
        this.iamgeId = iamgeId;
        this.chargeLimit = chargeLimit;
        this.feeLimit = feeLimit;
        this.expanded = expanded;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getGenre() {
        return genre;
    }

    public int getYear() {
        return year;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Returns the icon id passed to the constructor, an int, despite the name.
     */
    public int getImageName() {
        return iamgeId;
    }

    public String getChargeLimit()
    {
        return chargeLimit;
    }

    public String getFeeLimit()
    {
        return feeLimit;
    }
}
