package com.melletro.muter.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.app.ui.AppNewRecyclerAdapter;
import com.melletro.muter.DragState;
import com.melletro.muter.abi.AppListStore;

/**
 * Drag callback for the fragment's list: a long press drags an app cell over the other app cells,
 * the grid's order follows and is kept on the device; near an edge the grid scrolls at a capped speed.
 */
class MainFragment$2 extends ItemTouchHelper.Callback {
    final /* synthetic */ MainFragment fragment;

    MainFragment$2(MainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dirs = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(viewHolder.getItemViewType() == 0 ? dirs : 0, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (target.getItemViewType() != 0) {
            return false;
        }
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        AppNewRecyclerAdapter adapter = MainFragment.getAppAdapter(fragment);
        adapter.getAppList().add(to, adapter.getAppList().remove(from));
        adapter.getItems().add(to, adapter.getItems().remove(from));
        adapter.notifyItemMoved(from, to);
        DragState.dragPosition = to;
        AppListStore.save(MainFragment.getHostContext(fragment), adapter.getAppList());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // no swipe directions are given, so nothing is swiped away
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
        return (int) Math.signum(viewSizeOutOfBounds) * Math.min(Math.abs(viewSizeOutOfBounds), 20);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        DragState.dragPosition = -1;
    }
}
