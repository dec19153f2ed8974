/*
 * Builds the launcher activity and checks its two-page pager, its phone field and its code-login
 * text. It then calls loggedIn with a school name, builds the main activity and checks for five
 * pages, the first titled 首页. Last, it waits until a post title that starts with that school's
 * name is on screen.
 */
package com.garvator.kaixue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.garvator.kaixue.Control.LoginOrRegister;
import com.garvator.kaixue.Control.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {
    @Test
    public void launcherShowsLoginPageAndMainShowsFivePages() throws Exception {
        // setup() runs the activity through create, start and resume, so its views exist before
        // findViewById.
        LoginOrRegister start = Robolectric.buildActivity(LoginOrRegister.class).setup().get();
        ViewPager pager = start.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertNotNull(start.findViewById(R.id.edphone));
        assertTrue(texts(start.getWindow().getDecorView()).contains("验证码登陆"));

        // Called before MainActivity is built, so that activity starts after loggedIn has run.
        loggedIn("大连科技学院");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager mainPager = main.findViewById(R.id.viewpager);
        assertEquals(5, mainPager.getAdapter().getCount());
        assertEquals("首页", mainPager.getAdapter().getPageTitle(0));
        // Polled through waitFor rather than asserted once, so the text may appear some time after
        // setup() returns.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("大连科技学院食堂新菜"));
    }
}
