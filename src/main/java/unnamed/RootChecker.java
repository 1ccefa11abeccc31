/*
 * Tells RmsFile which branch a path takes: true for a path that names a file (no trailing '/'),
 * which goes through the single-entry branches, false for a folder path, which goes through the
 * folder-prefix branches.
 */
package unnamed;

public final class RootChecker {
    public static boolean isFilePath(String path) {
        return !path.endsWith("/");
    }
}
