package com.garvator.kaixue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.garvator.kaixue.Control.LoginOrRegister;
import com.garvator.kaixue.Control.MainActivity;
import com.garvator.kaixue.Model.LoginOrRegister.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobUser;

public class LoginTest extends AppTestBase {
    private LoginOrRegister start() {
        return Robolectric.buildActivity(LoginOrRegister.class).setup().get();
    }

    private static void type(android.view.View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    @Test
    public void registerThenLoginByPassword() throws Exception {
        LoginOrRegister activity = start();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        activity.findViewById(R.id.registerbtn).performClick();
        assertEquals(1, pager.getCurrentItem());

        android.view.View register = pager.getChildAt(1);
        register.findViewById(R.id.registerbtn).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("注册失败 "));
        String phone = "139" + (System.nanoTime() % 100000000L);
        type(register, R.id.edname, "reg" + phone);
        type(register, R.id.edphone, phone);
        type(register, R.id.edpw, "secret");
        ((Spinner) register.findViewById(R.id.school)).setSelection(2);
        register.findViewById(R.id.registerbtn).performClick();
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, pager.getCurrentItem());

        android.view.View login = pager.getChildAt(0);
        login.findViewById(R.id.login).performClick();
        assertEquals("不要偷懒哟(●'◡'●)", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edphone, phone);
        type(login, R.id.edpw, "wrong");
        login.findViewById(R.id.login).performClick();
        assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edpw, "secret");
        login.findViewById(R.id.login).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("大连财经学院", BmobUser.getCurrentUser(User.class).getSchool());
    }

    @Test
    public void loginBySmsCode() throws Exception {
        User user = newUser("大连交通大学", "pw");
        LoginOrRegister activity = start();
        activity.findViewById(R.id.loginbycode).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.edphone, user.getMobilePhoneNumber());
        type(dialog.getWindow().getDecorView(), R.id.edcode, "000000");
        dialog.findViewById(R.id.login).performClick();
        assertEquals("登陆失败", ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.sendcode).performClick();
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        waitFor(() -> ((android.widget.Button) dialog.findViewById(R.id.sendcode)).getText().toString().endsWith("s后重新发送"));
        String logged = ShadowLog.getLogsForTag("BmobSMS").get(ShadowLog.getLogsForTag("BmobSMS").size() - 1).msg;
        type(dialog.getWindow().getDecorView(), R.id.edcode, logged.substring(logged.length() - 6));
        dialog.findViewById(R.id.login).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(user.getUsername(), BmobUser.getCurrentUser(User.class).getUsername());
    }
}
