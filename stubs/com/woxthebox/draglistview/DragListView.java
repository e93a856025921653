/*
 * Stand-in for draglistview's DragListView (com.woxthebox:draglistview), which no registry this
 * build reaches serves. Only what the app calls: a FrameLayout around a RecyclerView whose rows are
 * re-ordered by dragging (AndroidX ItemTouchHelper), with the custom DragItem floating under the
 * finger and the listener told when a drag starts and ends.
 */
package com.woxthebox.draglistview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class DragListView extends FrameLayout {

    public interface DragListListener {
        void onItemDragStarted(int position);

        void onItemDragEnded(int fromPosition, int toPosition);
    }

    public static abstract class DragListListenerAdapter implements DragListListener {
        @Override
        public void onItemDragStarted(int position) {
        }

        @Override
        public void onItemDragEnded(int fromPosition, int toPosition) {
        }
    }

    private final RecyclerView mRecyclerView;
    private final ItemTouchHelper mTouchHelper;
    private DragItemAdapter<?, ?> mAdapter;
    private DragListListener mDragListListener;
    private DragItem mDragItem;
    private boolean mCanDragHorizontally = true;
    private int mDragStartPosition = RecyclerView.NO_POSITION;
    private int mDragPosition = RecyclerView.NO_POSITION;

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTouchHelper = new ItemTouchHelper(new DragCallback());
        mTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        mRecyclerView.setLayoutManager(layout);
    }

    public void setAdapter(DragItemAdapter<?, ?> adapter, boolean hasFixedItemSize) {
        mAdapter = adapter;
        adapter.mDragListView = this;
        mRecyclerView.setHasFixedSize(hasFixedItemSize);
        mRecyclerView.setAdapter(adapter);
    }

    public void setCanDragHorizontally(boolean canDragHorizontally) {
        mCanDragHorizontally = canDragHorizontally;
    }

    public void setCustomDragItem(DragItem dragItem) {
        mDragItem = dragItem;
    }

    public void setDragListListener(DragListListener listener) {
        mDragListListener = listener;
    }

    boolean startDrag(RecyclerView.ViewHolder holder) {
        mTouchHelper.startDrag(holder);
        return true;
    }

    private void showDragItem(View clickedView) {
        if (mDragItem == null) {
            return;
        }
        View dragView = mDragItem.getDragItemView();
        if (dragView.getParent() != null) {
            ((ViewGroup) dragView.getParent()).removeView(dragView);
        }
        mDragItem.onBindDragView(clickedView, dragView);
        addView(dragView, new LayoutParams(clickedView.getWidth(), clickedView.getHeight()));
        dragView.setTranslationX(mRecyclerView.getLeft() + clickedView.getLeft());
        dragView.setTranslationY(mRecyclerView.getTop() + clickedView.getTop());
        clickedView.setAlpha(0f);
    }

    private void hideDragItem(View clickedView) {
        clickedView.setAlpha(1f);
        if (mDragItem != null && mDragItem.getDragItemView().getParent() == this) {
            removeView(mDragItem.getDragItemView());
        }
    }

    private class DragCallback extends ItemTouchHelper.Callback {

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            if (mCanDragHorizontally) {
                dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return mAdapter != null && mAdapter.isDragOnLongPress();
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            if (mAdapter == null || from == RecyclerView.NO_POSITION || to == RecyclerView.NO_POSITION) {
                return false;
            }
            mAdapter.moveItem(from, to);
            mDragPosition = to;
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
                mDragStartPosition = viewHolder.getAdapterPosition();
                mDragPosition = mDragStartPosition;
                showDragItem(viewHolder.itemView);
                if (mDragListListener != null) {
                    mDragListListener.onItemDragStarted(mDragStartPosition);
                }
            }
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            hideDragItem(viewHolder.itemView);
            if (mDragStartPosition != RecyclerView.NO_POSITION) {
                int from = mDragStartPosition;
                mDragStartPosition = RecyclerView.NO_POSITION;
                if (mDragListListener != null) {
                    mDragListListener.onItemDragEnded(from, mDragPosition);
                }
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            if (mDragItem != null && mDragItem.getDragItemView().getParent() == DragListView.this) {
                View dragView = mDragItem.getDragItemView();
                dragView.setTranslationX(recyclerView.getLeft() + viewHolder.itemView.getLeft() + dX);
                dragView.setTranslationY(recyclerView.getTop() + viewHolder.itemView.getTop() + dY);
            }
        }
    }
}
