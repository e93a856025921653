package net.dalverix;

/**
 * Access checker.
 *
 */
public abstract class AccessChecker {

    /**
     * Network access publish-and-subscribe interface.
     */
    public interface ReadyListener {
        /**
         * Called when network access is ready.
         */
        void onNetWorkReady();
    }

    /**
     * Created once when the class loads, so every caller of getInstance shares this one
     * DefaultAccessChecker.
     */
    private static final AccessChecker instance = new DefaultAccessChecker();

    /**
     * Get AccessChecker instance.
     *
     * @return checker instance.
     */
    public static AccessChecker getInstance() {
        // Never null, because the field is final and set at class load.
        return instance;
    }

    /**
     * add ReadyListener, notify if ready.
     *
     * @param readyListener ReadyListener
     */
    public abstract void addListener(ReadyListener readyListener);

    /**
     * Check network access is enabled.
     *
     * @return boolean, true if enabled.
     */
    public abstract boolean isAccessEnabled();
}
