/*
 * Builds the main screen. Five page fragments go into a ViewPager through PageAdapter with one
 * title each, a TabLayout mirrors the pager, and a receiver shows an update dialog whenever the
 * app's own check-up broadcast arrives. The receiver is registered in onCreate and unregistered in
 * onDestroy, and sInstance is set as the activity is created.
 */
package com.garvator.kaixue.Control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garvator.kaixue.R;
import com.garvator.kaixue.View.Account;
import com.garvator.kaixue.View.Cart;
import com.garvator.kaixue.View.Dialog.Dialog_Update;
import com.garvator.kaixue.View.Home;
import com.garvator.kaixue.View.Shop;
import com.garvator.kaixue.View.Video;
import com.google.android.material.tabs.TabLayout;

/**
 * Main screen: a pager with the Home, Video, Shop, Cart and Account pages.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate, so it refers to the most recently created instance.
     */
    public static MainActivity sInstance;
    /**
     * Read by position together with the pages array in onCreate, so entry i titles page i.
     */
    private final String[] titles = {"首页", "视频", "商城", "购物车", "我的"};
    /**
     * Each broadcast adds a new Dialog_Update under the tag "Update", so two broadcasts in a row
     * show two dialogs.
     */
    private final BroadcastReceiver checkUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new Dialog_Update().show(getSupportFragmentManager(), "Update");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        setContentView(R.layout.activity_pager);
        final Fragment[] pages = {new Home(), new Video(), new Shop(), new Cart(), new Account()};
        ViewPager viewPager = findViewById(R.id.viewpager);
        // All pages keep their views, so none is rebuilt on a swipe: Video adds a listener to this
        // pager each time it builds its view.
        viewPager.setOffscreenPageLimit(pages.length);
        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager(), pages, titles));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        // Registered as not exported, so only broadcasts sent from inside this app reach the
        // receiver.
        ContextCompat.registerReceiver(this, checkUpdateReceiver, new IntentFilter("com.garvator.checkup"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the system would keep the receiver,
        // and through it this activity, after the activity is destroyed.
        unregisterReceiver(checkUpdateReceiver);
    }
}
