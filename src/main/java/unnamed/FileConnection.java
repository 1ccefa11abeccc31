/* The file operations the second MIDlet's screens use on a store such as RmsFile. */
package unnamed;

import java.io.InputStream;

public interface FileConnection {
    void setPath(String path);
    String getPath();
    InputStream openInputStream();
    String[] listChildren();
    boolean mkdir();
    boolean writeBytes(byte[] bytes);
    byte[] readContent();
    boolean rename(String fromPath, String toPath);
    boolean renameTo(String name);
    boolean deleteFile();
}
