/*
 * Holds the open-coin list in a static field shared by the whole process. A caller parses the
 * server reply with coinOpenJson, stores it with setCoinOpen, and later lookups convert between
 * short codes and display names using that list. Until setCoinOpen is called the list is empty, so
 * the conversions return their input unchanged.
 */
package obtanix.BTCBOX.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import obtanix.BTCBOX.Bean.CoinOpen;

/**
 * 当前开放的币种列表（来自 /index/coininfo/），以及币种简称与名称的互换。
 */
public class Constant {

    private static List<CoinOpen> coinOpens = new ArrayList<>();

    /**
     * 解析 {"status":1,"data":[{"ename":..,"name":..,"trade":..,"in":..,"out":..,"decimal":..}]}；
     * 格式不对时返回null。
     */
    public static List<CoinOpen> coinOpenJson(String json) {
        try {
            JsonObject object = new JsonParser().parse(json).getAsJsonObject();
            if (object.get("status").getAsInt() != 1) {
                return null;
            }
            return new Gson().fromJson(object.get("data"), new TypeToken<List<CoinOpen>>() {
            }.getType());
        } catch (Exception e) {
            // Any failure, such as malformed JSON, a root that is not an object or a missing
            // status, gives null, the same as a status other than 1.
            return null;
        }
    }

    public static void setCoinOpen(List<CoinOpen> list) {
        coinOpens = list;
    }

    public static List<CoinOpen> getCoinOpen() {
        // Returns the stored list itself, so callers that modify it change later lookups.
        return coinOpens;
    }

    public static CoinOpen getOpenBean(String ename) {
        for (CoinOpen coinOpen : coinOpens) {
            // The match ignores case, so "BTC" matches an entry with ename "btc"; jpyName2eName
            // below compares names exactly.
            if (coinOpen.getEname().equalsIgnoreCase(ename)) {
                return coinOpen;
            }
        }
        return null;
    }

    /** 简称转名称，找不到时原样返回 */
    public static String eName2JpyName(String ename) {
        CoinOpen coinOpen = getOpenBean(ename);
        return coinOpen == null ? ename : coinOpen.getName();
    }

    /** 名称转简称，找不到时原样返回 */
    public static String jpyName2eName(String name) {
        for (CoinOpen coinOpen : coinOpens) {
            if (coinOpen.getName().equals(name)) {
                return coinOpen.getEname();
            }
        }
        return name;
    }
}
