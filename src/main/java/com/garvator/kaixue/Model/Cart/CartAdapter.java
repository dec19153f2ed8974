/*
 * Binds a list of CartBean entries to RecyclerView rows built from cart_item. Each row shows the
 * name, total, count, an optional type/model line and an image loaded by Picasso. The host
 * registers callbacks for row, pay, add and remove taps through the setters. Each callback
 * receives the holder's layout position at click time, so it should index into the same list the
 * adapter shows. The list is kept by reference, so the caller's changes to it appear once the
 * adapter is notified.
 */
package com.garvator.kaixue.Model.Cart;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvator.kaixue.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.MyViewHolder>{
    private List<CartBean> cartList;
    private OnItemClickListener mOnItemClickListener;
    private OnPayClickListener mOnPayClickListener;
    private OnAddClickListener mOnAddClickListener;
    private OnRemoveClickListener mOnRemoveClickListener;
    /**
     * Entry most recently bound. It is overwritten on each onBindViewHolder call, so it reflects
     * only the last row bound and not the row that was clicked.
     */
    private CartBean cart;

    public interface OnItemClickListener{
        void OnItemClick(int position);
    }
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }
    public interface OnPayClickListener{
        void OnClick(int position);
    }
    public void setOnPayClickListener(OnPayClickListener Onclick){
        this.mOnPayClickListener = Onclick;
    }
    public interface OnAddClickListener{
        void OnClick(int position);
    }
    public void setOnAddClickListener(OnAddClickListener Onclick){
        this.mOnAddClickListener = Onclick;
    }
    public interface OnRemoveClickListener{
        void OnClick(int position);
    }
    public void setOnRemoveClickListener(OnRemoveClickListener Onclick){
        this.mOnRemoveClickListener = Onclick;
    }
    /**
     * Looks up the row's subviews once per inflated view, so each bind only sets values.
     */
    public class MyViewHolder extends  RecyclerView.ViewHolder{
        public TextView item_name,item_total,item_count,item_typeandmodel;
        public ImageView item_image;
        public Button item_pay,item_add,item_remove;
        MyViewHolder(View view){
            super(view);
            item_name = view.findViewById(R.id.item_name);
            item_total = view.findViewById(R.id.item_total);
            item_count = view.findViewById(R.id.item_count);
            item_typeandmodel = view.findViewById(R.id.item_typeandmodel);
            item_image = view.findViewById(R.id.item_image);
            item_add = view.findViewById(R.id.item_add);
            item_remove = view.findViewById(R.id.item_remove);
            item_pay = view.findViewById(R.id.item_pay);
        }
    }
    public CartAdapter(List<CartBean> list){
        cartList = list;
    }

    @Override
    public CartAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing parent still
        // lets the layout's own params apply.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item,parent,false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final CartAdapter.MyViewHolder holder, int position) {
        cart = cartList.get(position);
        holder.item_name.setText(cart.getName());
        holder.item_total.setText("合计:￥"+cart.getTotal());
        holder.item_count.setText("数量:"+cart.getCount());
        // Type/model line. It is hidden when both names are empty; otherwise it is shown again
        // (the holder may have been hidden for an earlier entry) with whichever name is non-empty,
        // or both joined by one space. Both getters must return non-null strings, since isEmpty is
        // called on them.
        holder.item_typeandmodel.setVisibility(View.VISIBLE);
        if(cart.getTypeName().isEmpty()&&cart.getModelName().isEmpty()){
            holder.item_typeandmodel.setVisibility(View.GONE);
        }else if(cart.getTypeName().isEmpty()){
            holder.item_typeandmodel.setText(cart.getModelName());
        }else if(cart.getModelName().isEmpty()){
            holder.item_typeandmodel.setText(cart.getTypeName());
        }else{
            holder.item_typeandmodel.setText(cart.getTypeName()+" "+cart.getModelName());
        }
        // Picasso loads imageurl1 asynchronously into the row's image. A recycled holder gets a
        // new request for the same ImageView, which replaces the earlier one.
        Picasso.with(holder.item_image.getContext()).load(cart.getImageurl1()).into(holder.item_image);
        // Rows bound while no item listener is set get no row click handler. The handler reads the
        // field at click time, so replacing the listener later affects rows that are already
        // wired.
        if (mOnItemClickListener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is read at click time, so the index matches where the row
                    // currently sits after inserts or removals.
                    mOnItemClickListener.OnItemClick(holder.getLayoutPosition());
                }
            });
        }
        // The pay, add and remove handlers are attached on every bind and call their listener
        // without a check. All three setters therefore need to be called before these buttons can
        // be tapped.
        holder.item_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnPayClickListener.OnClick(holder.getLayoutPosition());
            }
        });
        holder.item_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnAddClickListener.OnClick(holder.getLayoutPosition());
            }
        });
        holder.item_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnRemoveClickListener.OnClick(holder.getLayoutPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the list's current size, so a list the caller has emptied yields
        // no rows.
        return cartList.size();
    }
}
