/*
 * Drives the Account page of MainActivity under Robolectric for a freshly registered, logged-in
 * user, using the server, user and waiting helpers from AppTestBase. Each test taps rows of
 * SettingList through clickRow, fills dialog fields with type, presses the positive button with
 * confirm, and then checks the screen text, the user service or the next started activity. Row 0
 * edits the delivery info, 1 opens orders, 3 changes the password, 4 logs out, 5 shows the version
 * and 6 opens about.
 */
package com.garvator.kaixue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garvator.kaixue.Control.AboutUs;
import com.garvator.kaixue.Control.LoginOrRegister;
import com.garvator.kaixue.Control.OrdersActivity;
import com.garvator.kaixue.Model.LoginOrRegister.User;
import com.garvator.kaixue.View.Account;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

public class AccountTest extends AppTestBase {
    /**
     * Builds the row's view from the adapter and passes it to performItemClick, so the list's item
     * listener fires as it would on a tap. Idling the main looper lets work posted by the click
     * run before the latest dialog is read. It returns the latest dialog even when the row opened
     * none, so callers must know which rows show one.
     */
    private Dialog clickRow(int position) {
        ListView list = main.findViewById(R.id.SettingList);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Idles the looper after the click so the dialog's handler, and anything it posts, has run
     * before the caller checks the result.
     */
    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The id must exist in the dialog's layout, or findViewById returns null and setText throws.
     */
    private static void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void showsUserAndSavesDeliveryInfo() throws Exception {
        openPage("辽宁对外经贸学院", Account.class);
        android.view.View account = (android.view.View) main.findViewById(R.id.SettingList).getParent();
        assertEquals(user.getUsername(), ((TextView) account.findViewById(R.id.item_name)).getText().toString());
        assertEquals("辽宁对外经贸学院", ((TextView) account.findViewById(R.id.adress)).getText().toString());

        // The delivery dialog first shows the address string that loggedIn stored on the user.
        AlertDialog dialog = (AlertDialog) clickRow(0);
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("张三 地址:一号楼 电话:123"));
        type(dialog, R.id.item_name, "李四");
        // An empty address leaves the details incomplete, so a warning appears instead of a save.
        // waitFor is used because the warning may come after background work.
        type(dialog, R.id.adress, "");
        type(dialog, R.id.tel, "555");
        confirm(dialog);
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("信息不全"));

        dialog = (AlertDialog) clickRow(0);
        type(dialog, R.id.item_name, "李四");
        type(dialog, R.id.adress, "二号楼");
        type(dialog, R.id.tel, "555");
        confirm(dialog);
        // The saved value joins name, address and phone in the same pattern the dialog first
        // showed. For example, 李四, 二号楼 and 555 give the asserted string.
        assertEquals("李四 地址:二号楼 电话:555", BmobUser.getCurrentUser(User.class).getAdress());
    }

    @Test
    public void changesPasswordOnlyWhenBothEntriesMatch() throws Exception {
        openPage("大连科技学院", Account.class);
        // Row 3 opens the password dialog. New entries that differ must produce the mismatch
        // message.
        AlertDialog dialog = (AlertDialog) clickRow(3);
        type(dialog, R.id.oldpass, "pw");
        type(dialog, R.id.newpass, "new1");
        type(dialog, R.id.repass, "new2");
        confirm(dialog);
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("密码不一致"));

        dialog = (AlertDialog) clickRow(3);
        type(dialog, R.id.oldpass, "pw");
        type(dialog, R.id.newpass, "new1");
        type(dialog, R.id.repass, "new1");
        confirm(dialog);
        // Seeded with a non-null exception, so the null check passes only if done ran and reported
        // success. The assertion right after the call relies on done having run by then.
        final BmobException[] result = {new BmobException(0, "not called")};
        // Logging in with new1 succeeds only if the second confirm changed the password on the
        // service.
        BmobUser.loginByAccount(user.getMobilePhoneNumber(), "new1", new LogInListener<User>() {
            @Override
            public void done(User u, BmobException e) {
                result[0] = e;
            }
        });
        assertNull(result[0]);
    }

    @Test
    public void listRowsOpenTheirScreensAndLogOut() throws Exception {
        openPage("大连科技学院", Account.class);
        clickRow(1);
        // getNextStartedActivity consumes the intent, so each later check sees only the activity
        // started after it.
        assertEquals(OrdersActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        Dialog chat = clickRow(2);
        assertTrue(texts(chat.getWindow().getDecorView()).contains("咨询"));
        clickRow(5);
        // The row 5 dialog appears after background work, so the test waits until the latest
        // dialog is no longer the row 2 one.
        waitFor(() -> ShadowDialog.getLatestDialog() != chat);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("当前版本 1.0"));
        clickRow(6);
        assertEquals(AboutUs.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Log out is tapped last because it finishes main. It must clear the current user, start
        // LoginOrRegister and finish the activity.
        clickRow(4);
        assertEquals(LoginOrRegister.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(BmobUser.getCurrentUser(User.class));
        assertTrue(main.isFinishing());
    }
}
