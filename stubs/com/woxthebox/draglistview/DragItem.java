/*
 * Stand-in for draglistview's DragItem (com.woxthebox:draglistview), which no registry this build
 * reaches serves. Only what the app calls: the floating view shown under the finger while a row is
 * dragged, inflated from a row layout and filled by onBindDragView.
 */
package com.woxthebox.draglistview;

import android.content.Context;
import android.view.View;

public class DragItem {

    private final View mDragView;

    public DragItem(Context context, int layoutId) {
        mDragView = View.inflate(context, layoutId, null);
    }

    /**
     * Fills the floating drag view from the row that was pressed. Subclasses copy what they need.
     */
    public void onBindDragView(View clickedView, View dragView) {
    }

    View getDragItemView() {
        return mDragView;
    }
}
