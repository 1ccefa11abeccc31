/* Stand-in for MultiME's hosted MIDlet base: the Launcher creates it and starts it through startApp. */
package multime;

public abstract class FakeMIDlet {
    Launcher host;

    public abstract void startApp();
    public abstract void pauseApp();
    public abstract void destroyApp(boolean unconditional);

    /** Ends this MIDlet: the host shows its own list again. */
    public final void notifyDestroyed() {
        if (host != null) host.ended(this);
    }
}
