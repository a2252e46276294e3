package obtanix.BTCBOX.Bean;

import java.util.ArrayList;

/**
 * 具体地址详细实体类
 */

class DetailAddress {
    /**
     * Raw untyped list; this class fixes no element type.
     */
    private ArrayList results;
}
