/* A playable file extension, its description and whether it is video. */
package unnamed;

public final class FormatInfo {
    public String extension;
    public String description;
    public boolean video;

    public FormatInfo(String extension, String description, boolean video) {
        this.extension = extension;
        this.description = description;
        this.video = video;
    }
}
