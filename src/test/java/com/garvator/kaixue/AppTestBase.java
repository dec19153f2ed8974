package com.garvator.kaixue;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvator.kaixue.Model.LoginOrRegister.User;
import com.garvator.kaixue.Utils.Path;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import server.StandInServer;

/** Starts the stand-in servers once, points Path at them, and gives each test its own user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer server;
    private static final AtomicInteger users = new AtomicInteger();

    @Before
    public void pointAtStandIn() throws Exception {
        if (server == null) {
            server = new StandInServer();
        }
        Path.ip = server.base;
        Path.payip = server.base + "dxbpay/";
        BmobUser.logOut();
    }

    /** Registers a new user of that school through the user service and logs it in. */
    protected static User newUser(String school, String password) {
        int n = users.incrementAndGet();
        User user = new User();
        user.setUsername("user" + n + "_" + System.nanoTime());
        user.setMobilePhoneNumber(String.valueOf(13800000000L + System.nanoTime() % 100000000L));
        user.setPassword(password);
        user.setSchool(school);
        user.signUp(new SaveListener<User>() {
            @Override
            public void done(User u, BmobException e) {
                if (e != null) fail(e.getMessage());
            }
        });
        return user;
    }

    protected static User loggedIn(String school) {
        User user = newUser(school, "pw");
        user.setAdress("张三 地址:一号楼 电话:123");
        BmobUser.loginByAccount(user.getUsername(), "pw", new LogInListener<User>() {
            @Override
            public void done(User u, BmobException e) {
                if (e != null) fail(e.getMessage());
            }
        });
        return user;
    }

    /** Runs the main looper and waits for background work until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
        }
        fail("condition not met in time");
    }

    /** The texts of all visible TextViews under the view. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
