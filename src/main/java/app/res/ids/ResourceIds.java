/*
 * Holds one compile-time int constant, resourceId, for use elsewhere.
 */
package app.res.ids;

public final class ResourceIds {
   public static final int resourceId = 2131886146;
}
