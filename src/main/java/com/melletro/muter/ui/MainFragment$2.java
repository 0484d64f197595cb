package com.melletro.muter.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag callback for the fragment's list. All touch-helper decisions, including long-press dragging
 * and edge scroll speed, run in native code.
 */
class MainFragment$2 extends ItemTouchHelper.Callback {
    final /* synthetic */ MainFragment fragment;

    MainFragment$2(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public native int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

    @Override
    public native boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);

    @Override
    public native void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

    @Override
    public native boolean isLongPressDragEnabled();

    @Override
    public native int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll);
}
