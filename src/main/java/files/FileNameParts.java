package files;

/**
 * Splits a file name or URL path into base name and extension. Both '/' and '\' count as
 * separators, and only a dot in the last segment starts an extension.
 */
public class FileNameParts {

    /**
     * "http://host/dir/app-1.2.apk" gives "app-1.2".
     */
    public static String getBaseName(String path) {
        String name = getName(path);
        int dot = name.lastIndexOf('.');
        return dot == -1 ? name : name.substring(0, dot);
    }

    /**
     * "http://host/dir/app-1.2.apk" gives "apk"; a name without a dot gives "".
     */
    public static String getExtension(String path) {
        String name = getName(path);
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot + 1);
    }

    private static String getName(String path) {
        int separator = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(separator + 1);
    }
}
