/*
 * Stand-in for a device player. It reads the duration from a WAV header or an MP4/3GP movie header
 * and the picture size from an MP4/3GP track header, then lets media time run by the clock while
 * started, sending the MMAPI listener events. No sound or picture is rendered.
 */
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;

final class FilePlayer implements Player, VolumeControl, VideoControl {
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private long duration = TIME_UNKNOWN;
    private long mediaTime, startedAt;
    private int level = 100, width, height;
    private boolean muted, video;
    private Thread clock;

    FilePlayer(byte[] data, String type) throws MediaException {
        if (data.length >= 44 && text(data, 0, 4).equals("RIFF") && text(data, 8, 4).equals("WAVE")) {
            long byteRate = int32le(data, 28);
            if (byteRate > 0) duration = (data.length - 44) * 1000000L / byteRate;
        } else if (data.length >= 8 && text(data, 4, 4).equals("ftyp")) {
            video = true;
            readBoxes(data, 0, data.length);
        } else if (type != null && (type.endsWith(".3gp") || type.endsWith(".mp4"))) {
            throw new MediaException("Not a 3GP/MP4 file");
        }
    }

    private void readBoxes(byte[] d, int from, int to) {
        for (int p = from; p + 8 <= to; ) {
            int size = (int) int32(d, p);
            String name = text(d, p + 4, 4);
            if (size < 8 || p + size > to) return;
            if (name.equals("moov") || name.equals("trak")) readBoxes(d, p + 8, p + size);
            if (name.equals("mvhd") && d[p + 8] == 0) {
                long scale = int32(d, p + 20);
                if (scale > 0) duration = int32(d, p + 24) * 1000000L / scale;
            }
            if (name.equals("tkhd") && d[p + 8] == 0 && width == 0) {
                width = (int) (int32(d, p + 84) >> 16);
                height = (int) (int32(d, p + 88) >> 16);
            }
            p += size;
        }
    }

    private static long int32(byte[] d, int p) {
        return ((d[p] & 0xffL) << 24) | ((d[p + 1] & 0xff) << 16) | ((d[p + 2] & 0xff) << 8) | (d[p + 3] & 0xff);
    }

    private static long int32le(byte[] d, int p) {
        return ((d[p + 3] & 0xffL) << 24) | ((d[p + 2] & 0xff) << 16) | ((d[p + 1] & 0xff) << 8) | (d[p] & 0xff);
    }

    private static String text(byte[] d, int p, int n) {
        return new String(d, p, n);
    }

    private void fire(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
    }

    private void check() {
        if (state == CLOSED) throw new IllegalStateException("closed");
    }

    public void addPlayerListener(PlayerListener l) { check(); listeners.addElement(l); }
    /**
     * Never checks the state, unlike MMAPI, which throws IllegalStateException on a closed player.
     */
    public void removePlayerListener(PlayerListener l) { listeners.removeElement(l); }
    public void realize() { check(); if (state == UNREALIZED) state = REALIZED; }
    public void prefetch() { realize(); if (state == REALIZED) state = PREFETCHED; }
    /**
     * Does nothing, while an MMAPI player in PREFETCHED goes back to REALIZED.
     */
    public void deallocate() { }
    public int getState() { return state; }
    public long getDuration() { return duration; }
    public String getContentType() { return video ? "video/mp4" : "audio"; }
    /**
     * The count is ignored, so media plays once, while MMAPI repeats it as set.
     */
    public void setLoopCount(int count) { }

    public Control getControl(String name) {
        if (name.endsWith("VolumeControl")) return this;
        if (name.endsWith("VideoControl") && video) return this;
        return null;
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public synchronized long getMediaTime() {
        long t = mediaTime + (state == STARTED ? (System.currentTimeMillis() - startedAt) * 1000 : 0);
        return duration >= 0 && t > duration ? duration : t;
    }

    public synchronized void start() {
        prefetch();
        if (state == STARTED) return;
        if (duration >= 0 && mediaTime >= duration) mediaTime = 0;
        startedAt = System.currentTimeMillis();
        state = STARTED;
        final Thread own = clock = new Thread() {
            public void run() {
                while (duration >= 0) {
                    long left = (duration - getMediaTime()) / 1000;
                    synchronized (FilePlayer.this) {
                        if (clock != this || state != STARTED) return;
                        if (left <= 0) {
                            mediaTime = duration;
                            state = PREFETCHED;
                            clock = null;
                            break;
                        }
                    }
                    try { Thread.sleep(Math.min(left, 100)); } catch (InterruptedException e) { return; }
                }
                fire(PlayerListener.END_OF_MEDIA, new Long(duration));
            }
        };
        own.start();
        fire(PlayerListener.STARTED, new Long(mediaTime));
    }

    public synchronized void stop() {
        check();
        if (state != STARTED) return;
        mediaTime = getMediaTime();
        state = PREFETCHED;
        clock = null;
        fire(PlayerListener.STOPPED, new Long(mediaTime));
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        if (state == UNREALIZED || state == CLOSED) throw new IllegalStateException();
        if (now < 0) now = 0;
        if (duration >= 0 && now > duration) now = duration;
        mediaTime = now;
        startedAt = System.currentTimeMillis();
        return now;
    }

    public void close() {
        if (state == CLOSED) return;
        synchronized (this) { clock = null; state = CLOSED; }
        fire(PlayerListener.CLOSED, null);
        listeners.removeAllElements();
    }

    public void setMute(boolean mute) { muted = mute; fire(PlayerListener.VOLUME_CHANGED, this); }
    public boolean isMuted() { return muted; }
    public int getLevel() { return level; }

    public int setLevel(int newLevel) {
        level = newLevel < 0 ? 0 : newLevel > 100 ? 100 : newLevel;
        fire(PlayerListener.VOLUME_CHANGED, this);
        return level;
    }

    /**
     * Returns null for every mode, while MMAPI gives a GUI object for USE_GUI_PRIMITIVE.
     */
    public Object initDisplayMode(int mode, Object arg) { return null; }
    public int getSourceWidth() { return width; }
    public int getSourceHeight() { return height; }
    /**
     * Size, location and visibility are ignored, as nothing is drawn.
     */
    public void setDisplaySize(int w, int h) { }
    public void setDisplayLocation(int x, int y) { }
    public void setVisible(boolean visible) { }

    /** A blank frame of the source size, encoded as PNG (the MMAPI default). */
    public byte[] getSnapshot(String imageType) throws MediaException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
    }
}
