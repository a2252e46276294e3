/*
 * Collects the addresses the app calls as string constants, most of them built by appending a path
 * to HOMEURL so the backend host is set in one place. Every field is a static final String built
 * only from literals and other such constants, so each is a compile-time constant that callers
 * inline; a changed value reaches other classes only when they are recompiled. Entries ending in a
 * slash, "?" or "=" expect the caller to append a segment or query value, and entries containing
 * "%s" expect String.format.
 */
package obtanix.BTCBOX.nets;

public class URLS {
	/**
	 * Base for every relative path below. The absolute ticker, support, chart and market addresses
	 * do not use it and stay as written when it changes.
	 */
	public final static String HOMEURL = "https://appapi.exchange.example"; //主页
	
	//国家信息
    public final static String COUNTRY = HOMEURL +  "/api/user/getCountries/lang";
	/**
	 * Not an address but a plain key string kept alongside the URLs; its value is its own name.
	 */
	public final static String COUNTRY_CHANGE = "COUNTRY_CHANGE";
	
	//滑块验证码
	public final static String URL_FINGER_FPSET = HOMEURL + "/ajax/user/fpset"; //保存指纹验证
	public final static String URL_FINGER_FPLOGIN = HOMEURL + "/ajax/user/fplogin"; //指纹登陆接口
	public final static String URL_FINGER_NEEDGA = HOMEURL + "/ajax/user/ajaxgacaptcha"; //指纹登陆是否需要GA
	public final static String URL_CAPTCHA = HOMEURL + "/index/geetestCaptcha"; //geetest接口
	
	//BOXEX接口url
	public final static String URL_BOXEX_SEND_EMAIL = "https://support.exchange.example/hc/ja/requests/new";//BOXEX报错发邮箱

	//行情平台
	public final static String BTCBOXPLATFORM = "https://www.exchange.example/api/v1/ticker/";
	public final static String OKCOINPLATFORM = "https://www.okcoin.cn/api/v1/ticker.do?symbol=btc_cny";
	public final static String BTCCHINAPLATFORM = "https://data.btcchina.com/data/ticker?market=btccny";
	public final static String HuobiPLATFORM = "http://api.huobi.com/staticmarket/ticker_btc_json.js";
	public final static String BITFINEXPLATFORM = "https://api.bitfinex.com/v1/pubticker/btcusd";
	public final static String BITSTAMPPLATFORM = "https://www.bitstamp.net/api/ticker/";
	public final static String BTCEPLATFORM = "https://btc-e.com/api/3/ticker/btc_usd";
	public final static String COINBASEPLATFORM = "https://www.btc123.com/api/getTicker?symbol=coinbasebtcusd";
	public final static String BITFLYERPLATFORM = "https://api.bitflyer.jp/v1/getticker";
	public final static String COINCHECKPLATFORM = "https://coincheck.jp/api/ticker";
	public final static String ZAIFPLATFORM = "https://api.zaif.jp/api/1/ticker/btc_jpy";

	/**
	 * Differs from URL_BINDCAPTCHA only by the extra /index segment, so the two are not
	 * interchangeable.
	 */
	public final static String INDEXCAPTCHA = HOMEURL+"/index/captcha";   //验证码
	public final static String URL_BINDCAPTCHA = HOMEURL + "/index/index/captcha"; //手机绑定验证码
	/**
	 * APIS.login posts here with email and pwd fields, plus either hotp or captcha.
	 */
	public final static String LONGINURL = HOMEURL+"/ajax/user/login"; //登陆
	public final static String USERINFORURL = HOMEURL+"/ajax/user/userinfo"; //用户信息
	/**
	 * Ends with "?t=", so the value for t is appended directly: ALLCOINURL + "1" gives HOMEURL +
	 * "/ajax/coin/allcoin?t=1".
	 */
	public final static String ALLCOINURL = HOMEURL+"/ajax/coin/allcoin?t="; //所有数字货币记录
	/**
	 * This and the following constants that end in a slash are prefixes that need a segment
	 * appended. For example, DEALRECORD + "btc" gives HOMEURL + "/ajax/trade/order/coin/btc".
	 */
	public final static String COINTRADELISTURL = HOMEURL+"/ajax/coin/"; //个人数字货币记录
	public final static String DEALRECORD = HOMEURL+"/ajax/trade/order/coin/"; //成交历史
	public final static String PERSONALASSETURL = HOMEURL+"/ajax/user/finance/";//个人资产
	public final static String MYPUTUPLISTURL = HOMEURL+"/ajax/trade/list/coin/";//买卖记录
	public final static String SETALARMURL = HOMEURL+"/ajax/alert/setalarm/";//设置闹钟
	public final static String CANCLEALARM = HOMEURL+"/ajax/alert/delalarm/";//取消闹钟
	public final static String CLEARCLOCK = HOMEURL+"/ajax/alert/delall/";//清空闹钟
	/**
	 * DEBITRECORD and DEBITCOMMIT end in "?", so a query string is appended straight after it
	 * without another "?". DEBIT is complete as written.
	 */
	public final static String DEBITRECORD = HOMEURL+"/product/loan/loanrecord/coin/btc?";//借款记录
	public final static String DEBITCOMMIT = HOMEURL+"/product/loan/addorder?";//提交借款
	public final static String DEBIT = HOMEURL+"/product/loan/market/coin/btc/ajax/1";//可接借款
	/**
	 * Same path as REGEMAILURL except for the symbol value, which is 1 here and 2 there.
	 */
	public final static String LONGINISCODEURL = HOMEURL+"/ajax/user/regemail/symbol/1";
	/**
	 * This is one of three mobilesms addresses that differ only after opt: verify/type/sms here,
	 * user in URL_GETMOBILECAPTCHA and bind in URL_MOBILESMS.
	 */
	public final static String URL_GETMOBILE_RESETPW = HOMEURL+"/ajax/user/mobilesms/opt/verify/type/sms";
	public final static String URL_GETMOBILECAPTCHA = HOMEURL+"/ajax/user/mobilesms/opt/user"; //获取用户手机验证码方法
	public final static String REGEMAILURL = HOMEURL+"/ajax/user/regemail/symbol/2"; //获取验证码
	public final static String REGMAILURL = HOMEURL+"/ajax/user/reg";
	public final static String TRADEADDURL = HOMEURL+"/ajax/trade/add/coin/";
	/**
	 * Each per-coin constant equals CLICK_CONFIRM_BUTTON_COMMON plus the lower-case code. For
	 * example, CLICK_CONFIRM_BUTTON_COMMON + "eth" equals CLICK_CONFIRM_BUTTON_ETH, so another
	 * code can use the common prefix without a new constant.
	 */
	public final static String CLICK_CONFIRM_BUTTON = HOMEURL+"/ajax/vend/add/coin/btc";
	public final static String CLICK_CONFIRM_BUTTON_ETH = HOMEURL+"/ajax/vend/add/coin/eth";
	public final static String CLICK_CONFIRM_BUTTON_DOGE = HOMEURL+"/ajax/vend/add/coin/doge";
	public final static String CLICK_CONFIRM_BUTTON_TRX = HOMEURL+"/ajax/vend/add/coin/trx";
	public final static String CLICK_CONFIRM_BUTTON_DOT = HOMEURL+"/ajax/vend/add/coin/dot";
	/**
	 * GET_VEND_LIST and GET_VEND_LIST_SPLIT differ only in limit/false versus limit/true. Each
	 * coin variant is GET_VEND_LIST_SPLIT_COMMON plus the code, for example + "dot" for
	 * GET_VEND_LIST_SPLIT_DOT.
	 */
	public final static String GET_VEND_LIST = HOMEURL+"/ajax/vend/list/limit/false";
	public final static String GET_VEND_LIST_SPLIT = HOMEURL+"/ajax/vend/list/limit/true";
	public final static String GET_VEND_LIST_SPLIT_ETH = HOMEURL+"/ajax/vend/list/limit/true/coin/eth";
	public final static String GET_VEND_LIST_SPLIT_DOGE = HOMEURL+"/ajax/vend/list/limit/true/coin/doge";
	public final static String GET_VEND_LIST_SPLIT_TRX = HOMEURL+"/ajax/vend/list/limit/true/coin/trx";
	public final static String GET_VEND_LIST_SPLIT_DOT = HOMEURL+"/ajax/vend/list/limit/true/coin/dot";

	/**
	 * Both batch prefixes end in /coin/ and need the coin code appended, as TRADEADDURL does.
	 */
	public final static String BATCH_ADD = HOMEURL+"/ajax/trade/batchAdd/coin/";
	public final static String BATCH_List = HOMEURL+"/ajax/trade/batchList/coin/";

	/**
	 * Carries no type or coin segment, unlike the per-coin price addresses. Each of those equals
	 * GET_VEND_PRICE_COMMON plus a code; for example, GET_VEND_PRICE_COMMON + "doge" equals
	 * GET_VEND_PRICE_DOGE.
	 */
	public final static String GET_VEND_PRICE = HOMEURL+"/ajax/vend/getVendPrice";
	public final static String GET_VEND_PRICE_ETH = HOMEURL+"/ajax/vend/getVendPrice/type/curr/coin/eth";
	public final static String GET_VEND_PRICE_DOGE = HOMEURL+"/ajax/vend/getVendPrice/type/curr/coin/doge";
	public final static String GET_VEND_PRICE_TRX = HOMEURL+"/ajax/vend/getVendPrice/type/curr/coin/trx";
	public final static String GET_VEND_PRICE_DOT = HOMEURL+"/ajax/vend/getVendPrice/type/curr/coin/dot";
	public final static String GET_VEND_SWITCH = HOMEURL+"/ajax/vend/getSwitch";
	
	public final static String CLICK_CONFIRM_BUTTON_COMMON = HOMEURL+"/ajax/vend/add/coin/";
	public final static String GET_VEND_PRICE_COMMON = HOMEURL+"/ajax/vend/getVendPrice/type/curr/coin/";
	public final static String GET_VEND_LIST_SPLIT_COMMON = HOMEURL+"/ajax/vend/list/limit/true/coin/";
	
	public final static String CHECK_BUY_SELL_BUTTON = HOMEURL+"/ajax/vend/checkadd";
	/**
	 * Same string as MYPUTUPLISTURL, so both reach one endpoint once the coin code is appended.
	 */
	public final static String TRANSACTIONLIST = HOMEURL+"/ajax/trade/list/coin/";//交易记录
	public final static String RECHARGE = HOMEURL+"/ajax/transfer/cnyin?";
	public final static String COMMIT_CODE = HOMEURL+"/ajax/user/commitcode";
	/**
	 * Ends with "?p=", so the value for p goes directly after it. OUTJPYRECORD and
	 * URL_QUICK_CHARGE_LIST end the same way.
	 */
	public final static String RECHARGERECORD = HOMEURL+"/ajax/transfer/cny/type/in/status/?p=";
	/**
	 * Identical to OUTJPYRECORDCANCLE; both take an id appended after /id/.
	 */
	public final static String RECHARGERECORDCANCLE = HOMEURL+"/ajax/transfer/cancel/coin/cny/id/";
	public final static String REPAY = HOMEURL+"/product/loan/loanrepay/id/";
	public final static String OUTJPYRECORD = HOMEURL+"/ajax/transfer/cny/type/out/status/undefined?p=";
	public final static String OUTJPYRECORDCOMMIT = HOMEURL+"/ajax/transfer/jpyout?";
	public final static String OUTJPYRECORDCANCLE = HOMEURL+"/ajax/transfer/cancel/coin/cny/id/";
	public final static String CANCLLATIONURL = HOMEURL+"/ajax/trade/cancel/coin/";
	public final static String NOTIFYURL = HOMEURL+"/index/appflag";
	//汇率
	public final static String RATE = HOMEURL+"/index/index/currency";
	public final static String BINDMOBILEURL = HOMEURL+"/ajax/user/mobilebind";
	public final static String URL_MOBILESMS = HOMEURL+"/ajax/user/mobilesms/opt/bind";
	public final static String UNBINDMOBILEURL = HOMEURL+"/ajax/user/mobileunbind";
	/**
	 * GETMOBILECODE ends after opt/bind/, GETUNBINDMOBILECODE after type/jpsms/ and
	 * CODENDMOBILEURL after type/, so each needs its remaining segments appended.
	 */
	public final static String GETMOBILECODE = HOMEURL+"/ajax/user/mobilecode/type/jpsms/opt/bind/";
	public final static String GETUNBINDMOBILECODE = HOMEURL+"/ajax/user/mobilecode/type/jpsms/";
	public final static String CODENDMOBILEURL = HOMEURL+"/ajax/user/mobilecode/type/";
	public final static String ADD_NAME = HOMEURL+"/ajax/user/addname";
	public final static String URL_QUOTE_CHANGE = HOMEURL+"/ajax/coin/trends";
	public final static String ADD_NAME_INFO = HOMEURL+"/ajax/user/addnameinfo";
	public final static String COMS_SHOW_INFO = HOMEURL+"/ajax/user/comshowinfo";
	public final static String KYE_INFO_SUPPLE = HOMEURL+"/account/safe/upoldinfo";//kye图片补充
	public final static String POP_STATE = HOMEURL+"/account/safe/upolsta";//kye图片状态
	/**
	 * Same path as ADD_NAME plus a trailing slash, so appended text starts a new segment instead
	 * of extending addname.
	 */
	public final static String BENRENRENZHENG = HOMEURL+"/ajax/user/addname/";
	public final static String ACBANKURL = HOMEURL+"/ajax/user/acbank";
	/**
	 * Ends in "/?", so the query string is appended directly, as with COINMAMAGE below.
	 */
	public final static String ADDJPYCARD = HOMEURL+"/ajax/user/acbankaddupdate/?";
	public final static String JPYCARDDELETE = HOMEURL+"/ajax/user/acbankdel/id/";
	/**
	 * Same path as ACBANKURL with a trailing slash added for an appended segment.
	 */
	public final static String JPYCARD = HOMEURL+"/ajax/user/acbank/";
	public final static String COINMAMAGE = HOMEURL+"/ajax/user/addwallet?";
	public final static String COINMAMAGEDELETE = HOMEURL+"/ajax/user/walletdel/id/";
	/**
	 * Same string as COINMAMAGERECORD and INTO_COIN_ADDRESS_LIST; all three take a coin code
	 * appended.
	 */
	public final static String WALLETADDRESSURL = HOMEURL+"/ajax/user/walletlist/coin/";
	public final static String COINMAMAGERECORD = HOMEURL+"/ajax/user/walletlist/coin/";
	public final static String COINOUTURL = HOMEURL+"/ajax/transfer/coinout/";
	public final static String INCOINRECORD = HOMEURL+"/ajax/transfer/coin/coin/";
	public final static String VIRTAULCOINCANCEL = HOMEURL+"/ajax/transfer/cancel/coin/";
	public final static String CertificationUploadImg = HOMEURL+"/ajax/user/singleImg";
	public final static String LOGOUTURL = HOMEURL+"/ajax/user/logout";
	public final static String CHANGELOGPWURL = HOMEURL+"/ajax/user/pw";
	public final static String CHANGETRADEURL = HOMEURL+"/ajax/user/pwtrade";
	public final static String RETRIEVEPASSWORD = HOMEURL+"/ajax/user/forgetpw";
	public final static String URL_MOBILEBIND = HOMEURL+"/Ajax/user/userbindmobile";//重新绑定
	public final static String URL_IS_MOBILE = HOMEURL+"/ajax/user/issetuphone";
	public final static String URL_MOBILECODE_SUBMIT = HOMEURL+"/ajax/user/bindingVerfiymobile/limit/2"; //绑定 手机验证解绑
	public final static String URL_ALL_TICKER = HOMEURL+"/index/getallticker";
	/**
	 * This is a format template whose %s takes the coin code. String.format(QRCORD, "btc") gives
	 * HOMEURL + "/ajax/user/wallet/coin/btc/type/app", while plain concatenation would leave %s in
	 * the URL.
	 */
	public final static String QRCORD = HOMEURL+"/ajax/user/wallet/coin/%s/type/app";// 获取二维码链接
	public final static String WAL_CONFIRM=HOMEURL +"/ajax/transfer/walconfirm";
	public final static String GET_WALCON=HOMEURL +"/ajax/transfer/getwalcon";
	public final static String URL_CHART_BTBOX = "http://chart.exchange.example/";// 图表地址
	public final static String URL_QUICK_CHARGE = HOMEURL + "/ajax/transfer/quickpay"; //充值说明URL
	public final static String URL_QUICK_CHARGE_FEE = HOMEURL + "/ajax/Transfer/goldorderConf"; //快钱充值手续费
	public final static String URL_QUICK_CHARGE_LIMIT = HOMEURL + "/ajax/transfer/transferCnyLimlit"; //快钱充值限额
	public final static String URL_QUICK_CHARGE_LIST = HOMEURL + "/ajax/transfer/payorder/type/0/status/0?p="; //快钱充值记录
	/**
	 * The sign value is appended directly after "?sign=".
	 */
	public final static String URL_QUICK_CHARGE_BROWER = HOMEURL + "/api/app/appsubmit?sign=";//快钱充值跳转方式
	public final static String URL_SUPPORT_BANK = HOMEURL + "/api/app/bankList";//支持银行卡的列表
	public final static String URL_RULE_TIP = HOMEURL + "/api/app/onfirm";
	public final static String URL_STATUTE_LIST = HOMEURL + "/api/app/statuteList";
	/**
	 * %s is filled by String.format, so "eth" gives HOMEURL + "/api/app/coins/coin/eth".
	 */
	public final static String URL_OUT_COIN_RATE = HOMEURL + "/api/app/coins/coin/%s";//提币手续费
	/**
	 * Both end with a slash, so a name is appended as the last segment.
	 */
	public final static String URL_COIN_OPEN = HOMEURL + "/index/coininfo/";//显示币会币图标
	public final static String URL_COIN_IMAGE = HOMEURL + "/images/btcbox/";//获取币会币图片前缀
	public final static String URL_COIN_DECIMAL = HOMEURL + "/ajax/coin/coininfo";
	public final static String GET_USER_AUTH = HOMEURL + "/api/user/getUserAuth";//是否有限额
	public final static String GET_USER_CACHE = HOMEURL + "/api/user/getUserCache";// 用户cache，key ball/ail
	public final static String GET_AUTH_STATUS = HOMEURL + "/api/user/getAuthStatus";//业者认证强制接口

	public final static String URL_TRANSFER_MSG = HOMEURL + "/api/app/msg";//搬家拍照信息
	
	//资金密码
	public static final String URL_IS_SET_TRADE_PW = HOMEURL + "/api/user/checkUserPwtSet"; //是否设置资金密码
	public static final String URL_SET_TRADE_PW = HOMEURL + "/ajax/user/setpwtrade"; //设置资金密码
	public static final String URL_RESET_TRADE_PW_FLAG = HOMEURL + "/api/user/getResetPwtStatus"; //重置资金密码标示
	
	//重置谷歌验证
	public final static String RETFILL_AUTH = HOMEURL + "/ajax/user/retfillauth";
	public final static String TURN_SELECT = HOMEURL + "/ajax/user/backkyc";
	public final static String TURN_KYC = HOMEURL + "/ajax/user/turnupload";
	public final static String TURN_E_KYC = HOMEURL + "/ajax/user/turnekyc";
	
	
	/**
	 * Identical to GET_GA_CON below.
	 */
	public final static String GA_GET_GA_CON = HOMEURL + "/api/user/getGaCon"; //获取ga二维码等信息
	public final static String NEW_GET_GA_CON = HOMEURL + "/ajax/user/springFrame";

	public final static String GET_INFO_STYLE = HOMEURL + "/api/user/getSelInfo/type/";//用户输入类型列表
	public final static String ZIP_ADDRESS = HOMEURL + "/api/user/getAddress/zip/";//邮编获取地址信息
	public final static String GET_GA_CON = HOMEURL + "/api/user/getGaCon";//抓取GA秘钥等信息
	public final static String GET_GA_BIND = HOMEURL + "/api/user/getGaBind";//ga绑定
	public final static String GET_QR_CODE = HOMEURL + "/api/user/getQrcode";//获取二维码
	public final static String GET_SECERET = HOMEURL + "/ajax/user/getsecret";
	public final static String GA_CONFIRM = HOMEURL + "/ajax/user/gaConfirm";//ga绑定登陆
	/**
	 * ADD_GA and REMOVE_GA are the same address, as are GA_CONFIRM and GA_CONFIME, so the URL
	 * alone does not tell them apart.
	 */
	public final static String ADD_GA = HOMEURL + "/ajax/user/ga";//添加GA
	public final static String REMOVE_GA = HOMEURL + "/ajax/user/ga";//移出GA
	public final static String GA_CONFIME = HOMEURL + "/ajax/user/gaConfirm";//免登录页面GA验证
	/**
	 * These are static .html pages under HOMEURL rather than ajax or api endpoints.
	 */
	public static final String URL_QIYUE_RULE = HOMEURL + "/qiyue.html"; //被契约规定
	public static final String URL_RIGIST_RULE = HOMEURL + "/riyou.html";// 利用规约
	public static final String URL_FINANCING_RULE = HOMEURL + "/app/loan-greement.html";// 借贷规约
	public static final String URL_BAOLI_RULE = HOMEURL + "/baoli.html";// 爆理论

	// 取balance
	public static final String URL_USER = HOMEURL + "/ajax/user/user";

	//取服务器时间
	public static final String URL_SERVER_TIME =HOMEURL+ "/ajax/trade/servertime";//服务器时间
	/**
	 * Absolute address on a separate api host, unaffected by HOMEURL.
	 */
	public static final String URL_BOXEX_MARKET ="https://api.exchange.example/api/market/market";
	//用户选择费率
	public static final String URL_USER_RATE=HOMEURL + "/ajax/user/userrate/type/%s";

	public static final String URL_SUFIX = HOMEURL + "/index/index/suffix";

	//个人资料转账
	public static final String WALLET_INFO_ADD = HOMEURL +"/ajax/wallet/walletInfoAdd/page";
	/**
	 * Takes an id appended after /id/, as AdressIsValid does.
	 */
	public static final String INTO_COIN_ADDRESS_CHECK = HOMEURL +"/ajax/wallet/transferInvaspExpire/id/";
	public static final String EXCHANGE_LIST = HOMEURL +"/ajax/wallet/area";
	public static final String LEGAL_LIST = HOMEURL +"/ajax/wallet/legal";

	public static final String INTO_COIN_ADDRESS_LIST = HOMEURL +"/ajax/user/walletlist/coin/";
	public static final String INTO_COIN_POP_TAP = HOMEURL +"/ajax/transfer/sygnaConfirm";
	public static final String INTO_COIN_POP_DATA = HOMEURL +"/ajax/transfer/getSygnaInData";
	public static final String Into_Coin_ADD = HOMEURL+"/ajax/Walletin/walletInfo/page";
	/**
	 * Takes a wid value appended after the trailing slash.
	 */
	public static final String Into_Coin_Info=HOMEURL+"/ajax//walletIn/userWalletInfo/wid/";


	public static final String Apply_into_Coin=HOMEURL+"/ajax/walletIn/InApply";

	/**
	 * Ends at wid with no trailing slash, unlike Into_Coin_Info, so anything appended must begin
	 * with its own "/".
	 */
	public static final String OUT_COIN_INFO = HOMEURL +"/ajax/Wallet/userWalletInfo/wid";
	public static final String AdressIsValid = HOMEURL +"/ajax/wallet/outCheck/id/";
	public static final String CHECK_COINOUTURL = HOMEURL + "/ajax/transfer/checkCoinOut";

	/**
	 * %s fills the wid segment through String.format, and the rest of the path is fixed.
	 */
	public static final String OUT_COIN_CONFIRM = HOMEURL +"/ajax/wallet/userWalletInfo/wid/%s/detailed/ture";

	public static final String OUT_COIN_PURPOSE = HOMEURL +"/ajax/Wallet/purpose";

}
