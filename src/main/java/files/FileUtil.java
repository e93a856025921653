package files;

import java.io.File;
import java.io.IOException;

/**
 * File-system helpers.
 */
public class FileUtil {

    /**
     * Deletes the directory with everything below it. A directory that does not exist is not an
     * error; any entry that cannot be deleted is.
     */
    public static void deleteDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }
        File[] children = directory.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteDirectory(child);
                } else if (!child.delete()) {
                    throw new IOException("Unable to delete file: " + child);
                }
            }
        }
        if (!directory.delete()) {
            throw new IOException("Unable to delete directory: " + directory);
        }
    }
}
