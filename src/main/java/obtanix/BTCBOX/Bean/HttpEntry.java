package obtanix.BTCBOX.Bean;

/**
 * Plain key/value pair; the no-arg constructor leaves both fields null.
 */
public class HttpEntry
{
    public String key;
    public String value;

    public HttpEntry()
    {
    }

    public HttpEntry(String key, String value)
    {
        this.key = key;
        this.value = value;
    }
}
