/*
 * Holds one open order as string fields filled one by one through setters. Ids, codes and amounts
 * stay text, so callers parse num_total and num_over before doing arithmetic and compare type,
 * status and flag with equals.
 */
package obtanix.BTCBOX.Bean;

/**
 * One open order from the order inquiry list, fields as strings. name is the coin of the tab
 * that loaded it.
 */
public class CoinTrantionBean
{
    private String id;
    /**
     * A code kept as a String, so compare it with equals rather than ==.
     */
    private String type;
    private String price;
    private String num_total;
    /**
     * Stored independently of num_total; nothing here keeps the two consistent.
     */
    private String num_over;
    private String status;
    private String created;
    private String flag;
    private String name;

    public void setId(String id)
    {
        this.id = id;
    }

    public String getId()
    {
        return id;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getType()
    {
        return type;
    }

    public void setPrice(String price)
    {
        this.price = price;
    }

    public String getPrice()
    {
        return price;
    }

    public void setNum_total(String num_total)
    {
        this.num_total = num_total;
    }

    public String getNum_total()
    {
        return num_total;
    }

    public void setNum_over(String num_over)
    {
        this.num_over = num_over;
    }

    public String getNum_over()
    {
        return num_over;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getStatus()
    {
        return status;
    }

    public void setCreated(String created)
    {
        this.created = created;
    }

    public void setFlag(String flag)
    {
        this.flag = flag;
    }

    public String getFlag()
    {
        return flag;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }
}
