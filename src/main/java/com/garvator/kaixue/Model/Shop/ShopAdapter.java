/*
 * Shows a list of ShopBean items as RecyclerView rows built from shop_item, with a name, a price
 * and an image that Picasso loads. Each row's holder looks up its three views once, and
 * onBindViewHolder fills them for whatever position is being shown. Taps on a row go to the item
 * listener and taps on the price go to the price listener, each with the row's layout position.
 * The list is kept as passed in, so any change to it shows only after the caller notifies the
 * adapter.
 */
package com.garvator.kaixue.Model.Shop;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvator.kaixue.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.MyViewHolder>
{
    /**
     * Both getItemCount and onBindViewHolder read this list, so it must not be null.
     */
    private List<ShopBean> shoplist;
    public ShopAdapter(List<ShopBean> shoplist){
        this.shoplist = shoplist;
    }

    @Override
    public ShopAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shop_item,parent,false);
        return new MyViewHolder(view);



    }

    @Override
    public void onBindViewHolder(final ShopAdapter.MyViewHolder holder, int position) {
        ShopBean bean = shoplist.get(position);
        holder.title.setText(bean.getName());
        holder.price.setText(String.valueOf(bean.getPrice()));
        // Picasso loads the image asynchronously and puts it into the holder's ImageView when it
        // arrives.
        Picasso.with(holder.image.getContext()). load(bean.getImageurl1()).into(holder.image);

        // The row click is wired only if a listener was set before this row was bound, so
        // setOnItemClickListener must be called before the rows appear.
        if(mOnItemClickListener != null){
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // getLayoutPosition is read at tap time, so the index matches the
                                // row's current place even after items move.
                                mOnItemClickListener.OnItemClick(holder.getLayoutPosition());
                            }
                        });
                    }
            // This listener is attached on every bind and reads the field only when tapped, so
            // setOnPriceClickListener must be called before any price can be tapped.
            holder.price.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPriceClickListener.OnItemClick(holder.getLayoutPosition());
                }
            });

    }

    @Override
    public int getItemCount() {
        return shoplist.size();
    }

    /**
     * Caches the title, price and image views of one inflated row, so binding skips the
     * findViewById lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;
        public TextView price;
        public ImageView image;

        MyViewHolder(View view){
            super(view);
            title = view.findViewById(R.id.title);
            price = view.findViewById(R.id.price);
            image = view.findViewById(R.id.item_image);
        }
    }
    private ShopAdapter.OnItemClickListener  mOnItemClickListener;
    private ShopAdapter.OnPriceClickListener onPriceClickListener;

    public void setOnItemClickListener(ShopAdapter.OnItemClickListener mOnItemClickListener)
    {
        this.mOnItemClickListener = mOnItemClickListener;
    }
    public void setOnPriceClickListener(ShopAdapter.OnPriceClickListener onPriceClickListener){
        this.onPriceClickListener = onPriceClickListener;
    }


    public interface OnItemClickListener
    {
        void OnItemClick(int position);
    }
    /**
     * It has the same method shape as OnItemClickListener but is a separate type, so the row and
     * price callbacks are set independently.
     */
    public interface OnPriceClickListener{
        void OnItemClick(int position);
    }
    public interface OnToCartClickListener{
        void OnItemClick(int position);
    }
}
