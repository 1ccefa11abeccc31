/*
 * Maps virtual file paths onto MIDP record stores. A shared index, kept in the "FatRms" store and
 * cached in the static entries vector, pairs each virtual path with the name of the record store
 * holding its data. Each operation strips the "/RMS:/" prefix from the current path, looks the
 * rest up through findRecordName, then opens, rewrites or deletes the matching store. Index
 * changes go through saveEntry or saveIndex, which rewrite the whole index and drop the cache, so
 * the next call reloads it with loadIndex. findRecordName also records the matched slot in
 * entryIndex, which the delete, renameTo and rename paths use right after the lookup.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import multime.MultiME;

public final class RmsFile implements FileConnection {

    // each entry is {record store name, virtual path}
    private static Vector entries = null;
	/**
	 * Full path including the "/RMS:/" prefix, for example "/RMS:/docs/a.txt"; setPath keeps
	 * parentPath in step with it.
	 */
	private String path;
    /**
     * Six characters, the length of "/RMS:/" with its leading slash, so substring(prefixLength)
     * turns "/RMS:/docs/a.txt" into the index key "docs/a.txt".
     */
    private final int prefixLength = "RMS:/".length() + 1;
	/**
	 * Index-key form of the folder holding path, ending in '/', for example "docs/"; it is empty
	 * until setPath is called, and listChildren and renameTo work from it.
	 */
	private String parentPath;
	/**
	 * Only markModified sets this and only isModified reads it; no storage operation touches it.
	 */
	private boolean changed;
    /**
     * Slot of the entry last matched by findRecordName, or -1; it only holds until entries is
     * changed or reloaded, so it must be used right after the lookup.
     */
    private int entryIndex = -1;

    static {
        MultiME.classLoaded("bc");
    }

	/**
	 * Empties and forgets the cached index, so the next constructor or lookup reloads it from the
	 * "FatRms" store.
	 */
	public static void clearCache() {
        if (entries != null) {
            entries.removeAllElements();
            entries = null;
        }
    }

	/**
	 * Loads the shared index only if no instance or lookup has cached it yet.
	 */
	public RmsFile() {
        changed = false;
        if (entries == null) entries = loadIndex();
        path = parentPath = "";
    }

	/**
	 * Precondition: the parent part of path must be at least six characters long, or substring
	 * throws; "/RMS:/docs/a.txt" gives parentPath "docs/".
	 */
	public final void setPath(String path) {
        this.path = path;
        parentPath = PathUtil.getParentPath(this.path).substring(prefixLength);
    }

	public final String getPath() {
        return path;
    }

	/**
	 * Reports the free space of the index store, not of a file's own store; returns -1 when the
	 * index store does not exist or cannot be opened.
	 */
	public final long getAvailableSize() {
        RecordStore r = null;
        long availableSize = -1;
        try {
            r = MultiME.openRecordStore("FatRms", false, "bc");
            availableSize = r.getSizeAvailable();
        } catch (RecordStoreException e) {
        } finally {
            if (r != null) {
                try {
                    r.closeRecordStore();
                } catch (Exception ignored) {
                }
            }
        }
        return availableSize;
    }

	/**
	 * Replaces the content with a zero-length content record, creating the store and its index
	 * entry if the path is new.
	 */
	public final boolean writeEmpty() {
        return writeBytes(new byte[0]);
    }

	/**
	 * A folder path is deleted as a folder prefix, meaning every entry whose key starts with the
	 * name; a file path goes through deleteStore. Any exception yields false.
	 */
	public final boolean deleteFile() {
        if (entries == null) entries = loadIndex();
        String name = path.substring(prefixLength);
        boolean success = false;
        try {
            if (isFolderPath()) {
                success = deleteFolder(name);
            } else {
                success = deleteStore(name);
            }
        } catch (Throwable ignored) {
        }
        return success;
    }

	/**
	 * Deletes the store found for name. If the lookup slot is still in range, it also removes that
	 * index entry and saves the index, which drops the cache. Returns false when the path has no
	 * entry or deletion throws.
	 */
	private boolean deleteStore(String name) {
        boolean removed = false;
        String rec = findRecordName(name);
        if (!rec.equals("-")) {
            try {
                MultiME.deleteRecordStore(rec, "bc");
                if (entryIndex != -1 && entryIndex < entries.size()) {
                    entries.removeElementAt(entryIndex);
                    saveIndex();
                }
                removed = true;
            } catch (Throwable ignored) {
            }
        }
        return removed;
    }

	/**
	 * Deletes the store of each entry whose key starts with name. The result reflects the last
	 * store tried, so a failure followed by a success still returns true.
	 */
	private boolean deleteFolder(String name) {
        String rec;
        boolean removed = false;
        for (int i = 0; i < entries.size(); i++) {
            Object[] obj = (Object[]) entries.elementAt(i);
            String path = (String) obj[1];
            if (path.startsWith(name)) {
                rec = findRecordName(path);
                if (!rec.equals("-")) {
                    try {
                        MultiME.deleteRecordStore(rec, "bc");
                        // entryIndex comes from the findRecordName call just above, which matches
                        // the last entry with this key.
                        if (entryIndex != -1 && entryIndex < entries.size()) {
                            entries.removeElementAt(entryIndex);
                            entries.trimToSize();
                            --i;
                        }
                        removed = true;
                    } catch (Throwable ignored) {
                        removed = false;
                    }
                }
            }
        }
        saveIndex();
        return removed;
    }

	/**
	 * Sums the stored sizes of the direct children of parentPath, skipping subfolder names that
	 * end in '/'. Each child is visited by calling setPath, so afterwards this object points at
	 * the first child listed. Returns -1 for a file or inaccessible path, or on any exception.
	 */
	public final long getFolderSize(boolean recursive) {
        long folderSize = 0;
        if (isAccessible() && isFolderPath()) {
            try {
                String[] children = listChildren();
                // Rebuilds a full prefix such as "/RMS:/docs/" so that setPath can strip it again
                // for each child.
                String parent = "/" + "RMS:/" + this.parentPath;
                for (int i = children.length - 1; i >= 0; --i) {
                    String child = children[i];
                    this.setPath(parent + child);
                    if (child.charAt(child.length() - 1) != '/') folderSize += this.getStoreSize();
                }
            } catch (Exception ignored) {
                folderSize = -1;
            }
        } else folderSize = -1;
        return folderSize;
    }

	/**
	 * True only when the path has an index entry and its store opens without being created.
	 */
	public final boolean isAccessible() {
        if (entries == null) entries = loadIndex();
        String recName = findRecordName(path.substring(prefixLength));
        if (recName.equals("-")) {
            return false;
        }
		RecordStore recordStore = null;
		boolean success = false;
        try {
			recordStore = MultiME.openRecordStore(recName, false, "bc");
            success = recordStore != null;
		} catch (RecordStoreException e) {
		} finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ignored) {
                }
            }
        }
        return success;
	}

    /**
     * Returns the space the whole record store occupies as reported by getSize, not the content
     * length held in its record; -1 when the path has no entry or opening fails.
     */
    public final long getStoreSize() {
        if (entries == null) entries = loadIndex();
        long size = -1;
        String recName = findRecordName(path.substring(prefixLength));
        if (recName.equals("-")) return size;
		RecordStore recordStore = null;
        try {
			recordStore = MultiME.openRecordStore(recName, false, "bc");
            size = recordStore.getSize();
		} catch (RecordStoreException e) {
		} finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ignored) {
                }
            }
        }
        return size;
	}

    /**
     * File paths take the single-entry branches in deleteFile and renameTo and make getFolderSize
     * return -1.
     */
    private boolean isFolderPath() {
        return !RootChecker.isFilePath(this.path);
    }

	public final boolean isHidden() {
        return false;
    }

	public final boolean canWrite() {
        return true;
    }

    /**
     * Modification time reported by the path's record store, or -1 when it has no entry or cannot
     * be opened.
     */
    public final long lastModified() {
        if (entries == null) entries = loadIndex();
        long lastModified = -1;
        String recName = findRecordName(path.substring(prefixLength));
        if (recName.equals("-")) return lastModified;
        RecordStore recordStore = null;
        try {
            recordStore = MultiME.openRecordStore(recName, false, "bc");
            lastModified = recordStore.getLastModified();
        } catch (RecordStoreException e) {
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ignored) {
                }
            }
        }
		return lastModified;
	}

	/**
	 * With parentPath "docs/", the key "docs/sub/x.txt" yields "sub/" and "docs/a.txt" yields
	 * "a.txt", and each name is listed once. An empty parentPath matches every entry, so every
	 * top-level name is listed.
	 */
	public final String[] listChildren() {
        if (entries == null) entries = loadIndex();
		int hitCount = 0;
		int count = entries.size();
		// The entry count bounds the number of distinct names, so hits cannot overflow; it is
		// trimmed to hitCount at the end.
		String[] hits = new String[count];
		for (int i = 0; i < count; ++i) {
            String child;
            String path = (String) ((Object[]) entries.elementAt(i))[1];
            String parent = PathUtil.getParentPath(path);
			if (parent.startsWith(parentPath)) {
                String remain = path.substring(parentPath.length());
                int position = remain.indexOf('/');
                child = (position == -1) ? remain : remain.substring(0, position + 1);
                // A folder's own entry, such as "docs/" under parentPath "docs/", leaves an empty
                // remainder and is skipped here.
                if (child.length() > 0) {
                    boolean duplicate = false;
                    if ((child != null) && (hits.length >= 1)) {
                        // Only the names already collected are scanned, newest first.
                        int j = hitCount - 1;
                        while (j >= 0) {
                            if ((hits[j] != null) && child.equals(hits[j])) {
                                duplicate = true;
                                break;
                            }
                            --j;
                        }
                    }
                    if (!duplicate) hits[hitCount++] = child;
                }
            }
		}
        String[] results = new String[hitCount];
		System.arraycopy(hits, 0, results, 0, hitCount);
		return results;
	}

	public final String[] getRoots() {
        String[] roots = new String[1];
		roots[0] = "RMS:/";
		return roots;
	}

	/**
	 * Creates the folder named by the parent part of path, so "/RMS:/docs/" and "/RMS:/docs/x"
	 * both make "docs/". A new folder gets a store named by the current time in milliseconds that
	 * holds one tag byte. If an entry already exists, the method returns true and changes nothing.
	 */
	public final boolean mkdir() {
        if (entries == null) entries = loadIndex();
		String recName;
		String parName = PathUtil.getParentPath(path).substring(prefixLength);
        recName = findRecordName(parName);
		boolean created = false;
		if (recName.equals("-")) {
            recName = String.valueOf(System.currentTimeMillis());
            Object[] obj = new Object[2];
            obj[0] = recName;
            obj[1] = parName;
            RecordStore recordStore = null;
            try {
                recordStore = MultiME.openRecordStore(recName, true, "bc");
                if (recordStore == null) return false;
                ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(outputBytes);
                // 70 marks a folder record
                output.writeByte(70);
                byte[] data = outputBytes.toByteArray();
                recordStore.addRecord(data, 0, data.length);
                created = true;
            } catch (Throwable ignored) {
            } finally {
                // The index entry is added only after the tag record was stored, so a failed
                // creation leaves the index unchanged.
                if (created) saveEntry(obj, -1);
                if (recordStore != null) {
                    try {
                        recordStore.closeRecordStore();
                    } catch (Exception ignored) {
                    }
                }
            }
        } else created = true;
		return created;
	}

	public final long getMaxSize() {
        return -1;
    }

	/**
	 * Reads the first record of the path's store, laid out as a tag byte, a 4-byte length and that
	 * many bytes. Returns null when the path has no entry, the store is empty or the tag differs.
	 */
	public final byte[] readContent() {
        if (entries == null) entries = loadIndex();
		byte[] bytes = null;
        String recName = findRecordName(path.substring(prefixLength));
        if (recName.equals("-")) return bytes;
		RecordStore recordStore = null;
        try {
            recordStore = MultiME.openRecordStore(recName, false, "bc");
            recordStore.getSizeAvailable();
            RecordEnumeration enums = recordStore.enumerateRecords(null, null, false);
            if (!enums.hasNextElement()) return bytes;
            byte[] data = enums.nextRecord();
            ByteArrayInputStream inputBytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(inputBytes);
            // 80 marks a record holding file content
            if (input.readUnsignedByte() != 80) {
                bytes = null;
                return bytes;
            }
            // A record written by write with len 3 is 8 bytes long, and this allocates the 3
            // content bytes.
            bytes = new byte[input.readInt()];
            input.read(bytes);
		} catch (Throwable t) {
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ignored) {
                }
            }
        }
		return bytes;
	}

	/**
	 * A null array throws here, because bytes.length is read before any lookup.
	 */
	public final boolean writeBytes(byte[] bytes) {
		return write(bytes, 0, bytes.length);
	}

	/**
	 * Overwrites the whole content. An existing store is deleted and recreated under the same
	 * name, so its index entry stays valid, while a new path gets a store named by the current
	 * time in milliseconds. The record is the tag byte, len as a 4-byte big-endian int, then the
	 * data, so len 3 gives an 8-byte record.
	 */
	public final boolean write(byte[] bytes, int off, int len) {
        if (entries == null) entries = loadIndex();
		String recName = null;
		String key = null;
		RecordStore recordStore = null;
		boolean notfound = false;
		boolean success = false;
		Object[] obj = null;
		key = path.substring(prefixLength);
        recName = findRecordName(key);
        if (recName.equals("-")) {
            notfound = true;
            recName = String.valueOf(System.currentTimeMillis());
            obj = new Object[2];
            obj[0] = recName;
            obj[1] = key;
        }
        try {
            if (!notfound) {
                // Deletion failures are ignored; the open with create set to true then reuses or
                // creates the store.
                MultiME.deleteRecordStore(recName, "bc");
            }
        } catch (Throwable ignored) {
        }
        try {
            recordStore = MultiME.openRecordStore(recName, true, "bc");
            if (recordStore == null) return false;
            ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(outputBytes);
            // 80 marks a record holding file content
            output.writeByte(80);
            output.writeInt(len);
            output.write(bytes, 0, len);
            output.flush();
            // bytes is reused to hold the encoded record.
            bytes = outputBytes.toByteArray();
            recordStore.addRecord(bytes, 0, bytes.length);
            success = true;
        } catch (Throwable ignored) {
        } finally {
            // A new path is indexed only once its content is stored; an existing path keeps its
            // entry.
            if (success && notfound) saveEntry(obj, -1);
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ignored) {
                }
            }
        }
        return success;
    }

	public final void setReadable(boolean readable) {
    }

	public final void setWritable(boolean writable) {
    }

	/**
	 * Removes slot index unless it is -1, appends obj, sorts the index with Navigator.sortRange
	 * and writes it out. index must come from a lookup on the current entries, and entries must be
	 * loaded, because saving drops the cache.
	 */
	private static void saveEntry(Object[] obj, int index) {
		if (index != -1) {
            entries.removeElementAt(index);
        }
		entries.addElement(obj);
		Navigator.sortRange(entries, 0, entries.size());
		saveIndex();
	}

    /**
     * Wraps the whole content in memory; any exception while doing so yields null.
     */
    public final InputStream openInputStream() {
        InputStream inputStream;
        try {
            inputStream = new ByteArrayInputStream(readContent());
        } catch (Exception ignored) {
            inputStream = null;
        }
		return inputStream;
	}

    public final OutputStream openOutputStream(long byteOffset) {
        OutputStream outputStream = null;
		return outputStream;
	}

    // Rewrites the index record store and drops the cached index
    private static void saveIndex() {
        if (entries == null) return;
		RecordStore recordStore = null;
        try {
			// The store is deleted first so the new index becomes its only record, which
			// getIndexSize reads as record 1.
			MultiME.deleteRecordStore("FatRms", "bc");
		} catch (Throwable ignored) {
		}
		try {
            recordStore = MultiME.openRecordStore("FatRms", true, "bc");
            if (recordStore == null) return;
			ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(outputBytes);
            // 70 marks the index record
			output.writeByte(70);
            // Index layout: the tag byte, the entry count as an int, then each store name and path
            // as UTF strings, with null fields written as empty strings.
            int size = entries.size();
            output.writeInt(size);
			for (int i = 0; i < size; ++i) {
                Object[] obj = (Object[]) entries.elementAt(i);
				output.writeUTF((obj[0] != null ? (String) obj[0] : ""));
                output.writeUTF((obj[1] != null ? (String) obj[1] : ""));
			}
			byte[] data = outputBytes.toByteArray();
			recordStore.addRecord(data, 0, data.length);
        } catch (Throwable t) {
        } finally {
            entries = null;
            if (recordStore != null) {
				try {
                    recordStore.closeRecordStore();
                } catch (Exception ignored) {
                }
            }
        }
    }

    // Reads the index; returns null if the index record has an unexpected tag
    private static Vector loadIndex() {
        RecordStore recordStore = null;
        // A missing store or a read error is swallowed, leaving result empty or holding the
        // entries read so far.
        Vector result = new Vector();
		try {
            recordStore = MultiME.openRecordStore("FatRms", false, "bc");
            recordStore.getSizeAvailable();
			RecordEnumeration enums;
            enums = recordStore.enumerateRecords(null, null, false);
            // An empty store gives an empty index.
            if (!enums.hasNextElement()) return result;
            byte[] data = enums.nextRecord();
            ByteArrayInputStream inputBytes = new ByteArrayInputStream(data);
            DataInputStream input = new DataInputStream(inputBytes);
			if (input.readUnsignedByte() != 70) return null;
            int nbEntry = input.readInt();
            for (int i = 0; i < nbEntry; ++i) {
                Object[] obj = new Object[2];
				obj[0] = input.readUTF();
                obj[1] = input.readUTF();
                result.addElement(obj);
			}
		} catch (Throwable t) {
        } finally {
            if (recordStore != null) {
				try {
                    recordStore.closeRecordStore();
                } catch (Exception ignored) {
                }
            }
        }
		return result;
	}

    // Returns the record store name for a virtual path, or "-" if none
    private String findRecordName(String key) {
        // entries can still be null after loading when the index tag was wrong; every lookup then
        // returns "-".
        if (entries == null) entries = loadIndex();
        entryIndex = -1;
        // Searching from the end means the last entry with an equal key wins.
        if (entries != null) for (int i = entries.size() - 1; i >= 0; --i) {
            Object[] obj;
            if ((obj = (Object[]) entries.elementAt(i))[1].equals(key)) {
                entryIndex = i;
                return (String) obj[0];
            }
        }
        return "-";
    }

	public final void markModified() {
        changed = true;
    }

	public final boolean isModified() {
        return changed;
    }

	public final boolean changePath(String newPath) {
		setPath(newPath);
		return true;
	}

	public final boolean exists() {
		return isAccessible();
	}

	public final void delete() {
        deleteFile();
    }

	public final void close() {
    }

	public final void truncate() {
        writeEmpty();
    }

	public final long getSize() {
        return getStoreSize();
    }

	public final long getFreeSpace() {
        return getAvailableSize();
    }

    /**
     * Returns the size in bytes of record 1 of the index store, which saveIndex writes as the
     * whole index, or -1 on failure. Opening with create set to true makes an empty store if none
     * exists, and the missing record then gives -1.
     */
    public final long getIndexSize() {
        int indexSize = -1;
        RecordStore recordStore = null;
        try {
            recordStore = MultiME.openRecordStore("FatRms", true, "bc");
            indexSize = recordStore.getRecordSize(1);
        } catch (Throwable ignored) {
        } finally {
            if (recordStore != null) {
                try {
                    recordStore.closeRecordStore();
                } catch (Exception ignored) {
                }
            }
        }
        return indexSize;
    }

    public final InputStream openDataStream() {
        return null;
    }

    /**
     * For a folder path, renames folder parentPath to name within its own parent and moves every
     * key under it. For a file path, renames the single entry for path to parentPath plus name.
     * Returns false only when that file's entry is missing.
     */
    public final boolean renameTo(String name) {
        if (entries == null) entries = loadIndex();
        boolean success;
        if (isFolderPath()) {
            if (entries == null) entries = loadIndex();
            Vector newTable = new Vector(0);
            // parentPath "docs/old/" with name "new/" gives "docs/new/"; for "old/" no earlier
            // slash is found and the result is just name.
            String newPath = new StringBuffer().append(((parentPath != null) && (parentPath.length() >= 1) ?
                    parentPath.substring(0, parentPath.lastIndexOf('/', parentPath.length() - 2) + 1) :
                            "")).append(name).toString();
            int oldPathLength = parentPath.length();
            for (int i = entries.size() - 1; i >= 0; --i) {
                Object[] obj = (Object[]) entries.elementAt(i);
                String path = (String) obj[1];
                // Looks up each key's store name; for duplicate keys this gives the store of the
                // last one.
                String recName = findRecordName(path);
                if (path.startsWith(this.parentPath)) {
                    // "docs/old/a.txt" becomes "docs/new/a.txt".
                    path = new StringBuffer().append(newPath).append(path.substring(oldPathLength)).toString();
                }
                Object[] objs = new Object[2];
                objs[0] = recName;
                objs[1] = path;
                newTable.addElement(objs);
            }
            Navigator.sortRange(newTable, 0, newTable.size());
            // The rebuilt table replaces the cache before saveIndex writes it and then drops it.
            entries = newTable;
            saveIndex();
        } else {
            String rec = findRecordName(path.substring(prefixLength));
            if (!rec.equals("-")) {
                Object[] objs = new Object[2];
                objs[0] = rec;
                objs[1] = new StringBuffer().append(parentPath).append(name).toString();
                // entryIndex is from the lookup just above, so the old entry is replaced rather
                // than duplicated.
                saveEntry(objs, entryIndex);
            } else {
                success = false;
                return success;
            }
        }
        success = true;
        return success;
    }

	public final boolean copyTo(String fromPath, String toPath) {
        return false;
	}

	/**
	 * Changes only the index key from fromPath to toPath; the record store and its data keep their
	 * name. Both paths lose their first six characters, so both must carry the "/RMS:/" prefix.
	 */
	public final boolean rename(String fromPath, String toPath) {
        String key = fromPath.substring(prefixLength);
        String newPath = toPath.substring(prefixLength);
        boolean success;
        if (entries == null) entries = loadIndex();
        String rec = findRecordName(key);
        if (!rec.equals("-")) {
            Object[] objs = new Object[2];
            objs[0] = rec;
            objs[1] = newPath;
            saveEntry(objs, entryIndex);
        } else {
            success = false;
            return success;
        }
        success = true;
        return success;
    }

    /**
     * Clears the shared index cache so that the next access reloads it.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("bc");
        entries = null;
    }

    public static void staticSuperCleaningRoutine() {
        entries = null;
    }

}
