/*
 * JSR-75 file access for the player. Paths have no "file:///" prefix and no trailing slash, for
 * example "root1/video"; listing a directory gives its entries, directories ending in '/'.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public final class FileStore {

    public static String[] listRoots() {
        return toArray(FileSystemRegistry.listRoots());
    }

    public static String[] listFiles(String path, boolean includeHidden) throws IOException {
        // Paths are kept without a trailing slash, so one is added here to address the directory;
        // hidden entries are listed only when includeHidden is set.
        FileConnection dir = (FileConnection) Connector.open("file:///" + path + "/", Connector.READ);
        try {
            return toArray(dir.list("*", includeHidden));
        } finally {
            // The connection is closed in finally, so it is released even when list throws.
            dir.close();
        }
    }

    public static void writeFile(String path, byte[] data) throws IOException {
        // The connection is opened READ_WRITE because the file may have to be created as well as
        // written.
        FileConnection file = (FileConnection) Connector.open("file:///" + path, Connector.READ_WRITE);
        try {
            if (!file.exists()) file.create();
            // Truncating to zero first makes sure an older, longer file leaves no bytes after the
            // new data.
            file.truncate(0);
            OutputStream out = file.openOutputStream();
            out.write(data);
            out.close();
        } finally {
            // Closing in finally releases the connection even when create, truncate or write
            // throws.
            file.close();
        }
    }

    /**
     * Copies the enumeration into a String[]; every element must be a String, or copyInto throws
     * ArrayStoreException.
     */
    private static String[] toArray(Enumeration items) {
        Vector all = new Vector();
        while (items.hasMoreElements()) all.addElement(items.nextElement());
        String[] result = new String[all.size()];
        all.copyInto(result);
        return result;
    }
}
