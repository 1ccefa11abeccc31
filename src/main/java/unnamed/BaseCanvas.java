/*
 * Canvas and CommandListener base of the second MIDlet's screens: shared commands, fonts, the
 * colour palette and the drawing and text helpers, plus the soft-key bar and alert of each screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseCanvas extends Canvas implements CommandListener {
    public static boolean debug = false;
    public static final Command okCommand = new Command("OK", Command.OK, 1);
    public static final Command cancelCommand = new Command("Cancel", Command.CANCEL, 2);
    public static final Command moreCommand = new Command("More", Command.SCREEN, 3);
    public static final Command noCommand = new Command("", Command.SCREEN, 99);
    public static final Font defaultFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font textFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /** Background, panel gradient, text, selection, then the media and editor colours up to 33. */
    public static final int[] defaultPalette = {
        0xffffff, 0xdde8f4, 0x000000, 0xa8d6f4, 0x5c5c5c, 0xe6e6e6, 0x222222, 0xffffff,
        0x000000, 0x000000, 0x000000, 0x000000, 0x000000, 0x000000, 0x000000, 0x000000,
        0x000000, 0x000000, 0x000000, 0x000000, 0x000000, 0x000000, 0x000000, 0x000000,
        0x000000, 0x000000, 0x404040, 0x40c040, 0x000000, 0x000000, 0x000000, 0x3060a0,
        0xffffff, 0xffff80 };
    public static int[] palette = resized(defaultPalette, defaultPalette.length);

    /** Set when a FormItem menu is shown on a legacy touch pad device. */
    public boolean legacyKeys;
    /** Height of the soft-key bar at the bottom and the commands shown in it. */
    public int barHeight = defaultFont.getHeight() + 4;
    public Command[] menuItems;

    /** The font in the bold or plain style; a null font stands for defaultFont. */
    public static Font applyFont(Font font, boolean bold) {
        if (font == null) font = defaultFont;
        return Font.getFont(font.getFace(), bold ? Font.STYLE_BOLD : font.getStyle(), font.getSize());
    }

    public static int textWidth(Font font, String text, boolean bold) {
        return applyFont(font, bold).stringWidth(text);
    }

    public static int measureWidth(Font font, String text, boolean bold) {
        return textWidth(font, text, bold);
    }

    public static short measureHeight(Font font, boolean bold) {
        return (short) applyFont(font, bold).getHeight();
    }

    public static short lineHeight(Font font, boolean bold) {
        return measureHeight(font, bold);
    }

    /** Cuts text with "..." so that it fits in width pixels. */
    public static String fitText(Font font, String text, int width, boolean bold) {
        Font f = applyFont(font, bold);
        if (f.stringWidth(text) <= width) return text;
        int n = text.length();
        while (n > 0 && f.stringWidth(text.substring(0, n) + "...") > width) n--;
        return text.substring(0, n) + "...";
    }

    /** Draws text in the current colour; with outline set, a one-pixel outline in outlineColor first. */
    public static void drawText(Graphics g, Font font, String text, int x, int y, int anchor, int outlineColor, boolean outline) {
        Font f = applyFont(font, false);
        g.setFont(f);
        if (outline) {
            int color = g.getColor();
            g.setColor(outlineColor);
            g.drawString(text, x - 1, y, anchor);
            g.drawString(text, x + 1, y, anchor);
            g.drawString(text, x, y - 1, anchor);
            g.drawString(text, x, y + 1, anchor);
            g.setColor(color);
        }
        g.drawString(text, x, y, anchor);
    }

    /** A panel shaded from top to bottom between two colours. */
    public static void drawPanel(Graphics g, int x, int y, int width, int height, int top, int bottom) {
        for (int i = 0; i < height; i++) {
            int r = ((top >> 16 & 255) * (height - i) + (bottom >> 16 & 255) * i) / height;
            int gr = ((top >> 8 & 255) * (height - i) + (bottom >> 8 & 255) * i) / height;
            int b = ((top & 255) * (height - i) + (bottom & 255) * i) / height;
            g.setColor(r, gr, b);
            g.drawLine(x, y + i, x + width - 1, y + i);
        }
    }

    /** Milliseconds as hh.mm.ss. */
    public static String formatTime(long millis) {
        long s = millis / 1000;
        return two(s / 3600) + "." + two(s / 60 % 60) + "." + two(s % 60);
    }

    private static String two(long n) {
        return n < 10 ? "0" + n : "" + n;
    }

    /** Grows the palette to length entries, taking missing ones from defaultPalette. */
    public static void resizePalette(int length) {
        palette = resized(palette, length);
    }

    private static int[] resized(int[] colors, int length) {
        int[] result = new int[length];
        for (int i = 0; i < length; i++) result[i] = i < colors.length ? colors[i] : defaultPalette[i];
        return result;
    }

    /** Scales by nearest pixel; a width or height of 0 keeps the aspect ratio. */
    public static Image scaleImage(Image image, int width, int height) {
        int w = image.getWidth(), h = image.getHeight();
        if (width == 0) width = Math.max(1, w * height / h);
        if (height == 0) height = Math.max(1, h * width / w);
        int[] src = new int[w * h];
        int[] dst = new int[width * height];
        image.getRGB(src, 0, w, 0, 0, w, h);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) dst[y * width + x] = src[(y * h / height) * w + x * w / width];
        }
        return Image.createRGBImage(dst, width, height, true);
    }

    public static void pushScreen(Displayable screen) {
        App.show(screen);
    }

    /** Decodes image data through a stream, the fallback when the byte array decoder fails. */
    public final Image decodeImage(byte[] data, int offset, int length) throws Exception {
        return Image.createImage(new ByteArrayInputStream(data, offset, length));
    }

    public final void showAlert(String title, String text, String tag, int timeout) {
        Alert alert = new Alert(title, text, null, null);
        alert.setTimeout(timeout);
        App.show(alert);
    }

    public final int getCanvasHeight() {
        return getHeight();
    }

    /** x where the menu commands begin on the right of the soft-key bar. */
    public final int getMenuX() {
        return getWidth() / 2;
    }

    /** Soft keys -6, -7 and KEY_STAR pass unchanged; any other key becomes its game action. */
    public final int translateKey(int keyCode) {
        if (keyCode == -6 || keyCode == -7 || keyCode == KEY_STAR) return keyCode;
        try {
            return getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public final int translateMediaKey(int keyCode) {
        return translateKey(keyCode);
    }
}
