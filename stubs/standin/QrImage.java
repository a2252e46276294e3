// Stand-in for the chart service the app asks for QR images (chart.googleapis.com/chart?cht=qr),
// used when running the app here: the QR code of the text in chl, as a PNG.
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

final class QrImage {

    /** chs=<w>x<h>, chl=<text>; the text served last is kept in State.lastQr. */
    static Reply chart(Request q, State s) throws IOException {
        String[] size = q.param("chs").split("x");
        int side = size.length == 2 ? Math.min(Integer.parseInt(size[0]), Integer.parseInt(size[1])) : 200;
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(q.param("chl"), BarcodeFormat.QR_CODE, side, side);
        } catch (WriterException | IllegalArgumentException e) {
            return Reply.notFound();
        }
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        s.lastQr = q.param("chl");
        return Reply.png(out.toByteArray());
    }
}
