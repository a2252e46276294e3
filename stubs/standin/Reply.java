// Stand-in for the exchange's server, used when running the app here: one HTTP answer, and helpers
// for the JSON envelope {"status":..,"msg":..,"data":..} that the app parses.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;

public final class Reply {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final int code;
    public final String type;
    public final byte[] body;

    public Reply(int code, String type, byte[] body) {
        this.code = code;
        this.type = type;
        this.body = body;
    }

    public String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    public static Reply json(JsonElement e) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    public static Reply html(String html) {
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply png(byte[] png) {
        return new Reply(200, "image/png", png);
    }

    public static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }

    /** {"status":status,"msg":msg,"data":data}; status is an integer. */
    public static JsonObject envelope(int status, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.add("data", data);
        return o;
    }

    public static Reply ok(JsonElement data) {
        return json(envelope(1, "", data));
    }

    public static Reply ok(String data) {
        return ok(new JsonPrimitive(data));
    }

    public static Reply ok() {
        return ok("");
    }

    /** A refusal: integer status 0, the message and an empty-string data (callers read data). */
    public static Reply fail(String msg) {
        return json(envelope(0, msg, new JsonPrimitive("")));
    }

    /** "Not signed in": the app logs out and opens the login screen on this exact reply. */
    public static Reply lt() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("msg", "LT");
        return json(o);
    }
}
