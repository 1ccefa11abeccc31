/* The second MIDlet, hosted by MultiME like the video player: its main screen over the RMS file store. */
package unnamed;

import javax.microedition.lcdui.Displayable;

import multime.FakeDisplay;
import multime.FakeMIDlet;

public final class App extends FakeMIDlet {
    /** Holds the bytes of the image being opened until the viewer has decoded them. */
    public static final class Cache {
        public byte[] data;
    }

    public static App instance;
    public static FakeDisplay display;
    public static FileConnection fileRoot;
    public static MainScreen mainScreen;
    public static final Cache imageCache = new Cache();

    public void startApp() {
        instance = this;
        display = FakeDisplay.getDisplay(this);
        fileRoot = new RmsFile();
        mainScreen = new MainScreen();
        show(mainScreen);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public static void show(Displayable screen) {
        display.setCurrent(screen);
    }
}
