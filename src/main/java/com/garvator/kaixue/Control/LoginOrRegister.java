package com.garvator.kaixue.Control;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.garvator.kaixue.Model.LoginOrRegister.Login;
import com.garvator.kaixue.Model.LoginOrRegister.Register;
import com.garvator.kaixue.R;

/**
 * Launcher: a pager with the login page at 0 and the register page at 1.
 */
public class LoginOrRegister extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pager);
        ViewPager viewPager = findViewById(R.id.viewpager);
        final Fragment[] pages = {new Login(), new Register()};
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "登陆" : "注册";
            }
        });
        ((com.google.android.material.tabs.TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}
