/*
 * Stand-in for expandable-layout's ExpandableRelativeLayout (com.github.aakira:expandable-layout),
 * which no registry this build reaches serves. Only what the app calls: a RelativeLayout that
 * opens to its content's height or closes to nothing, animated, and remembers which it is.
 */
package com.github.aakira.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ExpandableRelativeLayout extends RelativeLayout {

    private static final long DURATION_MS = 300;

    private boolean expanded = true;
    private ValueAnimator animator;

    public ExpandableRelativeLayout(Context context) {
        super(context);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Sets the state at once, without animation. */
    public void setExpanded(boolean expanded) {
        cancelAnimation();
        this.expanded = expanded;
        setHeight(expanded ? ViewGroup.LayoutParams.WRAP_CONTENT : 0);
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        expanded = true;
        View parent = (View) getParent();
        int width = getWidth() > 0 ? getWidth() : (parent != null ? parent.getWidth() : 0);
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        animateHeight(getHeight(), getMeasuredHeight(), true);
    }

    public void collapse() {
        expanded = false;
        animateHeight(getHeight(), 0, false);
    }

    private void animateHeight(int from, int to, final boolean wrapAtEnd) {
        cancelAnimation();
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (wrapAtEnd && expanded) {
                    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    private void setHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        params.height = height;
        setLayoutParams(params);
    }
}
