/* A root is a path with a single component, such as "/RMS:/". */
package unnamed;

public final class RootChecker {
    public static boolean isRoot(String path) {
        return path.indexOf('/', 1) >= path.length() - 1;
    }
}
