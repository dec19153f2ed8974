/*
 * Builds the launch screen. A ViewPager in activity_pager gets a PageAdapter holding the Login and
 * Register fragments, and the TabLayout is bound to that pager so each tab shows the matching
 * title and switches pages.
 */
package com.garvator.kaixue.Control;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garvator.kaixue.Model.LoginOrRegister.Login;
import com.garvator.kaixue.Model.LoginOrRegister.Register;
import com.garvator.kaixue.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Launcher: a pager with the login page at 0 and the register page at 1.
 */
public class LoginOrRegister extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        ViewPager viewPager = findViewById(R.id.viewpager);
        // The fragment and title arrays are read by the same index, so their orders must match.
        // Register moves the pager back to item 0 after signing up, which relies on Login being
        // first.
        viewPager.setAdapter(new PageAdapter(getSupportFragmentManager(), new Fragment[]{new Login(), new Register()}, new String[]{"登陆", "注册"}));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
