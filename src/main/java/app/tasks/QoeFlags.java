/*
 * Holds one process-wide static switch, enabled, which starts as false.
 */
package app.tasks;

public class QoeFlags {
    public static boolean enabled = false;
}
