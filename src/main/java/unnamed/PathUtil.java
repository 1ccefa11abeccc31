/*
 * Combines a reusable in-memory byte buffer, opened with open and freed with release, with static
 * string helpers for paths and names. getParentPath and getFileName split a path at its last '/',
 * which RmsFile relies on to derive folder keys.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import multime.MultiME;

public final class PathUtil {

    // characters removed by sanitize()
    private static final String ILLEGAL_CHARONLY = "!\"#$%&'*+,-./:;<=>?@[\\]^`{|}~\u007f\u0402\u201a\u201e\u2020\u2021\u20ac\u2030\u2039\u2018\u2019\u201c\u2022?\u2122\u0459\u203a\u045a\u045c\u045b\u045f\u00a0\u00a4\u00a6\u00a7\u00a9\u00ab\u00ac\u00ae\u00b0\u00b1\u2116\u00bb";

    /**
     * Cleared by release; nothing here sets it otherwise.
     */
    public String text = "";
    private ByteArrayOutputStream buffer;

    static {
        MultiME.classLoaded("bd");
    }

    /**
     * Must run before write or writeByte, which use the buffer without a null check.
     */
    public final void open() {
        buffer = new ByteArrayOutputStream();
    }

    /**
     * Calls System.gc even when the buffer was never opened.
     */
    public final void release() {
        if (buffer != null) {
            try {
                buffer.close();
            } catch (IOException e) {
            }
            buffer = null;
            text = "";
        }
        System.gc();
    }
    
    /**
     * -1 signals that no buffer is open, which differs from an empty buffer at 0.
     */
    public final int size() {
        return buffer != null ? buffer.size() : -1;
    }

    public final byte[] toByteArray() {
        return buffer != null ? buffer.toByteArray() : null;
    }

    /**
     * Replaces the buffer content rather than appending to it.
     */
    public final void write(byte[] bs) throws IOException {
        buffer.reset();
        buffer.write(bs);
    }

    public final void writeByte(byte b) {
        buffer.write(b);
    }

	/**
	 * Drops every character listed in ILLEGAL_CHARONLY and turns spaces into underscores, skipping
	 * leading spaces and any space after an underscore; "my  file.txt" becomes "my_filetxt".
	 */
	public static String sanitize(String string) {
		if (string == null) {
			return "";
		}

		int stringLen = string.length();

		StringBuffer buffer = new StringBuffer(stringLen);

		for (int i = 0; i < stringLen; i++) {
			char character = string.charAt(i);
			boolean add = true;
			for (int j = 0; j < ILLEGAL_CHARONLY.length(); j++) {
				if (character == ILLEGAL_CHARONLY.charAt(j)) {
					add = false;
					break;
				}
			}
			if (add) {
				if (character == ' ') {
					if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) != '_') {
						buffer.append('_');
					}
				} else {
					buffer.append(character);
				}
			}
		}
		return new String(buffer);
	}

	/**
	 * A path without '/' is returned whole.
	 */
	public static String getFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Keeps the trailing slash, so "/RMS:/docs/a.txt" gives "/RMS:/docs/", and a path without '/'
	 * gives "".
	 */
	public static String getParentPath(String path) {
		return path.substring(0, path.lastIndexOf('/') + 1);
	}

	public static boolean endsWith(String string, char character) {
		if (string.length() > 0 && string.charAt(string.length() - 1) == character) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean startsWith(String string, char character) {
		if (string.length() > 0 && string.charAt(0) == character) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Cuts the string at its first '?'.
	 */
	public static String stripQuery(String url) {
		int query = url.indexOf('?');
		if (query != -1) {
			return url.substring(0, query);
		}
		return url;
	}

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bd");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
