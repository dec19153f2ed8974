/*
 * Lists the videos for the current user's school and lets each be shared. onCreateView maps the
 * school name to a numeric id, builds the request URL, sets up the views and starts mVideoAsync;
 * pull-to-refresh reruns it with the same URL. The task empties the shared videolist, fetches JSON
 * on a worker thread, rebuilds the list as VideoBeans with derived cover URLs and installs a fresh
 * adapter with a share handler. Playback pauses when rows attach or the main ViewPager scrolls,
 * and all videos are released in onPause.
 */
package com.garvator.kaixue.View;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cn.bmob.v3.BmobUser;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.garvator.kaixue.Control.MainActivity;
import com.garvator.kaixue.Model.LoginOrRegister.User;
import com.garvator.kaixue.Model.ShareIntent.ShareIntent;
import com.garvator.kaixue.Model.Video.VideoAdapter;
import com.garvator.kaixue.Model.Video.VideoBean;
import com.garvator.kaixue.R;
import com.garvator.kaixue.Utils.GetJson;
import com.garvator.kaixue.Utils.Path;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//使用了 JZmedia实现的视频功能
public class Video extends Fragment {
    VideoAdapter videoAdapter;
    /**
     * Shared by the adapter, the listeners and the task; only changed on the main thread, in
     * onPreExecute and onPostExecute.
     */
    List<VideoBean> videolist = new ArrayList<>();
    String TAG="Video";
    RecyclerView recyclerView;
    /**
     * Built once per view creation; refresh reuses it, so a changed school only counts after the
     * view is recreated.
     */
    String videosUrl=null;
    JZVideoPlayer jzVideoPlayer;
    JZVideoPlayerStandard jzVideoPlayerStandard;
    SwipeRefreshLayout swipeRefreshLayout;
    Context context;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the clearSavedProgress calls in the attach listener.
        context=getActivity();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View  view= inflater.inflate(R.layout.fragment_video,container,false);
        // For example, "大连交通大学" gives 2 and the URL Path.ip + "videos/schoolid/2"; a null or
        // unlisted school gives 0.
        Integer id=GetSchoolId();
        videosUrl=Path.ip+"videos/schoolid/"+id;

        initView(view);
        // initView must run first: onPreExecute uses videoAdapter, and onPostExecute uses
        // swipeRefreshLayout and recyclerView.
        new mVideoAsync().execute(videosUrl);
        return view;
    }
   public void initView(View view) {
        // Starts over the same empty list; it is replaced by a new adapter after each successful
        // fetch.
        videoAdapter=new VideoAdapter(videolist);
       swipeRefreshLayout=view.findViewById(R.id.swipelayout);
       swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
           @Override
           public void onRefresh() {
               new mVideoAsync().execute(videosUrl);

           }
       });
        recyclerView=view.findViewById(R.id.recyclerview);
        LinearLayoutManager mlm=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mlm);

       // While the list has items, every newly attached row pauses the current playback and clears
       // saved progress, so scrolling does not leave videos running.
       recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
           @Override
           public void onChildViewAttachedToWindow(View view) {
               if (videolist.size()>0){
                   JZVideoPlayerStandard.goOnPlayOnPause();
                   JZVideoPlayer.clearSavedProgress(context,null);
               }
           }

           @Override
           public void onChildViewDetachedFromWindow(View view) {
               if (videolist.size()>0){
               JZVideoPlayer.clearSavedProgress(context,null);}
           }
       });
        recyclerView.setAdapter(videoAdapter);

       // Looked up through the activity's static instance; each initView call adds one more page
       // listener to the same pager.
       ViewPager viewPager=MainActivity.sInstance.findViewById(R.id.viewpager);
       viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
           @Override
           public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
               // Any scroll between pages pauses the playing video.
               if (videolist.size()>0){
               JZVideoPlayerStandard.goOnPlayOnPause();
           }}

           @Override
           public void onPageSelected(int position) {

           }

           @Override
           public void onPageScrollStateChanged(int state) {

           }
       });
    }
    /**
     * Maps five known school names to ids 1 to 5 and everything else to 0.
     */
    private int GetSchoolId(){
       final User user= BmobUser.getCurrentUser(User.class);
       if (user.getSchool()!=null) {
           switch (user.getSchool()) {
               case "大连科技学院":
                   return 1;
               case "大连交通大学":
                   return 2;
               case "大连财经学院":
                   return 3;
               case "辽宁对外经贸学院":
                   return 4;
               case "大连航运职业技术学院":
                   return 5;
           }
       }


        return 0;
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG,"onPause");
        // Frees all players when the fragment leaves the foreground.
        JZVideoPlayerStandard.releaseAllVideos();

    }

    /**
     * doInBackground runs on a worker thread, while onPreExecute and onPostExecute run on the main
     * thread, where the list and views may be touched.
     */
    class mVideoAsync extends AsyncTask<String,Void,String>{

        @Override
        protected String doInBackground(String... params) {
            String res=null;
            GetJson mGetJson=new GetJson();
         try{
             // An IOException leaves res null, which onPostExecute treats as a failed fetch and
             // leaves the list empty.
             res=mGetJson.Get(params[0],"GET",null);


            } catch (IOException e) {
             e.printStackTrace();
            }

            return res;
        }

        @Override
        protected void onPreExecute() {
            // The list stays empty on screen until the response is parsed.
            videolist.clear();
            videoAdapter.notifyDataSetChanged();

        }

        @Override
        protected void onPostExecute(String jsonArrayString) {
            // The refresh spinner stops whether or not the fetch succeeded.
            swipeRefreshLayout.setRefreshing(false);
            if (jsonArrayString!=null){
                // Emptied again, since another fetch may have filled the list in the meantime.
                videolist.clear();
                try{
                    JSONArray jsonArray=new JSONArray(jsonArrayString);
                    // A malformed entry throws out of the loop, so entries parsed before it stay
                    // in the list and later ones are dropped.
                    for (int i=0;i<jsonArray.length();i++){
                        JSONObject jsonObject=jsonArray.getJSONObject(i);
                        Integer id=jsonObject.getInt("id");
                        String title=jsonObject.getString("title");
                        String content=jsonObject.getString("content");
                        String videoUrl=jsonObject.getString("videourl");
                        // The cover is the video URL with a fixed query appended, for example
                        // "v.mp4" becomes "v.mp4?vframe/jpg/offset/7/w/1280/h/720".
                        String cover=videoUrl+"?vframe/jpg/offset/7/w/1280/h/720";
                        VideoBean videoBean=new VideoBean();
                        videoBean.setId(id);
                        videoBean.setTitle(title);
                        videoBean.setContent(content);
                        videoBean.setVideourl(videoUrl);
                        videoBean.setCover(cover);
                        videolist.add(videoBean);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A new adapter is installed on each fetch, so the share listener below must be
                // set again every time.
                videoAdapter=new VideoAdapter(videolist);
                videoAdapter.notifyDataSetChanged();
                recyclerView.setAdapter(videoAdapter);

                videoAdapter.setOnShareClickListener(new VideoAdapter.OnShareClickListener() {
                    @Override
                    public void OnClick(int whichClick) {
                        // whichClick is used as an index into videolist, so it must match the
                        // row's position in the list shown.
                        if (videolist.size()>0){

                        VideoBean videoBean=videolist.get(whichClick);
                        ShareIntent mShareIntent=new ShareIntent();
                        mShareIntent.share(getContext(),videoBean.getTitle(),videoBean.getContent(),videoBean.getVideourl());}
                    }
                });


            }
        }
    }
}
