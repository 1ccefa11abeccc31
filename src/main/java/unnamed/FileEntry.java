/*
 * One row of the file browser. A name that ends in '/' is a directory (type 0) and is kept without
 * the slash; a file is type 1 for video, 2 for audio and 3 for any other extension.
 */
package unnamed;

public final class FileEntry {
    public String name;
    public String label;
    public int type;

    public FileEntry(String item, String parentPath, PlayerScreen screen) {
        if (item.endsWith("/")) {
            name = item.substring(0, item.length() - 1);
            type = 0;
        } else {
            name = item;
            FormatInfo format = screen.findFormat(screen.getExtension(item));
            type = format == null ? 3 : format.video ? 1 : 2;
        }
        label = name;
    }
}
