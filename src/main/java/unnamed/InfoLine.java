/* A coloured line of the about/help screen. */
package unnamed;

public final class InfoLine {
    public String text;
    public int red, green, blue;

    public InfoLine(String text, int red, int green, int blue) {
        this.text = text;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
