package obtanix.BTCBOX.Bean;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Response envelope with a code, a message and coins keyed by string, keeping insertion order.
 */
public class BoxExMarketBean
{
    private int code;
    private String message;
    private LinkedHashMap<String,Coin> data;

    public int getCode()
    {
        return code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }

    /**
     * Named after the map type rather than the field data, in both getter and setter.
     */
    public LinkedHashMap<String, Coin> getLinkedHashMap()
    {
        return data;
    }

    public void setLinkedHashMap(LinkedHashMap<String, Coin> data)
    {
        this.data = data;
    }

    /**
     * Non-static inner class, so every Coin instance is tied to an enclosing BoxExMarketBean.
     */
    public class Coin
    {
        private String index;
        private LinkedHashMap<String, CoinData> data;

        /**
         * Parses the stored string; null or non-numeric input prints the stack trace and yields 0,
         * so "12" gives 12 and "abc" gives 0.
         */
        public int getIndex()
        {
            try
            {
                return Integer.parseInt(index);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return 0;
        }

        public void setIndex(String index)
        {
            this.index = index;
        }

        public LinkedHashMap<String, CoinData> getLinkedHashMap()
        {
            return data;
        }

        public void setLinkedHashMap(LinkedHashMap<String, CoinData> data)
        {
            this.data = data;
        }

        /**
         * Inner class of Coin; its getIndex follows the same parse-or-zero rule.
         */
        public class CoinData
        {
            private String index;
            private List<String> allcoin;

            public int getIndex()
            {
                try
                {
                    return Integer.parseInt(index);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return 0;
            }

            public void setIndex(String index)
            {
                this.index = index;
            }

            public List<String> getAllcoin()
            {
                return allcoin;
            }

            public void setAllcoin(List<String> allcoin)
            {
                this.allcoin = allcoin;
            }
        }
    }
}
