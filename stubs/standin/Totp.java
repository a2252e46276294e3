// Stand-in for the exchange's server, used when running the app here: Google Authenticator codes
// (RFC 6238 TOTP: HMAC-SHA1, 30 s steps, 6 digits, Base32 secret).
package standin;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.Random;

public final class Totp {
    private static final String B32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    public static String newSecret(Random random) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) sb.append(B32.charAt(random.nextInt(32)));
        return sb.toString();
    }

    /** The 6-digit code for the secret at the given time. */
    public static String code(String secret, long millis) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(base32(secret), "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(millis / 30000).array());
            int o = h[h.length - 1] & 0xf;
            int n = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            return String.format("%06d", n % 1000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when the code matches now or one step either side. */
    public static boolean check(String secret, String code) {
        if (secret == null || secret.isEmpty() || code == null) return false;
        long now = System.currentTimeMillis();
        for (int step = -1; step <= 1; step++) {
            if (code(secret, now + step * 30000L).equals(code.trim())) return true;
        }
        return false;
    }

    private static byte[] base32(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buffer = 0, bits = 0;
        for (char c : s.toUpperCase(Locale.ROOT).replace("=", "").replace(" ", "").toCharArray()) {
            buffer = (buffer << 5) | B32.indexOf(c);
            bits += 5;
            if (bits >= 8) {
                out.write((buffer >> (bits - 8)) & 0xff);
                bits -= 8;
            }
        }
        return out.toByteArray();
    }
}
