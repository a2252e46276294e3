package obtanix.BTCBOX.Bean;

/**
 * 虚拟币转出记录的一条。
 */
public class CoinOutRecordBean {
}
