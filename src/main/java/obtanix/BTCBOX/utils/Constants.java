/*
 * Holds the app's shared constants. These include keys for intent extras, saved data and JSON
 * fields, intent action names, number and date format patterns, fallback exchange rates, storage
 * names and a few fixed links. Every member is a public static final field with a literal value,
 * so the class keeps no runtime state and needs no call order. Because each value is a
 * compile-time constant, the Java compiler copies it into every class that uses it. Changing a
 * value here takes effect in those classes only after they are recompiled too.
 */
package obtanix.BTCBOX.utils;

public class Constants {

    public final static String COIN_DECIMAL = "COIN_DECIMAL_info";

    public final static String Flag = "flag";

    public final static String CACHE = "cache";
    public final static String ACTIVITY = "Activity";

    /**
     * Store names for saved data. The cookie and cache stores must keep distinct names, or their
     * data would land in the same place.
     */
    public final static String BOX_COOKIE_DB = "boxCookie_db";  //保存的cookie
    public final static String BOX_CACHE_DB = "boxCache_db";  //保存的缓存
    public final static String BOX_HTTP_CACHE = "boxhttpcache";


    public static final String CNY_JPY = "cny-jpy";
    public static final String CNY_USD = "cny-usd";

    /**
     * Fallback rates kept as text, so callers parse them before use. The three agree with each
     * other: 0.15074 CNY→USD times 112.13 USD→JPY is about 16.9025, which matches 16.902 CNY→JPY
     * to three decimals.
     */
    public static final String CNY_TO_JPY_DEFAULT = "16.902";
    public static final String USD_TO_JPY_DEFAULT = "112.13";
    public static final String CNY_TO_USD_DEFAULT = "0.15074";

    public static final String DATAS = "datas";
    public static final String N = "n";
    public static final String S = "s";
    public static final String RANDOM = "random";
    public static final String T = "t";

    public static final String C = "c";
    public static final String D = "d";
    public static final String F = "f";
    public static final String LOW = "low";
    public static final String HIGH = "high";

    public static final String FIANACING = "Fianacing";

    public final static String TID = "TID";

    public final static String TX_ID = "txid";

    /**
     * A standard Java Cryptography Architecture signature algorithm name: SHA-256 digest with RSA,
     * in the form Signature.getInstance accepts.
     */
    public final static String ENCRYPT_SHA_RSA = "SHA256withRSA";

    public final static String CAPITAL = "capital";
    public final static String ACTION_CARD_DELETE = "card_delete";
    /**
     * Both of these names hold the same text, so a comparison against either one matches the same
     * value.
     */
    public final static String ACTION_RECHARGER_RECORD_CANCLE = "RechagerRecordCancle";
    public final static String RECHARGE_RECORD_CANCEL = "RechagerRecordCancle";
    /**
     * The Android camera crop action. The aspectX, aspectY, outputX, outputY, return-data, crop
     * and outputFormat strings further down are extra keys sent with such a request.
     */
    public final static String ACTION_CROP = "com.android.camera.action.CROP";

    public static final String AC_NUMBER = "acnumber";

    public final static String ACTION_LOGIN = "LOGIN";
    public final static String ACTION_REGISTER = "ACTION_REGISTER";
    public final static String ACTION_ETH_PPRICE = "ACTION_ETH_PPRICE";
    public static final String JP_NAME = "jpname";
    public static final String J_NAME = "jname";

    public final static String ACTIVITY_OUT_JPY_RECORD_CANCLE = "OUTJPYRecordCancle";
    public final static String ACTION_VIRTAUL_COIN_OUT_CANCEL = "VirtaulCoinOutCancel";
    public static final String SUB_BANK = "subbank";
    public static final String BANK = "bank";
    public static final String BANK_NAME = "bank_name";
    public static final String BANK_ADDRESS = "bank_addres";
    public static final String ADDRESS = "address";

    public static final String PRICE = "price";
    public static final String Y_PRICE = "yprice";
    public static final String NUMBER = "number";

    public static final String P = "p";

    /**
     * DecimalFormat patterns, which use HALF_EVEN rounding by default. "###.###" turns 3.14159
     * into 3.142. "####0.####" turns 2.50 into 2.5.
     */
    public static final String FORMAT_THREE_P_THREE = "###.###";//3位小数
    public static final String FORMAT_FOUR_0_P_FOUR = "####0.####";// 4位小数 去掉末尾的0
    /**
     * "0.00" always shows one integer digit and two decimals: 0.5 gives 0.50. The "#"-only integer
     * part of the eleven-digit pattern below drops the leading zero, so 0.5 gives .50 there.
     */
    public static final String FORMAT_0P00 = "0.00";
    public static final String FORMAT_ELEVEN_P_00 = "###########.00";
    public static final String FORMAT_ELEVEN = "###########";
    /**
     * The trailing 0 forces one integer digit, so 0.5 gives 0.50 here. "#####0" rounds to whole
     * numbers, and under HALF_EVEN 2.5 gives 2.
     */
    public static final String FORMAT_FIVE_0_P_00 = "#####0.00";
    public static final String FORMAT_FIVE_0 = "#####0";


    //格式化的特殊的几个
    public static final String FORMAT_SPECIAL_1 = "'+'##########0;'-'##########0";
    /**
     * Each of these patterns has a positive and a negative subpattern split by ";", and the quoted
     * signs are literal text. With the % suffix the value is multiplied by 100, so 0.0123 gives
     * +1.23%, -0.05 gives -5.00%, and zero takes the positive form, +0.00%.
     */
    public static final String FORMAT_SPECIAL_2 = "'+'#######0.00%;'-'#######0.00%";
    /**
     * With no negative subpattern, DecimalFormat puts its default minus sign in front, so -0.05
     * gives -5.00%.
     */
    public static final String FORMAT_SPECIAL_3 = "#######0.00%";//没有正负号  99.30% 的样式
    /**
     * Whole-number form with an explicit sign: 7 gives +7, and 2.5 rounds by HALF_EVEN to +2.
     */
    public static final String FORMAT_SPECIAL_4 = "'+'#######0;'-'#######0";


    /**
     * These PEM armor lines wrap Base64-encoded key bytes. They have to be removed before the text
     * between them can be Base64-decoded into a key.
     */
    public static final String PUBLIC_KEY_BEGIN = "-----BEGIN PUBLIC KEY-----";
    public static final String PUBLIC_KEY_END = "-----END PUBLIC KEY-----";

    public static final String OK_COIN = "OkCoin";
    public static final String BTCBOX = "BTCBOX";

    public static final String BTC_ALL = "btcAll";
    public static final String BTC_BALANCE = "btc_balance";
    public static final String BTC_LOAN = "btc_loan";
    public static final String BTC_LOCK = "btc_lock";


    public static final String MAC = "mac";


    public static final String NA = "na";

    public static final String CANCLE_DEALPERSON = "CANCLEDEALPERSON";


    public static final String BCC = "bcc";


    public static final String IS_EDIT = "edit";

    /**
     * Suffixes for a coin code. "btc" plus _BANLANCE builds "btc_balance", the same text as
     * BTC_BALANCE, and the loan and lock suffixes build BTC_LOAN and BTC_LOCK the same way.
     */
    public static final String _BANLANCE = "_balance";
    public static final String _LOAN = "_loan";
    public static final String _LOCK = "_lock";


    public static final String TICKER = "ticker";
    public static final String NAME = "name";
    public static final String BUY_COMMIT = "buyCommit";
    public static final String SELL_COMMIT = "sellCommit";
    public static final String ACTION_LOG = "LOG";

    public static final String CHARGE_TYPE = "type";

    public static final String AMOUNT = "amount";

    public static final String URL = "url";
    public static final String BTC = "btc";
    public static final String JPY = "jpy";

    public static final String SWITCH = "SWITCH";
    public static final String LAST = "last";
    /**
     * For SimpleDateFormat, "hh" is the 1–12 hour field with no AM/PM marker, so 14:05:09 gives
     * the time part 020509. TIME_FORMAT_Hms uses 24-hour "HH" and gives 14:05:09.
     */
    public static final String TIME_FORMAT_yMdhms = "yyyyMMdd_hhmmss";
    public static final String TIME_FORMAT_Hms = "HH:mm:ss";

    public static final String TEMP_IMG = "temp_image";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";
    public static final String OUTPUT_X = "outputX";
    public static final String OUTPUT_Y = "outputY";
    public static final String RETURN_DATA = "return-data";
    /**
     * A MIME wildcard that matches any image subtype.
     */
    public static final String IMAGE_TYPE = "image/*";
    /**
     * A field name that includes literal square brackets, so it matches only when sent exactly as
     * "photo[]".
     */
    public static final String KEY_PHOTO = "photo[]";
    public static final String ID = "id";
    public static final String DECIMAL = "decimal";
    public static final String MONEY = "money";


    public static final String NOTICE = "notice";
    public static final String BUY = "buy";
    public static final String SELL = "sell";

    public static final String STATUS = "status";
    public static final String AMOUNTOVER = "amountover";
    public static final String TOTAL_TRUST = "totaltrust";
    public static final String TRUST = "trust";

    public static final String PAGE = "page";
    public static final String PAGE_MAX = "pagemax";
    public static final String VERSION_CODE = "versioncode";

    public static final String VIRTUAL_ID = "virtualid";

    public static final String IN = "in";
    public static final String OUT = "out";
    public static final String OK = "OK";


    public static final String TOTAL = "total";
    public static final String TOTAL_JPY = "toallJPY";
    public static final String FINANCE = "finance";

    public static final String LINK_TEL = "tel:00-0000-0000";
    public static final String LINK_NET_LINE = "http://line.me/ti/p/EXAMPLE_ID";
    public static final String TYPE = "type";
    public static final String E_MAIL_ET = "emailET";
    public static final String PWD = "pwd";
    public static final String NAME_JP = "name_jp";
    public static final String NAME_US = "name_us";
    public static final String NAME_CH = "name_ch";
    public static final String CNY_BALANCE = "cny_balance";
    public static final String CNY_LOCK = "cny_lock";
    public static final String CNY_TOTAL = "cny_total";
    public static final String E_MAIL = "email";
    public static final String MOBILE = "mobile";
    public static final String NAME_REN = "name_ren";
    public static final String TEL_PHONE = "tel_phone";

    public static final String ID_AUTH_TIME = "id_authtime";
    public static final String ID_NUMBER = "id_number";
    public static final String ID_TYPE = "id_type";
    public static final String PW = "pw";
    public static final String PW_RE = "repw";
    public static final String CAPTCHA = "captcha";
    public static final String LOAN_MAX = "loanmax";
    public static final String REGISTER = "REGISTER";
    public static final String LOGOUT = "LOGOUT";
    public static final String SEX = "SEX";
    /**
     * Literal Chinese text. A comparison against it matches only that exact character.
     */
    public static final String SEX_MAN = "男";
    public static final String OID = "oid";
    public static final String E_NAME = "ename";
    public static final String SORT = "sort";
    public static final String AMOUNT_OVER = "amount_over";
    public static final String FEE_OVER = "fee_over";
    public static final String NUM_OVER = "num_over";

    public static final String AMOUNT_TOTALL = "amountToall";
    public static final String FEE_TOTAL = "fee_total";
    public static final String FEE = "fee";

    public static final String MSG = "msg";
    public static final String TITLE = "title";
    public static final String OUTPUT_FORMAT = "outputFormat";
    public static final String JPEG = "JPEG";
    public static final String CROP = "crop";
    /**
     * AUTHTYPE and AUTH_TYPE hold the same text, and so do CHARGE_TYPE and TYPE, so each pair
     * reads and writes the same key.
     */
    public static final String AUTHTYPE = "authtype";
    public static final String AUTH_TYPE = "authtype";
    public static final String AUTH_TYPE_USER = "user";
    public static final String SIGN_RESULT = "signResult";
    public static final String DEVICE_ID = "device_id";
    public static final String TOKEN = "token";
    public static final String LINK_E_MAIL = "mailto:support@exchange.example";
    public static final String NUM = "num";
    public static final String NUM_TOTAL = "num_total";
    public static final String USD_JPY = "usd-jpy";
    public static final String AB_ID = "abid";
    public static final String REPAYMENT = "repayment";
    public static final String REPAY = "repay";
    public static final String PAY = "pay";
    public static final String PAY_BACK = "payback";
    public static final String OPERATE_TYPE = "operate_type";
    public static final String FINGER_CONTENT = "finger_content";
    public static final String FINGER_SECRET = "finger_secret";
    /**
     * java.lang.String is the same type as the plain String used elsewhere, so this field behaves
     * like the others.
     */
    public static final java.lang.String FINGER_OPEN_DATA = "finger_open_data";//打开指纹解锁
    public static final String DATA = "data";

    public static final String CLOSE = "close";
    public static final String OPEN = "open";
    public static final String TT = "tt";
    public static final String SY = "sy";
    public static final String WID = "wid";
    public static final String WIID = "wiid";
    public static final String UID = "uid";
    public static final String WALLET = "wallet";
    public static final String COIN = "coin";
    public static final String TRADE = "trade";
    public static final String CREATED = "created";

    public static final String RULE_TEXT = "RULE_TEXT";

    public static final String BOXVOL = "BoxVol";
    /**
     * A fully qualified class name kept as text, so it can be looked up by reflection.
     * Class.forName throws ClassNotFoundException on a platform that lacks the class.
     */
    public static final String CLASS_FIGERPRINTMANAGER = "android.hardware.fingerprint.FingerprintManager";

    /**
     * Three point states. The values 0, 1 and 2 must stay distinct so that code comparing a state
     * can tell them apart.
     */
    public static final int POINT_STATE_NORMAL = 0;
    public static final int POINT_STATE_SELECTED = 1;
    public static final int POINT_STATE_WRONG = 2;
    /**
     * Literal display text in Chinese. A match against it works only on that exact text.
     */
    public static final String LANGUAGE_FOLLOW_SYSTEM = "跟随系统";
    public static final String LANGUAGE_COM_P_BOX = "com.box";

    public static final String TRANSFER_IN_TEXT = "TRANSFER_IN_TEXT";
    public static final String TRANSFER_IN_TEXT_MSG = "TRANSFER_IN_TEXT_MSG";

    public static final String FROM_TYPE = "FROM_TYPE";
    public static final String FROM_TIME = "form_time";
    public static final String DEAL_TIME = "deal_time";

    public static final String SELL_PRICE = "sellPrice";
    public static final String TOTAL_BTC = "totalBtc";


    public static final String PUBLIC_KEY = "publicKey";
    public static final String COMPANY = "company";
    public static final String LOAN = "loan";
    public static final String MANAGE_BANK_ACTIVITY = "ManageBankActivity";
    public static final String VIRTAUL_COIN_OUT = "VirtaulCoinOut";
    public static final String OUT_JPY = "OUTJPY";//提现日元
    public static final String JPY_RECHARGE = "JpyRecharge";
    public static final String JPY_ACTIVITY = "JPYActivity";
    public static final String OUT_JPY_ACTIVITY = "OutJPYActivity";//提现日元界面
    public static final String QUT_MONEY_ACTIVITY = "OutMoneyActivity";//提现虚拟币的入口
    public static final String VIRTUAL_COIN = "VirtualCoin";
    public static final String OUT_INFO = "outcoininfo";
    public static final String IS_REQUEST = "isRequest";
    public static final String DAY = "day";
    public static final String MONTH = "month";
    public static final String YEAR = "year";
    public static final String FILE_URI_RULE = "file:///android_asset/rule.html";
    public static final String FILE_FINANCING_RULE = "file:///android_asset/financingrule.html";

    public static final String RATIO = "ratio";//力率

    public static final String PW_OLD = "oldpw";
    public static final String IS_OVERSEA = "IS_OVERSEA";
    public static final String CONFIRM = "confirm";
    public static final String HIDE = "hide";
    public static final String ID_UPPER = "ID";
    public static final String DESCRIPTION = "description";
    public static final String ACTION_SETTING = "ACTION_SETTING";
    public static final String CLOCK_CLEAR = "ClockClear";
    public static final String HAS_USE_GA_HELPER = "hasUseGaHelper";
    public static final String GA = "ga";
    public static final String HOTP = "hotp";
    public static final String GO_WHERE = "gowhere";
    /**
     * Boolean flags kept as text. Boolean.parseBoolean ignores case, so it reads "true" as true
     * and "false" or any other text as false.
     */
    public static final String TRUE = "true";
    public static final String FALSE = "false";

    /**
     * These keys differ from "high" and "low" near the top, so both pairs can sit in the same
     * bundle or map without overwriting each other.
     */
    public static final String EDIT_HIGH = "edithigh";
    public static final String EDIT_LOW = "editlow";

}
