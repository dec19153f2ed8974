package com.garvator.kaixue;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garvator.kaixue.Control.MainActivity;
import com.garvator.kaixue.Model.LoginOrRegister.User;
import com.garvator.kaixue.Utils.GetJson;
import com.garvator.kaixue.Utils.Path;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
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
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;
    protected User user;
    private static final AtomicInteger users = new AtomicInteger();

    @Before
    public void pointAtStandIn() throws Exception {
        if (server == null) {
            server = new StandInServer();
        }
        Path.ip = server.base;
        Path.payip = server.base + "dxbpay/";
        BmobUser.logOut();
        // The material library keeps the snackbar on screen in a static; one left by an earlier
        // test's closed activity would hold back this test's snackbars.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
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

    /** Opens MainActivity for a new logged-in user and gives the view of its page of that type. */
    protected View openPage(String school, Class<? extends Fragment> type) {
        user = loggedIn(school);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        return page(type);
    }

    /** The view of MainActivity's page of that type. */
    protected View page(Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError(type + " not shown");
    }

    /** Stops the stand-in server, so the app's requests fail to connect; the next test starts a new one. */
    protected static void serverDown() {
        server.stop();
        server = null;
    }

    /** Waits for the AsyncTasks queued so far, then runs what they posted to the main looper. */
    protected static void settle() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        if (!done.await(10, TimeUnit.SECONDS)) fail("tasks still running");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's cart rows on the server. */
    protected JSONArray cart() throws Exception {
        return new JSONArray(new GetJson().Get(Path.ip + "cart/userid/" + user.getMobilePhoneNumber(), "GET", null));
    }

    /** Puts a row into the user's cart on the server, as the shop does, and tells the cart. */
    protected void putCartRow(String name, double price, int count) throws Exception {
        Map<String, Object> row = new HashMap<>();
        for (String key : new String[]{"content", "type", "typeName", "modelName"}) row.put(key, "");
        row.put("name", name);
        row.put("imageurl1", Path.ip + "img/goods1a.png");
        row.put("userid", user.getMobilePhoneNumber());
        row.put("price", price);
        row.put("count", count);
        row.put("total", price * count);
        new GetJson().Get(Path.ip + "cart/", "PUT", row);
        main.sendBroadcast(new Intent("com.garvator.cartupdate"));
    }

    /** Runs the main looper, 10 ms of its clock a step, and waits for background work until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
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
