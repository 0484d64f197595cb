package com.melletro.muter.abi.sdk;

import com.android.app.bean.AppItem;
import com.android.app.recycler.base.item.AdapterItem;
import com.android.app.ui.AppNewRecyclerAdapter;

/** The cells of one space (uid) in the main grid. */
public class GridPage {
    private final AppNewRecyclerAdapter adapter;
    private final int uid;

    public GridPage(AppNewRecyclerAdapter adapter, int uid) {
        this.adapter = adapter;
        this.uid = uid;
    }

    /** Whether the grid shows any app of the space. */
    public boolean isEmpty() {
        for (AdapterItem item : adapter.getItems()) {
            if (item instanceof AppItem && ((AppItem) item).getAppInfo().getUid() == uid) return false;
        }
        return true;
    }

    /** Redraws the space's cells. */
    public void refresh() {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            AdapterItem item = adapter.getItem(i);
            if (item instanceof AppItem && ((AppItem) item).getAppInfo().getUid() == uid) adapter.notifyItemChanged(i);
        }
    }
}
