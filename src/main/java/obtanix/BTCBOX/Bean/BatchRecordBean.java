package obtanix.BTCBOX.Bean;

/**
 * One order of a batch: its price and number.
 */
public class BatchRecordBean
{
    private String price;
    private String number;

    public void setPrice(String price)
    {
        this.price = price;
    }

    public String getPrice()
    {
        return price;
    }

    public void setNumber(String number)
    {
        this.number = number;
    }

    public String getNumber()
    {
        return number;
    }
}
