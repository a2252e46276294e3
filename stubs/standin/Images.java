// Stand-in for the exchange's server, used when running the app here: a plain placeholder PNG for
// every image path, and the image captcha (its digits drawn as seven-segment strokes, so no font is needed).
package standin;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Random;

public final class Images {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static byte[] placeholder;

    /** A 48x48 solid teal square, made once. */
    public static synchronized byte[] placeholder() {
        if (placeholder == null) {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x2a9d8f));
            g.fillRect(0, 0, 48, 48);
            g.dispose();
            placeholder = encode(img);
        }
        return placeholder;
    }

    // Segments a,b,c,d,e,f,g as bits 1..64 for the digits 0-9.
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    /** A 100x40 picture of the digits in code. */
    public static byte[] captcha(String code, Random random) {
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xf4f4f4));
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(0xcccccc));
        for (int i = 0; i < 4; i++) g.drawLine(0, random.nextInt(40), 100, random.nextInt(40));
        g.setColor(new Color(0x1d3557));
        g.setStroke(new BasicStroke(3));
        for (int i = 0; i < code.length(); i++) {
            int s = SEGMENTS[code.charAt(i) - '0'];
            int x = 12 + i * 22, y = 8, w = 12, h = 24, m = y + h / 2;
            if ((s & 1) != 0) g.drawLine(x, y, x + w, y);
            if ((s & 2) != 0) g.drawLine(x + w, y, x + w, m);
            if ((s & 4) != 0) g.drawLine(x + w, m, x + w, y + h);
            if ((s & 8) != 0) g.drawLine(x, y + h, x + w, y + h);
            if ((s & 16) != 0) g.drawLine(x, m, x, y + h);
            if ((s & 32) != 0) g.drawLine(x, y, x, m);
            if ((s & 64) != 0) g.drawLine(x, m, x + w, m);
        }
        g.dispose();
        return encode(img);
    }

    private static byte[] encode(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
