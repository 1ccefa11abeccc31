/* Stand-in for MultiME's key interface: the host hands each key event to these methods. */
package multime.misc;

public interface PublicKeys {
    void __keyPressed(int keyCode);
    void __keyReleased(int keyCode);
    void __keyRepeated(int keyCode);
}
