/*
 * Orders market rows by platform index, then coin zone index, then coin index, each ascending, and
 * returns the difference of the first unequal pair.
 */
package obtanix.BTCBOX.utils.comparator;

import obtanix.BTCBOX.Bean.HangQingVersionTwoBean;

import java.util.Comparator;

public class CoinMarketComparator implements Comparator<HangQingVersionTwoBean> {
    @Override
    public int compare(HangQingVersionTwoBean hangQingVersionTwoBean, HangQingVersionTwoBean t1) {
        // Example: platform 1, zone 2, coin 5 against platform 1, zone 2, coin 3 falls to the coin
        // step and returns 2, so the first row sorts after.
        if (hangQingVersionTwoBean.getPlatformIndex() == t1.getPlatformIndex()) {
            if (hangQingVersionTwoBean.getCoinZoneIndex() == t1.getCoinZoneIndex()) {
                return hangQingVersionTwoBean.getCoinIndex() - t1.getCoinIndex();
            } else
                return hangQingVersionTwoBean.getCoinZoneIndex() - t1.getCoinZoneIndex();
        } else
            return hangQingVersionTwoBean.getPlatformIndex() - t1.getPlatformIndex();
    }
}
