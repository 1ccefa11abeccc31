/*
 * Holds frame images, an offsets array, a current frame index and a delay as public fields with no
 * logic; loading the class reports "y" to MultiME.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import multime.MultiME;

final class FrameData {
    public int frameIndex;
    public int frameDelay;
    public int[] frameOffsets;
    public Image[] frames;

    static {
        MultiME.classLoaded("y");
    }

    public FrameData() {
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("y");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
