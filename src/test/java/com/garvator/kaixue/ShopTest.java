/*
 * Robolectric tests drive the shop and cart pages only through their views and the shared base.
 * Each test opens a page with openPage, taps tabs, grid rows, chips or buttons, then waits with
 * waitFor on the text on screen or on the rows that cart() returns. Results arrive after a tap, so
 * checks sit inside waitFor, and settle is called where more than one request may be in flight.
 * serverDown is called partway through a test to reach the failure paths, and stays in effect for
 * the rest of that test.
 */
package com.garvator.kaixue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garvator.kaixue.Model.Cart.CartAdapter;
import com.garvator.kaixue.Model.Cart.CartBean;
import com.garvator.kaixue.Utils.Path;
import com.garvator.kaixue.View.Cart;
import com.garvator.kaixue.View.Shop;
import com.github.ielse.imagewatcher.ImageWatcher;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import cn.bingoogolapple.bgabanner.BGABanner;

public class ShopTest extends AppTestBase {
    /**
     * Taps the child with that id, then waits until expected shows anywhere in the activity's
     * window, not just inside view, so messages drawn outside the sheet or page still count.
     */
    private void click(View view, int id, String expected) throws Exception {
        view.findViewById(id).performClick();
        waitFor(() -> texts(main.getWindow().getDecorView()).contains(expected));
    }

    @Test
    public void tabsLoadTheirCategory() throws Exception {
        View shop = openPage("大连科技学院", Shop.class);
        waitFor(() -> texts(shop).contains("薯片"));
        ((TabLayout) shop.findViewById(R.id.tablayout)).getTabAt(1).select();
        // Selecting tab 1 asks for its category, and both of its goods must appear.
        waitFor(() -> texts(shop).contains("矿泉水") && texts(shop).contains("奶茶"));
        // Proves the grid was replaced by the new category, not appended to.
        assertFalse(texts(shop).contains("薯片"));

        // Two categories asked at once: the grid ends with the later one alone.
        ((TabLayout) shop.findViewById(R.id.tablayout)).getTabAt(2).select();
        ((TabLayout) shop.findViewById(R.id.tablayout)).getTabAt(3).select();
        settle();
        waitFor(() -> texts(shop).contains("笔记本"));
        // Exactly two items means only tab 3's goods are listed; any left over from tab 2 would
        // raise the count.
        assertEquals(2, ((RecyclerView) shop.findViewById(R.id.shopRecyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void failedShopRequestsSayTheAddFailed() throws Exception {
        View shop = openPage("大连科技学院", Shop.class);
        waitFor(() -> texts(shop).contains("薯片"));
        // Taken down after the grid has loaded, so only the requests made on tapping an item fail.
        serverDown();
        // Tapped before the item's type/model request has answered, which then fails.
        ((RecyclerView) shop.findViewById(R.id.shopRecyclerview)).getChildAt(0).performClick();
        // The add button is in the bottom sheet that the tap opened; without the type and model
        // data it reports 添加失败.
        click(shop.findViewById(R.id.bottomsheet), R.id.addtocart, "添加失败");

        // A fresh page while the server is still down, so its category request fails too.
        View emptyShop = openPage("大连科技学院", Shop.class);
        ((TabLayout) emptyShop.findViewById(R.id.tablayout)).getTabAt(5).select();
        settle();
        // A failed load lays out no rows.
        assertEquals(0, ((RecyclerView) emptyShop.findViewById(R.id.shopRecyclerview)).getChildCount());
    }

    @Test
    public void itemNeedsItsChipsBeforeItGoesToTheCartOnce() throws Exception {
        View shop = openPage("大连科技学院", Shop.class);
        waitFor(() -> texts(shop).contains("薯片"));
        ((RecyclerView) shop.findViewById(R.id.shopRecyclerview)).getChildAt(0).performClick();
        View sheet = shop.findViewById(R.id.bottomsheet);
        ChipGroup types = sheet.findViewById(R.id.TypechipGroup);
        ChipGroup models = sheet.findViewById(R.id.ModelchipGroup);
        // The sheet builds two type chips and two model chips from the item's reply.
        waitFor(() -> types.getChildCount() == 2 && models.getChildCount() == 2);
        // The sheet's text joins the category and the goods name with a full-width colon.
        assertEquals("零食：薯片", ((TextView) sheet.findViewById(R.id.bottonSheetContent)).getText().toString());

        ImageView thumbnail = ((BGABanner) sheet.findViewById(R.id.bottonSheetImage)).getItemImageView(0);
        // Waits for the banner to load its first thumbnail before tapping it.
        waitFor(() -> thumbnail.getDrawable() != null);
        thumbnail.performClick();
        // The viewer is added over the activity's content, not inside the sheet, so the search
        // starts from android.R.id.content.
        ImageWatcher viewer = find(main.findViewById(android.R.id.content));
        assertEquals(View.VISIBLE, viewer.getVisibility());
        // The viewer's loader hands it the full picture in place of the thumbnail.
        waitFor(() -> ((ImageView) viewer.getChildAt(0)).getDrawable() != thumbnail.getDrawable());
        viewer.getChildAt(0).performLongClick();
        // The long press starts a share chooser, and its wrapped intent carries text ending in the
        // full image's address built from Path.ip.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT).endsWith(Path.ip + "img/goods1a.png\n"));
        viewer.getChildAt(0).performClick();
        // A tap on the picture closes the viewer and leaves it GONE.
        assertEquals(View.GONE, viewer.getVisibility());

        // Adding with no type or model chosen is refused with a prompt to choose both.
        click(sheet, R.id.addtocart, "选择类型和规格");
        types.getChildAt(0).performClick();
        // With a type but no model, even the count button asks for the model first.
        click(sheet, R.id.addcount, "选择规格");
        models.getChildAt(1).performClick();
        // The chosen model's price replaces the goods price on the sheet.
        assertEquals("8.5", ((TextView) sheet.findViewById(R.id.item_price)).getText().toString());
        sheet.findViewById(R.id.addcount).performClick();
        // One tap on the count button raises the quantity from 1 to 2.
        assertEquals("数量:2", ((TextView) sheet.findViewById(R.id.addcount)).getText().toString());
        click(sheet, R.id.addtocart, "成功添加到购物车");
        JSONObject row = cart().getJSONObject(0);
        assertEquals("红色", row.getString("typeName"));
        assertEquals("大号", row.getString("modelName"));
        // The row's total is count times model price: 2 × 8.5 = 17.0.
        assertEquals(17.0, row.getDouble("total"), 0);
        // The add unchecked the model, which puts back the goods' own price.
        sheet.findViewById(R.id.share).performClick();
        // The share text holds the sheet's price on a line of its own.
        assertTrue(((Intent) shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT).contains("\n3.5\n"));

        types.getChildAt(1).performClick();
        models.getChildAt(0).performClick();
        // A different type and model of the same goods is still refused, so the check is per
        // goods, not per type and model, and the server keeps one row.
        click(sheet, R.id.addtocart, "该商品已在购物车");
        assertEquals(1, cart().length());
    }

    @Test
    public void cartCountsUpAndDeletesOnTheServer() throws Exception {
        View cartPage = openPage("大连科技学院", Cart.class);
        // An empty cart shows its empty message and keeps the bottom total bar INVISIBLE, which
        // still takes its layout space.
        waitFor(() -> texts(cartPage).contains("购物车是空的"));
        assertEquals(View.INVISIBLE, cartPage.findViewById(R.id.bottom_cl).getVisibility());
        // Adds a row on the server, and the open page must show it with total 13.0 without being
        // reopened.
        putCartRow("奶茶", 13.0, 1);
        waitFor(() -> texts(cartPage).contains("合计:￥13.0"));

        RecyclerView list = cartPage.findViewById(R.id.recyclerview);
        list.getChildAt(0).findViewById(R.id.item_add).performClick();
        // The plus button changes both the page and the server row: count 2 and total 2 × 13.0 =
        // 26.0.
        waitFor(() -> texts(cartPage).contains("26.0") && cart().getJSONObject(0).getInt("count") == 2);
        assertEquals(26.0, cart().getJSONObject(0).getDouble("total"), 0);
        list.getChildAt(0).findViewById(R.id.item_remove).performClick();
        waitFor(() -> cart().getJSONObject(0).getInt("count") == 1);
        // Removing the last unit does not delete at once. It opens a confirm dialog, and the main
        // looper must run before that dialog can be fetched.
        list.getChildAt(0).findViewById(R.id.item_remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the positive button deletes. The page then shows the delete message and goes back
        // to empty.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("删除成功") && texts(cartPage).contains("购物车是空的"));
        assertEquals(0, cart().length());
        // The bottom bar is hidden again once the list is empty.
        assertEquals(View.INVISIBLE, cartPage.findViewById(R.id.bottom_cl).getVisibility());

        // A row holder bound to a row with no type and model, then reused for one with a type.
        CartBean plain = new CartBean();
        plain.setTypeName("");
        plain.setModelName("");
        plain.setCount(1);
        CartBean typed = new CartBean();
        typed.setTypeName("红色");
        typed.setModelName("");
        typed.setCount(1);
        // Built straight from two rows, so binding is tested without the server.
        CartAdapter adapter = new CartAdapter(Arrays.asList(plain, typed));
        CartAdapter.MyViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.item_typeandmodel.getVisibility());
        // Rebinding the same holder must turn the label back to VISIBLE, since the first bind left
        // it GONE.
        adapter.onBindViewHolder(holder, 1);
        assertEquals(View.VISIBLE, holder.item_typeandmodel.getVisibility());
        // With an empty model only the type name shows, with no separator added.
        assertEquals("红色", holder.item_typeandmodel.getText().toString());
    }

    @Test
    public void cartKeepsWorkingWhenTheServerIsGone() throws Exception {
        View cartPage = openPage("大连科技学院", Cart.class);
        putCartRow("奶茶", 13.0, 1);
        waitFor(() -> texts(cartPage).contains("奶茶"));
        serverDown();
        // Each broadcast is sent with the server down, and settle after each lets its request end
        // before the next is sent.
        main.sendBroadcast(new Intent("com.garvator.listpaid"));
        settle();
        main.sendBroadcast(new Intent("com.garvator.cartupdate"));
        settle();
        // The failed reload emptied the list, and the rows on screen went with it.
        waitFor(() -> ((RecyclerView) cartPage.findViewById(R.id.recyclerview)).getChildCount() == 0);
    }

    /**
     * Depth-first search for the first ImageWatcher that is VISIBLE. Hidden ones are passed over
     * but their children are still searched, and null comes back when none is found.
     */
    private static ImageWatcher find(View view) {
        if (view instanceof ImageWatcher && view.getVisibility() == View.VISIBLE) {
            return (ImageWatcher) view;
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageWatcher found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
