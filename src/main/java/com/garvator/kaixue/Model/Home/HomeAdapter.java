/*
 * Shows HomeBean entries as home_item rows with a title, content cut to at most 30 characters, and
 * an image loaded by Picasso. Row taps and taps on the share view go to two callbacks, which
 * receive the holder's current layout position. Both listeners must be set before rows can be
 * tapped, because the handlers call them without a null check.
 */
package com.garvator.kaixue.Model.Home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvator.kaixue.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.MyViewHolder> {
    private List<HomeBean> homeList;
    private OnItemClickListener mOnItemClickListener;
    private OnShareClickListener mOnShareClickListener;
    public interface OnItemClickListener{
        void OnClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener Onclick){
        this.mOnItemClickListener = Onclick;
    }

    public interface OnShareClickListener{
        void OnClick(int position);
    }

    public void setOnShareClickListener(OnShareClickListener Onclick){
        this.mOnShareClickListener = Onclick;
    }

    /**
     * Keeps the row's title, content, image and share views so that binding only sets values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView title,content,share;
        public ImageView image;
        public MyViewHolder(View view){
            super(view);
            title = view.findViewById(R.id.title);
            content = view.findViewById(R.id.bottonSheetContent);
            image = view.findViewById(R.id.imageView);
            share = view.findViewById(R.id.share);
        }
    }

    public HomeAdapter(List<HomeBean> list){
        homeList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        HomeBean homeBean = homeList.get(position);
        holder.title.setText(homeBean.getTitle());
        // Example: content of 45 chars shows only chars 0 to 29, while content of 30 or fewer
        // chars shows in full. The length is counted in UTF-16 chars, and getContent must not
        // return null.
        if(homeBean.getContent().length()>30){
            holder.content.setText(homeBean.getContent().substring(0,30));
        }else{
            holder.content.setText(homeBean.getContent());
        }
        Picasso.with(holder.image.getContext()).load(homeBean.getImgurl()).into(holder.image);
        // Both handlers are attached again on every bind, replacing those from the entry the
        // recycled holder showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is taken at click time, not at bind time, so it stays correct after
                // the list shifts.
                mOnItemClickListener.OnClick(holder.getLayoutPosition());
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnShareClickListener.OnClick(holder.getLayoutPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return homeList.size();
    }

}
