/*
 * Stand-in for MultiME's service class, with only the members the hosted code calls. Record stores
 * are real MIDP stores, named "owner:name" so that each owner sees only its own.
 */
package multime;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import multime.misc.PublicKeys;

public final class MultiME {
    public static final PrintStream out = System.out;

    /** The host needs no notice of loaded classes; the ids are taken and ignored. */
    public static void classLoaded(String id) {
    }

    public static RecordStore openRecordStore(String name, boolean create, String owner) throws RecordStoreException {
        return RecordStore.openRecordStore(owner + ":" + name, create);
    }

    public static String[] listRecordStores(String owner) {
        String[] all = RecordStore.listRecordStores();
        Vector mine = new Vector();
        for (int i = 0; all != null && i < all.length; i++) {
            if (all[i].startsWith(owner + ":")) mine.addElement(all[i].substring(owner.length() + 1));
        }
        String[] names = new String[mine.size()];
        mine.copyInto(names);
        return names;
    }

    public static void deleteRecordStore(String name, String owner) throws RecordStoreException {
        RecordStore.deleteRecordStore(owner + ":" + name);
    }

    public static Image createImage(String path, String owner) throws IOException {
        return Image.createImage(path);
    }

    public static void globalKeyPressed(Canvas canvas, int keyCode) {
        ((PublicKeys) canvas).__keyPressed(keyCode);
    }

    public static void globalKeyReleased(Canvas canvas, int keyCode) {
        ((PublicKeys) canvas).__keyReleased(keyCode);
    }

    public static void globalKeyRepeated(Canvas canvas, int keyCode) {
        ((PublicKeys) canvas).__keyRepeated(keyCode);
    }

    /** The host has no commands of its own, so every MIDlet handles its commands itself. */
    public static boolean previewCommandAction(CommandListener listener, Command command, Displayable screen) {
        return false;
    }
}
