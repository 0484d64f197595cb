package com.melletro.muter.abi;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melletro.muter.R;
import com.melletro.muter.abi.sdk10a.BaseRecyclerAdapter;
import com.melletro.muter.abi.sdk10a.BaseViewHolder;

import java.util.List;

/**
 * The purchase screen's orders: name, price (its own text, else the price), the old price struck through,
 * and for a multiple order its quantity with - and +. The selected order is highlighted.
 */
public class OrderAdapter extends BaseRecyclerAdapter<OrderItemBean> {
    private OnOrderClickListener listener;
    private boolean singleRow;
    private int displayMode;

    public interface OnOrderClickListener {
        void onItemClick(View view, int position);

        void onDecrease(View view, int position);

        void onIncrease(View view, int position);
    }

    public OrderAdapter(Context context, int layoutId, List<OrderItemBean> datas) {
        super(context, layoutId, datas);
    }

    public void setOnOrderClickListener(OnOrderClickListener listener) {
        this.listener = listener;
    }

    /** In one scrolling row the orders have a fixed width; in the grid they fill their cell. */
    public void setSingleRow(boolean singleRow) {
        this.singleRow = singleRow;
        notifyDataSetChanged();
    }

    /** 0: the old price shows struck through beside the price; other modes leave it out. */
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        OrderItemBean item = mDatas.get(position);
        holder.itemView.getLayoutParams().width = singleRow ? DisplayUtil.dpToPx(mContext, 120)
                : ViewGroup.LayoutParams.MATCH_PARENT;
        holder.itemView.setBackgroundResource(item.isSelected() ? R.color.pay_selected : R.color.color_ffffff);
        ((TextView) holder.getView(R.id.tv_order_name)).setText(item.getName());
        ((TextView) holder.getView(R.id.tv_order_price)).setText(!TextUtils.isEmpty(item.getPriceText())
                ? item.getPriceText() : mContext.getString(R.string.monetary_unit_yuan) + item.getPrice());
        TextView oldPrice = (TextView) holder.getView(R.id.tv_order_old_price);
        oldPrice.setVisibility(displayMode == 0 && !TextUtils.isEmpty(item.getOldPrice()) ? View.VISIBLE : View.GONE);
        oldPrice.setText(mContext.getString(R.string.monetary_unit_yuan) + item.getOldPrice());
        oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.getView(R.id.ll_order_count).setVisibility(item.isMultiple() ? View.VISIBLE : View.GONE);
        ((TextView) holder.getView(R.id.tv_order_count)).setText(String.valueOf(item.getCount()));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
        });
        holder.getView(R.id.tv_order_decrease).setOnClickListener(v -> {
            if (listener != null) listener.onDecrease(v, holder.getAdapterPosition());
        });
        holder.getView(R.id.tv_order_increase).setOnClickListener(v -> {
            if (listener != null) listener.onIncrease(v, holder.getAdapterPosition());
        });
    }
}
