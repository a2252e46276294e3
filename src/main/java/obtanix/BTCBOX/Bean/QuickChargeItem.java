package obtanix.BTCBOX.Bean;

/**
 * 便捷充值项目Bean
 */

public class QuickChargeItem {
}
