/* Screen changes and the sort of the RMS index entries ({store name, path}) by path. */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

public final class Navigator {
    public static void show(Displayable screen) {
        App.show(screen);
    }

    /** Insertion sort of entries from (inclusive) to to (exclusive), by path. */
    public static void sortRange(Vector entries, int from, int to) {
        for (int i = from + 1; i < to; i++) {
            Object entry = entries.elementAt(i);
            String path = (String) ((Object[]) entry)[1];
            int j = i - 1;
            while (j >= from && ((String) ((Object[]) entries.elementAt(j))[1]).compareTo(path) > 0) {
                entries.setElementAt(entries.elementAt(j), j + 1);
                j--;
            }
            entries.setElementAt(entry, j + 1);
        }
    }
}
