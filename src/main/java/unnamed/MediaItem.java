/*
 * A playlist entry built from a path: the title is the file name without its extension, the detail
 * the format description, kind 1 video, 2 audio and 0 an unregistered extension.
 */
package unnamed;

public final class MediaItem {
    public String path;
    public String title;
    public String detail;
    public String extension;
    public int kind;

    public MediaItem(String path, PlayerScreen screen) {
        this.path = path;
        String name = path.substring(path.lastIndexOf('/') + 1);
        extension = screen.getExtension(name);
        title = screen.hasExtension(name) ? screen.stripExtension(name) : name;
        FormatInfo format = screen.findFormat(extension);
        detail = format != null ? format.description : screen.midlet.localize(53);
        kind = format == null ? 0 : format.video ? 1 : 2;
    }
}
