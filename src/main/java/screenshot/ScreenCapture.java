package screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

/**
 * Screenshots of an activity's window.
 */
public class ScreenCapture {

    /**
     * Copies the drawing cache of the window's root view. The caller enables the cache before
     * and disables it after; the copy stays valid once the cache is dropped.
     */
    public static Bitmap capture(Activity activity) {
        View rootView = activity.getWindow().getDecorView().getRootView();
        return Bitmap.createBitmap(rootView.getDrawingCache());
    }
}
