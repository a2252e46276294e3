package obtanix.BTCBOX.Bean;

/**
 * Envelope with status, msg and an Address payload; no accessors are defined.
 */
public class ResultBean {
    private int status;
    private String msg;
    private Address data;
}
