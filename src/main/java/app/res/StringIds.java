package app.res;

/**
 * Holds a string resource id.
 */
public final class StringIds {
    /**
     * Fixed resource id, kept as a compile-time int constant.
     */
    public static final int stringId = 2131952913;
}
