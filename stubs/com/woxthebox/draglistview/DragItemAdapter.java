/*
 * Stand-in for draglistview's DragItemAdapter (com.woxthebox:draglistview), which no registry this
 * build reaches serves. Only what the app calls: a RecyclerView adapter over mItemList whose rows
 * start a drag from their handle view (or from a long press), and report taps and long presses.
 */
package com.woxthebox.draglistview;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class DragItemAdapter<T, VH extends DragItemAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected List<T> mItemList;
    private final boolean mDragOnLongPress;
    DragListView mDragListView;

    public DragItemAdapter(boolean dragOnLongPress) {
        mDragOnLongPress = dragOnLongPress;
    }

    public void setItemList(List<T> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    boolean isDragOnLongPress() {
        return mDragOnLongPress;
    }

    /** Moves one item, as a drag over another row does. */
    void moveItem(int fromPosition, int toPosition) {
        if (mItemList != null && fromPosition >= 0 && toPosition >= 0
                && fromPosition < mItemList.size() && toPosition < mItemList.size()) {
            mItemList.add(toPosition, mItemList.remove(fromPosition));
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.mAdapter = this;
    }

    public static abstract class ViewHolder extends RecyclerView.ViewHolder {

        DragItemAdapter<?, ?> mAdapter;

        public ViewHolder(final View itemView, int handleResId) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClicked(v);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onItemLongClicked(v);
                }
            });
            View grabView = itemView.findViewById(handleResId);
            if (grabView != null) {
                grabView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mAdapter != null
                                && !mAdapter.isDragOnLongPress() && mAdapter.mDragListView != null) {
                            return mAdapter.mDragListView.startDrag(ViewHolder.this);
                        }
                        return false;
                    }
                });
            }
        }

        public void onItemClicked(View view) {
        }

        public boolean onItemLongClicked(View view) {
            return false;
        }
    }
}
