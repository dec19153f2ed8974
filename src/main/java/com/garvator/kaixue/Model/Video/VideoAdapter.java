/*
 * Shows VideoBean items as rows from video_item. Each row has a JZVideoPlayerStandard set up in
 * list mode with the item's video URL and title, a cover that Picasso loads into the player's
 * thumbnail view, and a share button. A tap on share passes the row's layout position to the
 * OnShareClickListener stored in the adapter.
 */
package com.garvator.kaixue.Model.Video;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.garvator.kaixue.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder>{

    private List<VideoBean> videoBean;

    public OnShareClickListener getOnShareClickListener() {
        return onShareClickListener;
    }

    public void setOnShareClickListener(OnShareClickListener onShareClickListener) {
        this.onShareClickListener = onShareClickListener;
    }

    /**
     * The click handler reads this field at tap time, so it must be set before any share button is
     * tapped.
     */
    OnShareClickListener onShareClickListener;


    public VideoAdapter(List<VideoBean> videoBean) {
        this.videoBean = videoBean;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView title;
        public TextView share;
        public JZVideoPlayerStandard videoView;

        public MyViewHolder(View view){
            super(view);
            title = view.findViewById(R.id.title);
            videoView = view.findViewById(R.id.videoView) ;
            share = view.findViewById(R.id.share);
        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.video_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder viewHolder, int i) {
        VideoBean bean = videoBean.get(i);
        // Hands the player the stream URL and title in the library's list-window screen mode, so
        // it plays inside the row rather than full screen.
        viewHolder.videoView.setUp(bean.getVideourl(),JZVideoPlayer.SCREEN_WINDOW_LIST,bean.getTitle());
        viewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition gives the row's current index at the moment of the tap, not
                // the index it was bound with.
                onShareClickListener.OnClick(viewHolder.getLayoutPosition());
            }
        });
        // Picasso scales the cover to exactly 1920 by 1080 before it goes into the player's
        // thumbImageView, which shows until playback starts.
        Picasso.with(viewHolder.videoView.getContext()).load(bean.getCover()).resize(1920,1080).into(viewHolder.videoView.thumbImageView);


    }

    @Override
    public int getItemCount() {
        return videoBean.size();
    }

    public interface OnShareClickListener{
        void OnClick(int position);
    }

}
