/*
 * Sends requests to the exchange backend through one shared AsyncHttpClient, normally reached
 * through the instance cached by generateInstance. login builds form parameters, attaches the
 * application's persistent cookie store to the client, and posts them to URLS.LONGINURL. The
 * caller's handler receives the response.
 */
package obtanix.BTCBOX.nets;

import android.content.Context;

import obtanix.BTCBOX.base.BoxApplication;
import obtanix.BTCBOX.utils.StringUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

public class APIS {
	private static final String TAG = "BtcApi";
	public static String[] marketName = new String[] { "BTCBOX", "Okcoin", "BTCChina", "Huobi", "Bitfinex", "Bitstamp", "BTC-e", "CoinBase" };
	public static String market = "OkCoin|BTCChina|Huobi|Bitfinex|Bitstamp|BTC-e|CoinBase|BitHumb|UnoCoin|KorBit|KraKen";
	public static String lang = "zh_CN";
	private Context mContext;
	
	private PersistentCookieStore mCookie;

	private String publicKey = null;
	private String secretKey = null;
	private boolean debug = true;

	public static APIS instance = null;
	public static String GET_TOKEN = "GET_TOKEN";

	AsyncHttpClient client = new AsyncHttpClient();

	public PersistentCookieStore getCookie() {
		if(mCookie == null) {
			// Fetched on first use only and kept afterwards. The cast requires the application
			// object to be a BoxApplication, and a store given to setCookie beforehand is used
			// instead.
			mCookie = ((BoxApplication) mContext.getApplicationContext()).getCookie();
		}
		return mCookie;
	}

	public void setCookie(PersistentCookieStore Cookie) {
		this.mCookie = Cookie;
	}

	public APIS(Context mContext) {
		this.mContext = mContext;
	}

	public static APIS generateInstance(Context context) {
		if (instance == null) {
			// Keeps the application context, so the cached instance holds no activity.
			instance = new APIS(context.getApplicationContext());
		}
		return instance;
	}
	/**
	 * 登录
	 * @param name
	 * @param password
	 * @param yzm
	 * @param hotp
	 * @param handler
	 */
	public void login(String name, String password, String yzm, String hotp, AsyncHttpResponseHandler handler) {
		RequestParams param = new RequestParams();
		param.put("email", name);
		param.put("pwd", password);
		// hotp takes precedence: if both are given, only hotp is sent, and if both are blank,
		// neither key is added.
		if(StringUtil.isNotBlank(hotp)) {
			param.put("hotp", hotp);
		}else if(StringUtil.isNotBlank(yzm)) {
			param.put("captcha", yzm);
		}
		client.setCookieStore(getCookie());
		client.post(mContext,URLS.LONGINURL, param, handler);
	}

}
