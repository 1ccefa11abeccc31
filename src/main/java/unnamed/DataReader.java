/*
 * Holds a DataInputStream, read buffers and parsed values such as title, author, dimensions,
 * flags, name, path and extension as public fields. Apart from the MultiME load hooks it has no
 * methods, so other code fills and reads all of its state.
 */
package unnamed;

import java.io.DataInputStream;

import multime.MultiME;

public final class DataReader {
    public DataInputStream input;
    /**
     * The separator character defaults to '-'.
     */
    public char separator = '-';
    public char currentChar;
    public byte[] buffer;
    public int bufferLength;
    /**
     * Each instance allocates a fixed 512-character scratch buffer.
     */
    public char[] charBuffer = new char[512];
    public int bufferPos;
    public short recordLength;
    public short recordCount;
    public String title;
    public String author;
    public int width;
    public int height;
    public int depth;
    public String description;
    public int flags;
    public String name;
    public String path;
    public String extension;
    public boolean readOnly;
    public boolean compressed;
    public short version;
    public boolean valid;

    static {
        MultiME.classLoaded("z");
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("z");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
