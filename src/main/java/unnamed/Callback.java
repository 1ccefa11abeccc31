/* Device settings and shared helpers of the second MIDlet's controls. */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Callback {
    public static boolean fullScreen = false;
    public static boolean legacyMode = false;
    public static int deviceType = 0;

    public static String text(int id) {
        return Resources.text(id);
    }

    /** The image at a resource path, or null when it cannot be loaded. */
    public static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /** A raised button frame, or a sunken one when pressed. */
    public static void drawFrame(Graphics g, int x, int y, int width, int height, boolean pressed) {
        g.setColor(0xe6e6e6);
        g.fillRect(x, y, width, height);
        g.setColor(pressed ? 0x5c5c5c : 0xffffff);
        g.drawLine(x, y, x + width - 1, y);
        g.drawLine(x, y, x, y + height - 1);
        g.setColor(pressed ? 0xffffff : 0x5c5c5c);
        g.drawLine(x + width - 1, y, x + width - 1, y + height - 1);
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    }

    /**
     * URL-encodes text: letters, digits and - _ . * stay, a space becomes '+' when plusForSpace is
     * set (else %20), and other characters become %XX of their UTF-8 bytes, or of their low byte.
     */
    public static String urlEncode(String text, boolean plusForSpace, boolean utf8) {
        if (text == null) return "";
        byte[] bytes;
        try {
            bytes = utf8 ? text.getBytes("UTF-8") : text.getBytes("ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            bytes = text.getBytes();
        }
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) >= 0) {
                out.append((char) b);
            } else if (b == ' ' && plusForSpace) {
                out.append('+');
            } else {
                out.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return out.toString();
    }
}
