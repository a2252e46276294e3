/*
 * Holds a fixed JSON object that maps currency-pair keys such as "usd-jpy" to rate strings, kept
 * as cached rate data.
 */
package obtanix.BTCBOX.nets;

public class URLCache {
	/** 缓存相关 */
	public static final String RATE_CACHE = "{\"cny-usd\":\"0.15074\",\"cny-jpy\":\"16.902\",\"usd-jpy\":\"112.13\",\"cny-krw\":\"165.2\",\"usd-krw\":\"1095.9\",\"krw-jpy\":\"0.10232\",\"inr-jpy\":\"1.7223\",\"idr-jpy\":\"0.008291\",\"gbp-jpy\":\"148.53\",\"twd-jpy\":\"3.677\"}";

}
