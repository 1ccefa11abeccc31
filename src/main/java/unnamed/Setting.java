/* One key/value pair of the video player's settings, saved in record store "mlvideoudaje". */
package unnamed;

public final class Setting {
    public String key;
    public String value;

    public Setting(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
