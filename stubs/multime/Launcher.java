/*
 * Stand-in for the MultiME host program: the one real MIDlet that MicroEmulator starts. It lists the
 * hosted MIDlets and starts the chosen one; when that MIDlet calls notifyDestroyed, its list shows again.
 */
package multime;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public final class Launcher extends MIDlet implements CommandListener {
    public static final String[] MIDLETS = {"VideoPlayer.MainCl", "unnamed.App"};
    public static Launcher instance;
    public final List list = new List("MultiME", List.IMPLICIT, MIDLETS, null);
    private final Command exitCommand = new Command("Exit", Command.EXIT, 1);
    public FakeMIDlet running;

    public Launcher() {
        instance = this;
        list.addCommand(exitCommand);
        list.setCommandListener(this);
    }

    protected void startApp() {
        if (running == null) Display.getDisplay(this).setCurrent(list);
    }

    protected void pauseApp() {
        if (running != null) running.pauseApp();
    }

    protected void destroyApp(boolean unconditional) {
        if (running != null) running.destroyApp(unconditional);
    }

    /** Creates the named hosted MIDlet and starts it. */
    public FakeMIDlet start(String className) throws Exception {
        FakeMIDlet midlet = (FakeMIDlet) Class.forName(className).newInstance();
        midlet.host = this;
        running = midlet;
        midlet.startApp();
        return midlet;
    }

    void ended(FakeMIDlet midlet) {
        if (running == midlet) running = null;
        Display.getDisplay(this).setCurrent(list);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand) {
            notifyDestroyed();
            return;
        }
        try {
            start(MIDLETS[list.getSelectedIndex()]);
        } catch (Exception e) {
            MultiME.out.println(e);
        }
    }
}
