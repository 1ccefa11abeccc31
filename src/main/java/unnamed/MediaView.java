/*
 * Shows one of three full-screen views, picked by the constructor: a decoded image that can be
 * scrolled and rescaled, an audio file played on a background thread with volume bars and elapsed
 * time, or a six-digit hex colour editor. The showingImage and showingAudio flags select the mode
 * in both paint and __keyPressed. When both flags are false, the colour editor is shown. The
 * standard key callbacks pass events to MultiME's global handlers, and the __key methods hold this
 * view's own key handling. When pendingFullScreen is set, switching to full screen and reading the
 * layout wait until the first paint.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import multime.MultiME;
import multime.misc.PublicKeys;

/**
 * Runnable drives the audio thread, CommandListener handles the colour editor's Save and Back, and
 * PlayerListener keeps the volume field in step with the player.
 */
public final class MediaView extends BaseCanvas implements Runnable, CommandListener, PlayerListener, PublicKeys {
    /**
     * Canvas size, cached by updateSize, is used for centring, scroll steps and scroll clamping.
     */
    private int width;
    private int height;
    /**
     * This is the centre point of the image, because the image is drawn with an HCENTER|VCENTER
     * anchor.
     */
    private int imageX;
    private int imageY;
    /**
     * Each scroll step is one sixth of the canvas in that axis.
     */
    private int stepX;
    private int stepY;
    private Image image;
    /**
     * The image size and half sizes are recomputed after each decode or rescale, and the half
     * sizes bound scrolling.
     */
    private int imageWidth;
    private int halfImageWidth;
    private int imageHeight;
    private int halfImageHeight;
    // When set, full-screen mode is re-applied and the layout refreshed on the next paint
    private boolean pendingFullScreen;
    /**
     * This is set once the first image paint has read the layout from the real canvas size.
     */
    private boolean initialized = false;
    /**
     * With showingImage set the view is an image, with showingAudio set it is audio, and with
     * neither it is the colour editor.
     */
    private boolean showingImage;
    private boolean showingAudio;
    /**
     * The last saved colour, drawn in the top swatch; currentValue is the colour being edited,
     * drawn in the bottom swatch.
     */
    private int colorValue;
    private final Command backCommand = new Command(Resources.text(1), Command.BACK, 1);
    private final Command saveCommand = new Command(Resources.text(0), Command.OK, 1);
    private final Font font;
    /**
     * The width of each digit cell, two pixels wider than the font's '0' when Resources.mode is 2.
     */
    private final int charWidth;
    private int currentValue;
    /**
     * Index 0 to 5 of the hex digit being edited, counted from the most significant digit.
     */
    private int selectedDigit;
    private ColorPicker picker;
    private String audioFile;
    private String audioName;
    /**
     * The level moves in steps of 20 between 0 and 100, and each 20 lights one of the five bars.
     */
    private int volume = 20;
    private boolean muted = false;
    private Player player;
    private VolumeControl volumeControl;
    /**
     * This keeps run's loop going; when it is false, paint returns to the main screen.
     */
    private boolean playing;
    /**
     * The base for the elapsed time shown while the player is started.
     */
    private long startTime;

    static {
        MultiME.classLoaded("x");
    }
    
    {
        this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        this.charWidth = Resources.mode == 2 ? this.font.charWidth('0') + 2 : this.font.charWidth('0');
    }

    /**
     * Tries Image.createImage first and falls back to decodeImage; if both fail, image can stay
     * null and paint then returns to the main screen. Null or empty data skips decoding entirely.
     * When deferFullScreen is true, the switch to full screen waits until the first paint.
     */
    public MediaView(byte[] data, InputStream stream, boolean deferFullScreen) {
        System.gc();
        try {
            System.gc();
            if (data != null && data.length > 0) {
                this.image = Image.createImage(data, 0, data.length);
                if (this.image == null) {
                    throw new Exception();
                }
            }
        } catch (Throwable e) {
            try {
                this.image = decodeImage(data, 0, data.length);
                if (this.image == null) {
                    throw new Exception();
                }
            } catch (Throwable t) {
                if (t instanceof OutOfMemoryError) {
                    this.image = null;
                }
            }
        } finally {
            // The shared cache's data is cleared whether decoding succeeded or failed.
            App.imageCache.data = null;
        }

        this.updateImageSize();
        this.pendingFullScreen = deferFullScreen;
        if (!deferFullScreen) {
            this.setFullScreenMode(true);
        }

        this.showingImage = true;
        this.showingAudio = false;
    }

    public final void paint(Graphics g) {
        // Full screen is reapplied on every paint until the block at the end of paint clears the
        // flag.
        if (this.pendingFullScreen) {
            this.setFullScreenMode(true);
        }

        if (this.showingImage) {
            // The layout is read here rather than in the constructor, so the sizes reflect the
            // canvas as actually shown.
            if (!this.initialized) {
                this.updateSize();
                this.initialized = true;
            }

            if (this.image != null) {
                g.setColor(0xFFFFFF);
                g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
                g.drawImage(this.image, this.imageX, this.imageY, Graphics.HCENTER | Graphics.VCENTER);
            } else {
                // With no decoded image there is nothing to draw, so control returns to the main
                // screen.
                App.show(App.mainScreen);
            }
        } else if (this.showingAudio) {
            if (this.playing) {
                // The panel starts a quarter of the way down and is five text lines tall; panelY
                // then moves to the name line, down to the panel bottom for the bars, and back up
                // so the time sits on the third line.
                int panelY = this.height >> 2;
                short lineHeight = BaseCanvas.lineHeight(BaseCanvas.textFont, false);
                BaseCanvas.drawPanel(g, 3, panelY, this.width - 6, 5 * lineHeight + 1, BaseCanvas.palette[31], BaseCanvas.palette[32]);
                g.setColor(0);
                g.drawRect(3, panelY, this.width - 6, 5 * lineHeight);
                g.setColor(BaseCanvas.palette[33]);
                panelY += lineHeight;
                BaseCanvas.drawText(g, BaseCanvas.textFont, BaseCanvas.fitText(BaseCanvas.textFont, this.audioName, this.width - 12, false), this.width >> 1, panelY, Graphics.HCENTER | Graphics.TOP, BaseCanvas.palette[31], false);
                g.setColor(BaseCanvas.palette[33]);
                panelY += lineHeight << 2;

                // Draws five bottom-aligned bars 4, 8, 12, 16 and 20 px tall; bar vol is filled
                // when not muted and volume/20 >= vol, so volume 60 fills bars 1 to 3.
                for (int vol = 1; vol <= 5; ++vol) {
                    int pillarY;
                    if (!this.muted && this.volume / 20 >= vol) {
                        pillarY = panelY - (vol << 2);
                        int barColor = BaseCanvas.palette[27];
                        int red = barColor >> 16 & 255;
                        int green = barColor >> 8 & 255;
                        int blue = barColor & 255;

                        // Each row subtracts the row index from every channel, so the fill darkens
                        // faster further down, and all channels drop to black once any of them
                        // goes negative.
                        for (int i = 0; i < vol << 2; ++i) {
                            g.setColor(red, green, blue);
                            g.drawLine(11, pillarY + i, 19, pillarY + i);
                            red -= i;
                            green -= i;
                            blue -= i;
                            if (red < 0 || green < 0 || blue < 0) {
                                red = green = blue = 0;
                            }
                        }
                    }

                    g.setColor(BaseCanvas.palette[26]);
                    g.drawRect(10, panelY - (vol << 2), 10, vol << 2);
                }

                g.setColor(BaseCanvas.palette[33]);
                panelY -= 3 * lineHeight;
                String timeString;
                // In any state but STARTED a placeholder is shown instead of the time.
                if (this.player != null && this.player.getState() == Player.STARTED) {
                    timeString = BaseCanvas.formatTime(System.currentTimeMillis() - this.startTime);
                } else {
                    timeString = "--.--.--";
                }

                BaseCanvas.drawText(g, BaseCanvas.textFont, timeString, this.width >> 1, panelY + lineHeight, Graphics.HCENTER | Graphics.TOP, BaseCanvas.palette[32], false);
            } else {
                // Playback has ended or failed, so the view leaves the audio panel.
                System.gc();
                App.show(App.mainScreen);
            }
        } else {
            // The saved colour fills the top third, with its hex in the inverted colour; the
            // edited colour fills the band below, and its digits run along the bottom.
            int panelY = this.height / 3;
            int digitStartX = this.width - 6 * this.charWidth >> 1;
            int digitY = this.height - this.font.getHeight() - 2 - 5;
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, this.width, this.height);
            g.setColor(this.colorValue);
            g.fillRect(2, 2, this.width - 4, panelY);
            g.setColor(0);
            g.drawRect(0, 0, this.width - 1, panelY + 3);
            g.setColor(~this.colorValue);
            String hexString = formatHex(this.colorValue);
            int textWidth = this.font.stringWidth(hexString);
            // The left edge of the centred text plus half its width comes to about width/2, which
            // is where the HCENTER anchor expects.
            g.drawString(hexString, (this.width - textWidth >> 1) + (textWidth >> 1), (panelY >> 1) - 2, Graphics.TOP | Graphics.HCENTER);
            g.setColor(this.currentValue);
            g.fillRect(2, panelY + 7, this.width - 4, panelY);
            g.setColor(0);
            g.drawRect(0, panelY + 5, this.width - 1, panelY + 3);
            String colorString = formatHex(this.currentValue);

            for (int pos = 0; pos < colorString.length(); ++pos) {
                // Digits 0 and 1 are drawn red, 2 and 3 green, and 4 and 5 blue, matching the RR
                // GG BB channels.
                int color = pos >= 2 ? (pos >= 4 ? 0x0000FF : 0x00FF00) : 0xFF0000;
                g.setColor(color);
                g.drawSubstring(colorString, pos, 1, digitStartX + pos * this.charWidth, digitY + 4, Graphics.LEFT | Graphics.TOP);
                // The selected digit is marked with bars above and below it.
                if (pos == this.selectedDigit) {
                    g.setColor(color);
                    g.fillRect(digitStartX + pos * this.charWidth, digitY + 1, this.charWidth - 3, 2);
                    g.fillRect(digitStartX + pos * this.charWidth, digitY + this.font.getHeight(), this.charWidth - 3, 2);
                }
            }
        }

        // After the first full-screen paint, the size is read again and one more repaint is
        // requested, so the layout uses the new canvas size.
        if (this.pendingFullScreen) {
            this.pendingFullScreen = false;
            this.updateSize();
            this.repaint();
        }
    }

    private void updateSize() {
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.stepX = this.width / 6;
        this.stepY = this.height / 6;
        this.imageX = this.width >> 1;
        this.imageY = this.height >> 1;
    }

    /**
     * When there is no image the previous sizes are kept.
     */
    private void updateImageSize() {
        if (this.image != null) {
            this.imageWidth = this.image.getWidth();
            this.halfImageWidth = this.imageWidth >> 1;
            this.imageHeight = this.image.getHeight();
            this.halfImageHeight = this.imageHeight >> 1;
        }
    }

    /**
     * Moves the centre by delta and clamps it so an image edge never comes inside the screen edge.
     * For example, with width 240 and an image 480 wide (half 240), imageX can rise to 240 with
     * the left edge at 0, while moving negative clamps once the right edge would fall below 240,
     * which gives imageX 0.
     */
    private void scrollX(int delta) {
        this.imageX += delta;
        if (delta > 0) {
            if (this.imageX - this.halfImageWidth > 0) {
                this.imageX = this.halfImageWidth;
            }
        } else if (this.imageX + this.halfImageWidth < this.width) {
            this.imageX = this.width - this.halfImageWidth;
        }
    }

    /**
     * Works the same way as scrollX, using the height and the half height.
     */
    private void scrollY(int delta) {
        this.imageY += delta;
        if (delta > 0) {
            if (this.imageY - this.halfImageHeight > 0) {
                this.imageY = this.halfImageHeight;
            }
        } else if (this.imageY + this.halfImageHeight < this.height) {
            this.imageY = this.height - this.halfImageHeight;
        }
    }

    /**
     * Key events go through MultiME's global hooks instead of being handled directly.
     */
    public void keyPressed(int keyCode) {
        MultiME.globalKeyPressed(this, keyCode);
    }

    public void keyRepeated(int keyCode) {
        MultiME.globalKeyRepeated(this, keyCode);
    }

    public void keyReleased(int keyCode) {
        MultiME.globalKeyReleased(this, keyCode);
    }

    /**
     * Both swatches start at the given colour, and Save and Back are routed to commandAction.
     */
    public MediaView(ColorPicker picker, boolean deferFullScreen, int color) {
        this.pendingFullScreen = deferFullScreen;
        if (!deferFullScreen) {
            this.setFullScreenMode(true);
        }

        this.addCommand(this.saveCommand);
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
        this.currentValue = color;
        this.colorValue = color;
        this.updateSize();
        this.showingImage = false;
        this.showingAudio = false;
        this.picker = picker;
    }

    /**
     * Unless MultiME consumes the command, Save copies the edited colour into the picker's palette
     * at its index, installs that palette for BaseCanvas and Resources, then reloads the main
     * screen and drops its cached thumbnail and background. Save and Back both end with finish on
     * the picker, and any other command returns without effect.
     */
    public final void commandAction(Command cmd, Displayable disp) {
        if (!MultiME.previewCommandAction(this, cmd, disp)) {
            if (cmd == this.saveCommand) {
                this.colorValue = this.currentValue;
                if (this.picker.palette != null) {
                    this.picker.palette[this.picker.index] = this.colorValue;
                    BaseCanvas.palette = this.picker.palette;
                    Resources.palette = this.picker.palette;
                    BaseCanvas.resizePalette(BaseCanvas.defaultPalette.length);
                    App.mainScreen.reload();
                    App.mainScreen.thumbnail = null;
                    App.mainScreen.background = null;
                }
            } else if (cmd != this.backCommand) {
                return;
            }

            this.picker.finish();
        }
    }

    /**
     * Left-pads with zeros and keeps the last six digits, so 0xFF gives "0000FF" and 0xFF123456
     * gives "123456".
     */
    private static String formatHex(int colorValue) {
        String padded = "00000" + Integer.toHexString(colorValue).toUpperCase();
        return padded.substring(padded.length() - 6);
    }

    /**
     * A null path, or one shorter than four characters, sets nothing up and starts no thread.
     */
    public MediaView(boolean deferFullScreen, String filePath) {
        if (filePath != null && filePath.length() >= 4) {
            this.pendingFullScreen = deferFullScreen;
            if (!deferFullScreen) {
                this.setFullScreenMode(true);
            }

            this.updateSize();
            this.audioFile = filePath;
            this.showingImage = false;
            this.showingAudio = true;
            this.player = null;
            // The display name is the text after the last '/'.
            this.audioName = filePath.substring(filePath.lastIndexOf('/') + 1);
            // This is set before the thread starts, so that run's loop runs and paint draws the
            // panel.
            this.playing = true;
            App.show(this);
            this.startTime = System.currentTimeMillis();
            this.repaint();
            new Thread(this).start();
        }
    }

    /**
     * Opens the path as a locator; if that throws, it opens the file through App.fileRoot with a
     * content type chosen from the extension, and an unrecognised extension ends the thread. It
     * then polls every 250 ms while playing, repainting each time, and any exception or error
     * clears playing. A player left open by a failure is closed, and the last repaint lets paint
     * return to the main screen.
     */
    public final void run() {
        try {
            String contentType;
            try {
                this.player = Manager.createPlayer(this.audioFile);
                this.startPlayback();
            } catch (Exception e) {
                // Fall back to opening the file directly with a content type guessed from its extension
                String lowerFile = this.audioFile.toLowerCase();
                if (!lowerFile.endsWith(".wav") && !lowerFile.endsWith(".wave")) {
                    if (lowerFile.endsWith(".mp3")) {
                        contentType = "audio/mpeg";
                    } else if (!lowerFile.endsWith(".mid") && !lowerFile.endsWith(".midi") && !lowerFile.endsWith(".kar")) {
                        if (lowerFile.endsWith(".amr")) {
                            contentType = "audio/amr";
                        } else if (lowerFile.endsWith(".mmf")) {
                            contentType = "audio/mmf";
                        } else if (lowerFile.endsWith(".imy")) {
                            contentType = "audio/imy";
                        } else if (lowerFile.endsWith(".bas")) {
                            contentType = "audio/bas";
                        } else if (lowerFile.endsWith(".m4a")) {
                            contentType = "audio/x-m4a";
                        } else {
                            if (!lowerFile.endsWith(".aac")) {
                                this.playing = false;
                                return;
                            }

                            contentType = "audio/x-aac";
                        }
                    } else {
                        contentType = "audio/midi";
                    }
                } else {
                    contentType = "audio/x-wav";
                }

                App.fileRoot.setPath(this.audioFile.substring("file://".length()));
                if (this.player != null) {
                    this.player.close();
                }
                this.player = Manager.createPlayer(App.fileRoot.openInputStream(), contentType);
                this.startPlayback();
            }

            while (this.playing) {
                // Any state but REALIZED or STARTED, such as PREFETCHED once the media has ended,
                // stops playback and ends the loop.
                if (this.player != null && (this.player.getState() == Player.REALIZED || this.player.getState() == Player.STARTED)) {
                    try {
                        Thread.sleep(250L);
                    } catch (InterruptedException ie) {
                    }
                } else {
                    this.stopPlayback();
                }

                this.repaint();
            }
        } catch (Exception e) {
            this.playing = false;
        } catch (Error e) {
            this.playing = false;
        } finally {
            if (this.player != null) {
                this.player.close();
            }
            System.gc();
            this.repaint();
        }
    }

    /**
     * The player must be realized before its VolumeControl can be read; the stored volume is
     * applied, and startTime is reset just before start so the elapsed time counts from playback.
     */
    private void startPlayback() throws MediaException {
        this.player.addPlayerListener(this);
        this.player.realize();
        this.player.prefetch();
        this.volumeControl = (VolumeControl) this.player.getControl("VolumeControl");
        this.volumeControl.setLevel(this.volume);
        this.startTime = System.currentTimeMillis();
        this.repaint();
        this.player.start();
        this.repaint();
    }

    /**
     * Clearing playing ends run's loop, and the next paint goes back to the main screen.
     */
    private void stopPlayback() throws MediaException {
        this.player.stop();
        this.player.close();
        this.player = null;
        this.playing = false;
    }

    /**
     * Reads the level back so the bars follow volume changes made outside the key handling.
     */
    public final void playerUpdate(Player player, String event, Object data) {
        if (event.equals("volumeChanged")) {
            this.volume = this.volumeControl.getLevel();
        }
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("x");
    }

    public void __keyPressed(int keyCode) {
        if (BaseCanvas.debug) {
            Trace.log();
        }

        int action;
        if (this.showingImage) {
            // Codes -6 and -7 close the viewer, and so does any action not listed, apart from
            // KEY_STAR.
            switch (action = App.mainScreen.translateKey(keyCode)) {
                case -7:
                case -6:
                    this.image = null;
                    App.show(App.mainScreen);
                    break;
                // UP moves the image down to reveal its top; when the image fits in that axis, the
                // key returns without a repaint.
                case Canvas.UP:
                    if (this.height < this.imageHeight) {
                        this.scrollY(this.stepY);
                        break;
                    }
                    return;
                case Canvas.LEFT:
                    if (this.width < this.imageWidth) {
                        this.scrollX(this.stepX);
                        break;
                    }
                    return;
                case Canvas.RIGHT:
                    if (this.width < this.imageWidth) {
                        this.scrollX(-this.stepX);
                        break;
                    }
                    return;
                case Canvas.DOWN:
                    if (this.height < this.imageHeight) {
                        this.scrollY(-this.stepY);
                        break;
                    }
                    return;
                // Centres the image again.
                case Canvas.FIRE:
                    this.imageX = this.width >> 1;
                    this.imageY = this.height >> 1;
                    break;
                default:
                    // Rescales by target height: a portrait image to the screen height, any other
                    // image to the height that makes its width match the screen width; for
                    // example, 400x200 on a 240-wide screen gives 200*240/400 = 120.
                    if (action == Canvas.KEY_STAR) {
                        this.updateSize();

                        try {
                            if (this.image.getHeight() > this.image.getWidth()) {
                                this.image = BaseCanvas.scaleImage(this.image, 0, this.getHeight());
                            } else {
                                action = this.image.getHeight() * this.getWidth() / this.image.getWidth();
                                this.image = BaseCanvas.scaleImage(this.image, 0, action);
                            }

                            this.updateImageSize();
                        } catch (Exception e) {
                        } catch (Error e) {
                            System.gc();
                        }
                        break;
                    }

                    this.image = null;
                    App.show(App.mainScreen);
                    break;
            }

            this.repaint();
        } else if (this.showingAudio && this.player != null && this.volumeControl != null) {
            if ((action = App.mainScreen.translateMediaKey(keyCode)) == Canvas.UP) {
                this.muted = false;
                this.volumeControl.setMute(false);
                // Up unmutes and adds 20 while the volume is 80 or less, which caps it at 100;
                // Down likewise stops at 0.
                if (this.volume <= 80 && !this.muted) {
                    this.volume += 20;
                    this.volumeControl.setLevel(this.volume);
                }
            } else if (action == Canvas.DOWN) {
                this.muted = false;
                this.volumeControl.setMute(false);
                if (this.volume >= 20 && !this.muted) {
                    this.volume -= 20;
                    this.volumeControl.setLevel(this.volume);
                }
            } else if (action == Canvas.FIRE) {
                // FIRE toggles mute without changing the stored level.
                this.muted = !this.muted;
                this.volumeControl.setMute(this.muted);
            } else {
                // Any other key stops playback, and the next paint returns to the main screen.
                try {
                    this.stopPlayback();
                } catch (Exception e) {
                }

                this.playing = false;
                System.gc();
            }

            this.repaint();
        } else {
            // Colour editor keys: UP and DOWN change the selected digit, LEFT and RIGHT move the
            // selection.
            action = this.getGameAction(keyCode);

            int shift;
            int mask;
            if (action != Canvas.RIGHT && action != Canvas.LEFT) {
                if ((action == Canvas.UP || action == Canvas.DOWN) && !this.showingAudio) {
                    // Step the selected hex digit; the change stays within that digit's nibble
                    shift = 0x100000 >> (this.selectedDigit << 2);
                    mask = 0xF00000 >> (this.selectedDigit << 2);
                    int delta = (action == Canvas.UP) ? shift : -shift;
                    // The result is masked back into the digit, so nothing carries into its
                    // neighbours: for digit 1 (shift 0x10000, mask 0xF0000), UP on 0x0F0000 gives
                    // 0x100000, which masks to 0x000000, so F wraps to 0.
                    this.currentValue = this.currentValue
                            & ~mask
                            | ((this.currentValue + delta) & mask);
                }
            } else if (!this.showingAudio) {
                // Adding 6 keeps the sum from going negative before the modulo, so LEFT from digit
                // 0 wraps to 5.
                this.selectedDigit = (this.selectedDigit
                        + (action == Canvas.LEFT ? -1 : 1)
                        + 6)
                        % 6;
            }

            this.repaint();
        }
    }

    /**
     * Repeated and released keys have no effect in this view.
     */
    public void __keyRepeated(int keyCode) {
    }

    public void __keyReleased(int keyCode) {
    }

    public static void staticSuperCleaningRoutine() {
    }
}
