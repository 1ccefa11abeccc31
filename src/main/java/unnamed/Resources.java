/* The second MIDlet's texts, display mode and colour palette. */
package unnamed;

/**
 * Maps a text id to its label, and holds the display mode and the colour palette.
 */
public final class Resources {
    public static int mode = 0;
    /**
     * Holds the array that BaseCanvas.palette held when this class was loaded, so an entry written
     * through either field shows in both.
     */
    public static int[] palette = BaseCanvas.palette;

    public static String text(int id) {
        switch (id) {
            case 0: return "Save";
            case 1: return "Back";
            case 49: return "Options";
            case 82: return "Message sent";
            case 83: return "Message could not be sent";
            case 103: return "Search";
            case 104: return "More";
            case 123: return "Message queued";
            // Ids without a case, such as 2, give an empty string rather than null.
            default: return "";
        }
    }
}
