/* Stand-in for the MMAPI VideoControl that MicroEmulator lacks; only the members the player code calls. */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);
    int getSourceWidth();
    int getSourceHeight();
    void setDisplaySize(int width, int height) throws MediaException;
    void setDisplayLocation(int x, int y);
    void setVisible(boolean visible);
    byte[] getSnapshot(String imageType) throws MediaException;
}
