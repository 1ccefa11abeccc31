/*
 * Stand-in for the phone's media engine, in place of MicroEmulator's Manager (which gives no player
 * for a locator and no volume control). Every player is a FilePlayer over the real bytes.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class Manager {

    /** Opens the named file; a missing or unreadable file gives an IOException. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        FileConnection file = (FileConnection) Connector.open(locator, Connector.READ);
        try {
            if (!file.exists()) throw new IOException("No such file: " + locator);
            InputStream in = file.openInputStream();
            try {
                return createPlayer(in, locator.toLowerCase());
            } finally {
                in.close();
            }
        } finally {
            file.close();
        }
    }

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = stream.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        return new FilePlayer(bytes.toByteArray(), type);
    }
}
