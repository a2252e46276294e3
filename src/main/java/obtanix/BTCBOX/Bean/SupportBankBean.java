/*
 * Bank list response: an int status and a LinkedHashMap from bank code to bank name, iterated in
 * insertion order.
 */
package obtanix.BTCBOX.Bean;

import java.util.LinkedHashMap;

/**
 * /api/app/bankList 返回的可用银行：data 为 银行代码→银行名，按服务器的顺序。
 */
public class SupportBankBean {
    private int status;
    private LinkedHashMap<String, String> data;

    public int getStatus() {
        return status;
    }

    public LinkedHashMap<String, String> getData() {
        return data;
    }
}
