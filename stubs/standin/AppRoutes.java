// Stand-in for the exchange's server, used when running the app here: app-wide calls made at start
// (rule tips, notices, laws, home banner, clearing price alarms) and the static pages the app shows.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class AppRoutes {

    static void register(Routes r) {
        r.add("/api/app/onfirm", AppRoutes::ruleTips);
        r.add("/api/app/msg", AppRoutes::transferMsg);
        r.add("/api/app/statuteList", AppRoutes::statutes);
        r.add("/index/appflag", AppRoutes::appFlag);
        r.add("/ajax/alert/delall", AppRoutes::clearAlarms);
        r.add("/index/captcha", AppRoutes::captcha);
        r.add("/index/index/captcha", AppRoutes::captcha);
        for (String page : new String[]{"/riyou.html", "/baoli.html", "/qiyue.html", "/app/loan-greement.html", "/wap/index/kline"}) {
            r.add(page, AppRoutes::page);
        }
    }

    /** RuleTipUtil: data maps a tip key to a RuleTipBean (State.ruleTips); showType "0" = never shown. */
    static Reply ruleTips(Request q, State s) {
        JsonObject data = new JsonObject();
        for (java.util.Map.Entry<String, State.RuleTip> e : s.ruleTips.entrySet()) {
            State.RuleTip t = e.getValue();
            JsonObject tip = new JsonObject();
            tip.addProperty("position", "1");
            tip.addProperty("title", t.title);
            tip.addProperty("msg", t.msg);
            tip.addProperty("needConfirm", t.needConfirm);
            tip.addProperty("msgID", t.msgID);
            tip.addProperty("showType", t.showType);
            data.add(e.getKey(), tip);
        }
        DepositRoutes.coinTips(s, data);
        return Reply.ok(data);
    }

    /** RuleTipUtil.requestTransfernfo: data.transferInMsg.content. */
    static Reply transferMsg(Request q, State s) {
        JsonObject in = new JsonObject();
        in.addProperty("content", "Deposits are credited after the network confirms them.");
        JsonObject data = new JsonObject();
        data.add("transferInMsg", in);
        return Reply.ok(data);
    }

    /** RuleTipUtil.requestRuleInfo: data must be an object (stored as a whole). */
    static Reply statutes(Request q, State s) {
        JsonObject law = new JsonObject();
        law.addProperty("title", "Terms of use");
        law.addProperty("url", "https://appapi.exchange.example/riyou.html");
        JsonArray list = new JsonArray();
        list.add(law);
        JsonObject data = new JsonObject();
        data.add("list", list);
        return Reply.ok(data);
    }

    /** HomeFragment: data.notice.{title,url} and data.slide[].{img,url}. */
    static Reply appFlag(Request q, State s) {
        JsonObject notice = new JsonObject();
        notice.addProperty("title", "Stand-in server: market data here is simulated.");
        notice.addProperty("url", "https://appapi.exchange.example/riyou.html");
        JsonArray slides = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            JsonObject slide = new JsonObject();
            slide.addProperty("img", "https://appapi.exchange.example/images/banner/" + i + ".png");
            slide.addProperty("url", i == 1 ? "https://appapi.exchange.example/riyou.html" : i == 2 ? "https://appapi.exchange.example/index/index/pdf/guide" : "");
            slides.add(slide);
        }
        JsonObject data = new JsonObject();
        data.add("notice", notice);
        data.add("slide", slides);
        return Reply.ok(data);
    }

    /** MainActivity: POST token=<push token>; drops that token's price alarms, status "1". */
    static Reply clearAlarms(Request q, State s) {
        String token = q.param("token");
        s.alarms.keySet().removeIf(k -> k.startsWith(token + "|"));
        return Reply.ok();
    }

    /** A fresh 4-digit image captcha; the code is kept in State.captcha. */
    static Reply captcha(Request q, State s) {
        return Reply.png(Images.captcha(s.newCaptcha(), s.random));
    }

    static Reply page(Request q, State s) {
        return Reply.html("<html><head><meta charset=\"utf-8\"></head><body><h3>Stand-in page</h3>"
                + "<p>" + q.path + "</p><p>This page is served by the stand-in server.</p></body></html>");
    }
}
