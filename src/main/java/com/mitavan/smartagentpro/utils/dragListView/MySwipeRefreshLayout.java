package com.mitavan.smartagentpro.utils.dragListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * SwipeRefreshLayout whose child is a DragListView. The list scrolls inside that child, so the
 * layout is told which view scrolls; a pull starts a refresh only when that view is at its top.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    private View scrollingView;

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingView(View scrollingView) {
        this.scrollingView = scrollingView;
    }

    @Override
    public boolean canChildScrollUp() {
        if (scrollingView != null) {
            return scrollingView.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }
}
