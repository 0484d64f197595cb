package com.melletro.muter.abi.sdk10a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of T shown one row per item, each row inflated from one layout; subclasses bind the rows.
 * Header views, when added, come first (adapter positions 0, 1, ...) and are shown as they are.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int TYPE_HEADER = 100000;
    protected Context mContext;
    protected List<T> mDatas;
    private final int layoutId;
    private final List<View> headerViews = new ArrayList<>();

    public BaseRecyclerAdapter(Context context, int layoutId, List<T> datas) {
        this.mContext = context;
        this.layoutId = layoutId;
        this.mDatas = datas;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerViews.size() ? TYPE_HEADER + position : 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER) {
            return new BaseViewHolder(headerViews.get(viewType - TYPE_HEADER));
        }
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + (mDatas == null ? 0 : mDatas.size());
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void upDateData(List<T> datas) {
        mDatas = datas;
        notifyDataSetChanged();
    }

    public void addHeaderView(View header) {
        headerViews.add(header);
        notifyDataSetChanged();
    }

    /** The index in {@link #getDatas()} of the row that the holder shows; negative for a header or no row. */
    public int getAdapterPosition(BaseViewHolder holder) {
        int position = holder.getAdapterPosition();
        return position == RecyclerView.NO_POSITION ? -1 : position - headerViews.size();
    }
}
