package obtanix.BTCBOX.Bean;

/**
 * One trade-history row as the server sends it: id, p (price), n (filled amount), s (size),
 * c (unix seconds), sy, f, t (購入/売却) and tt, all kept as strings. name is the coin it
 * belongs to.
 */
public class DealRecordBean
{
    private String id;
    private String p;
    private String n;
    private String s;
    private String c;
    private String sy;
    private String f;
    private String t;
    private String tt;
    private String name;

    public void setId(String id)
    {
        this.id = id;
    }

    public void setP(String p)
    {
        this.p = p;
    }

    public String getP()
    {
        return p;
    }

    public void setN(String n)
    {
        this.n = n;
    }

    public String getN()
    {
        return n;
    }

    public void setS(String s)
    {
        this.s = s;
    }

    public String getS()
    {
        return s;
    }

    public void setC(String c)
    {
        this.c = c;
    }

    public String getC()
    {
        return c;
    }

    public void setSy(String sy)
    {
        this.sy = sy;
    }

    public void setF(String f)
    {
        this.f = f;
    }

    public void setT(String t)
    {
        this.t = t;
    }

    public String getT()
    {
        return t;
    }

    public void setTt(String tt)
    {
        this.tt = tt;
    }

    public String getTt()
    {
        return tt;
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
