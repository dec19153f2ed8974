/*
 * Shows the home feed of posts for the signed-in user's school: a banner of posts flagged hot, and
 * a two-column grid of the rest, each opening in Home_WebView. onCreateView builds the request URL
 * from a numeric school id, sets up the views and starts mPostsAsync, which pull-to-refresh starts
 * again. mPostsAsync fetches a JSON array and splits it by the hot flag into homeList and three
 * parallel banner lists. It then builds a new grid adapter and hands the banner its data. The
 * banner's auto-play starts in onResume and stops in onPause.
 */
package com.garvator.kaixue.View;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bmob.v3.BmobUser;

import com.garvator.kaixue.Model.Home.HomeAdapter;
import com.garvator.kaixue.Model.Home.HomeBean;
import com.garvator.kaixue.Model.LoginOrRegister.User;
import com.garvator.kaixue.Model.ShareIntent.ShareIntent;
import com.garvator.kaixue.R;
import com.garvator.kaixue.Utils.GetJson;
import com.garvator.kaixue.Utils.Path;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home extends Fragment {

    private HomeAdapter homeAdapter;
    private BGABanner bgaBanner;
    private RecyclerView recyclerView, recyclerview2;
    private String TAG = "Home";
    /**
     * Holds the posts not flagged hot, for the grid; the click and share listeners index into it
     * by grid position.
     */
    private List<HomeBean> homeList = new ArrayList<>();
    /**
     * The three hot lists are parallel: index i in each belongs to the same hot post.
     */
    private ArrayList<String> hotPostsImageList = new ArrayList<>();
    private ArrayList<String> hotPostsUrlList = new ArrayList<>();
    private ArrayList<String> hotPostsTitleList = new ArrayList<>();
    /**
     * Set once in onCreateView and reused by every refresh.
     */
    String postsUrl = null;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View rootview = inflater.inflate(R.layout.fragment_home, container, false);

        // This is 0 when there is no user or the school is not one of the known names, and the
        // request then asks for school 0.
        int schoolid = GetSchoolId();

        postsUrl = Path.ip + "posts/schoolid/" + schoolid;
        Log.d(TAG, "onCreateView:" + postsUrl);
        initViews(rootview);

        new mPostsAsync().execute(postsUrl);
        com.tencent.mm.opensdk.utils.Log.d("FragmentLife", "onCreateView");
        return rootview;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.tencent.mm.opensdk.utils.Log.d("FragmentLife", "onCreate");
    }

    private void initViews(View view) {
        swipeRefreshLayout = view.findViewById(R.id.swipelayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new mPostsAsync().execute(postsUrl);
            }
        });
        recyclerView = view.findViewById(R.id.recyclerview);

        // Lays the posts out two per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);

        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();
        bgaBanner = view.findViewById(R.id.banner);

        bgaBanner.setAdapter(new BGABanner.Adapter() {
            @Override
            public void fillBannerItem(BGABanner banner, View view, @Nullable Object model, int position) {
                // Each banner model is an image URL string from hotPostsImageList, loaded with
                // Picasso into the item's ImageView.
                Picasso.with(getContext()).load((String) model).into((ImageView) view);
            }
        });
        bgaBanner.setDelegate(new BGABanner.Delegate() {
            @Override
            public void onBannerItemClick(BGABanner banner, View view, @Nullable Object model, int position) {
                // The three hot lists are always filled together, so one banner position indexes
                // the matching image, URL and title.
                if (hotPostsUrlList.size() > 0) {
                    Intent intent = new Intent(getContext(), Home_WebView.class);
                    intent.putExtra("url", hotPostsUrlList.get(position));
                    intent.putExtra("title", hotPostsTitleList.get(position));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        com.tencent.mm.opensdk.utils.Log.d("FragmentLife", "onViewCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        com.tencent.mm.opensdk.utils.Log.d("FragmentLife", "onStart");
    }

    class mPostsAsync extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... requests) {
            String result = null;

            GetJson getJson = new GetJson();
            try {
                result = getJson.Get(requests[0], "GET", null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            // Emptied before the request, so a failed request leaves them empty; both click
            // handlers check for that before indexing.
            hotPostsImageList.clear();
            homeList.clear();
            hotPostsTitleList.clear();
            hotPostsUrlList.clear();
        }

        @Override
        protected void onPostExecute(String result) {
            // The refresh spinner is stopped whether or not a response arrived.
            swipeRefreshLayout.setRefreshing(false);
            if (result != null) {
                // Cleared again, since another fetch may have filled the lists in the meantime.
                hotPostsImageList.clear();
                homeList.clear();
                hotPostsTitleList.clear();
                hotPostsUrlList.clear();
                try {
                    com.tencent.mm.opensdk.utils.Log.d(TAG, result);
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Integer id = jsonObject.getInt("id");
                        String title = jsonObject.getString("title");
                        String content = jsonObject.getString("content");
                        String imgurl = jsonObject.getString("imgurl");
                        String posturl = jsonObject.getString("posturl");
                        Integer ishot = jsonObject.getInt("hot");
                        HomeBean homeBean = new HomeBean();
                        homeBean.setId(id);
                        homeBean.setTitle(title);
                        homeBean.setContent(content);
                        homeBean.setImgurl(imgurl);
                        homeBean.setPosturl(posturl);
                        homeBean.setIshot(ishot);
                        // A hot value of 1 sends the post to the banner only; any other value puts
                        // it in the grid.
                        if (ishot != 1) {
                            homeList.add(homeBean);
                        } else {
                            hotPostsImageList.add(imgurl);
                            hotPostsTitleList.add(title);
                            hotPostsUrlList.add(posturl);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A new adapter is built on each successful fetch, and its listeners read homeList
                // at click time.
                homeAdapter = new HomeAdapter(homeList);
                homeAdapter.setOnItemClickListener(new HomeAdapter.OnItemClickListener() {
                    @Override
                    public void OnClick(int position) {
                        if (homeList.size() > 0) {
                            Intent intent = new Intent(getContext(), Home_WebView.class);
                            intent.putExtra("title", homeList.get(position).getTitle());
                            intent.putExtra("url", homeList.get(position).getPosturl());
                            // Opens the post with FLAG_ACTIVITY_NEW_TASK set on the intent.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }
                });
                recyclerView.setAdapter(homeAdapter);
                homeAdapter.setOnShareClickListener(new HomeAdapter.OnShareClickListener() {
                    @Override
                    public void OnClick(int position) {
                        if (homeList.size() > 0) {
                            String title = homeList.get(position).getTitle();
                            String posturl = homeList.get(position).getPosturl();
                            String content = homeList.get(position).getContent();
                            ShareIntent shareIntent = new ShareIntent();
                            // Passes the post's title, content and URL to the share helper.
                            shareIntent.share(getContext(), title, content, posturl);
                        }
                    }
                });
                // Images and titles are passed as matching lists. Auto-play is on only with two or
                // more hot posts, so a single hot post shows a still banner.
                bgaBanner.setData(hotPostsImageList, hotPostsTitleList);
                bgaBanner.setAutoPlayAble(hotPostsImageList.size() > 1);
                bgaBanner.startAutoPlay();
            }

        }
    }

    /**
     * Maps the user's school name to the numeric id used by the posts endpoint. Each of the five
     * known names gives one id from 1 to 5, in the order of the cases; no user, or any other name,
     * gives 0.
     */
    private int GetSchoolId() {
        User user = BmobUser.getCurrentUser(User.class);
        if (user != null) {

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
    public void onResume() {
        super.onResume();
        // Resumes banner paging each time the fragment returns to the foreground, matching the
        // stop in onPause.
        bgaBanner.startAutoPlay();
        com.tencent.mm.opensdk.utils.Log.d("FragmentLife", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        bgaBanner.stopAutoPlay();
        com.tencent.mm.opensdk.utils.Log.d("FragmentLife", "onPause");
    }
}
