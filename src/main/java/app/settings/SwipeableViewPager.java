/*
 * A ViewPager whose touch paging can be switched off through one static flag shared by every
 * instance. When the flag is false, both touch hooks return false without calling into the
 * ViewPager logic.
 */
package app.settings;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * Allows you to turn on/off the ability to swipe through fragments.
 */
public class SwipeableViewPager extends ViewPager {


    /**
     * Static, so setSwipeable affects all pagers at once, including ones already on screen.
     */
    private static boolean swipeEnabled = true;

    public static boolean isSwipeable() {
        return swipeEnabled;
    }

    public static void setSwipeable(boolean swipeEnabled) {
        SwipeableViewPager.swipeEnabled = swipeEnabled;
    }



    public SwipeableViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        isSwipeable();
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        isSwipeable();
        return swipeEnabled && super.onTouchEvent(event);
    }


}
