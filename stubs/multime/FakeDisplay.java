/* Stand-in for MultiME's per-MIDlet display: it shows screens on the Launcher's real Display. */
package multime;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class FakeDisplay {
    private final Display display;

    private FakeDisplay(Display display) {
        this.display = display;
    }

    public static FakeDisplay getDisplay(FakeMIDlet midlet) {
        return new FakeDisplay(Display.getDisplay(midlet.host != null ? midlet.host : Launcher.instance));
    }

    public void setCurrent(Displayable screen) {
        display.setCurrent(screen);
    }
}
