/*
 * Adapts a list of OrdersBean to orders_item rows. onCreateViewHolder inflates a row and
 * MyViewHolder caches its five TextViews, onBindViewHolder fills them from the bean at that
 * position and attaches a tap handler, and getItemCount reports the list size. Taps go to the
 * listener set through setOnItemClickListener, if one is set.
 */
package com.garvator.kaixue.Model.Orders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvator.kaixue.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Binds orders to orders_item rows: goods, count, total, state and date. A row tap reports its
 * layout position.
 */
public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.MyViewHolder> {
    /**
     * Index 0 is blank so that state values 1 to 4 index directly; for example state 3 shows
     * STATES[3]. A state outside 0 to 4 throws, and a null state fails on unboxing.
     */
    private static final String[] STATES = {"", "待付款", "待发货", "已发货", "已收货"};
    /**
     * The list passed in is kept by reference, so changes to it show after the adapter is
     * notified.
     */
    private List<OrdersBean> ordersList;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Taps are ignored until a listener is set, and a newer listener replaces the old one.
     */
    public interface OnItemClickListener {
        void OnClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView goods, count, total, state, date;

        MyViewHolder(View view) {
            super(view);
            goods = view.findViewById(R.id.goods);
            count = view.findViewById(R.id.count);
            total = view.findViewById(R.id.total);
            state = view.findViewById(R.id.state);
            date = view.findViewById(R.id.date);
        }
    }

    public OrdersAdapter(List<OrdersBean> list) {
        ordersList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.orders_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        OrdersBean bean = ordersList.get(position);
        holder.goods.setText(bean.getGoods());
        // Both lines concatenate the values directly, so a total of 10 prints as 10.0 and an unset
        // count prints as null.
        holder.count.setText("数量:" + bean.getCount());
        holder.total.setText("合计:￥" + bean.getTotal());
        holder.state.setText(STATES[bean.getState()]);
        // A new formatter is made for each bind. createTime must be non-null, or format throws.
        holder.date.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(bean.getCreateTime()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    // Reads the position when the click happens, not the one captured at bind
                    // time, so a row that moved since binding reports where it is now.
                    mOnItemClickListener.OnClick(holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return ordersList.size();
    }
}
