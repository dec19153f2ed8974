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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garvator.kaixue.Utils.GetJson;
import com.garvator.kaixue.Utils.Path;
import com.garvator.kaixue.View.Cart;
import com.garvator.kaixue.View.Shop;
import com.github.ielse.imagewatcher.ImageWatcher;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import cn.bingoogolapple.bgabanner.BGABanner;

public class ShopTest extends AppTestBase {
    private void click(View view, int id, String expected) throws Exception {
        view.findViewById(id).performClick();
        waitFor(() -> texts(main.getWindow().getDecorView()).contains(expected));
    }

    private JSONArray cart() throws Exception {
        return new JSONArray(new GetJson().Get(Path.ip + "cart/userid/" + user.getMobilePhoneNumber(), "GET", null));
    }

    @Test
    public void tabsLoadTheirCategory() throws Exception {
        View shop = openPage("大连科技学院", Shop.class);
        waitFor(() -> texts(shop).contains("薯片"));
        ((TabLayout) shop.findViewById(R.id.tablayout)).getTabAt(1).select();
        waitFor(() -> texts(shop).contains("矿泉水") && texts(shop).contains("奶茶"));
        assertFalse(texts(shop).contains("薯片"));
    }

    @Test
    public void itemNeedsItsChipsBeforeItGoesToTheCartOnce() throws Exception {
        View shop = openPage("大连科技学院", Shop.class);
        waitFor(() -> texts(shop).contains("薯片"));
        ((RecyclerView) shop.findViewById(R.id.shopRecyclerview)).getChildAt(0).performClick();
        View sheet = shop.findViewById(R.id.bottomsheet);
        ChipGroup types = sheet.findViewById(R.id.TypechipGroup);
        ChipGroup models = sheet.findViewById(R.id.ModelchipGroup);
        waitFor(() -> types.getChildCount() == 2 && models.getChildCount() == 2);
        assertEquals("零食：薯片", ((TextView) sheet.findViewById(R.id.bottonSheetContent)).getText().toString());

        ((BGABanner) sheet.findViewById(R.id.bottonSheetImage)).getItemImageView(0).performClick();
        ImageWatcher viewer = find(main.findViewById(android.R.id.content));
        assertEquals(View.VISIBLE, viewer.getVisibility());
        viewer.getChildAt(0).performLongClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT).endsWith(Path.ip + "img/goods1a.png\n"));
        viewer.getChildAt(0).performClick();
        assertEquals(View.GONE, viewer.getVisibility());

        click(sheet, R.id.addtocart, "选择类型和规格");
        types.getChildAt(0).performClick();
        click(sheet, R.id.addcount, "选择规格");
        models.getChildAt(1).performClick();
        assertEquals("8.5", ((TextView) sheet.findViewById(R.id.item_price)).getText().toString());
        sheet.findViewById(R.id.addcount).performClick();
        assertEquals("数量:2", ((TextView) sheet.findViewById(R.id.addcount)).getText().toString());
        click(sheet, R.id.addtocart, "成功添加到购物车");
        JSONObject row = cart().getJSONObject(0);
        assertEquals("红色", row.getString("typeName"));
        assertEquals("大号", row.getString("modelName"));
        assertEquals(17.0, row.getDouble("total"), 0);

        types.getChildAt(1).performClick();
        models.getChildAt(0).performClick();
        click(sheet, R.id.addtocart, "该商品已在购物车");
        assertEquals(1, cart().length());
    }

    @Test
    public void cartCountsUpAndDeletesOnTheServer() throws Exception {
        View cartPage = openPage("大连科技学院", Cart.class);
        waitFor(() -> texts(cartPage).contains("购物车是空的"));
        assertEquals(View.INVISIBLE, cartPage.findViewById(R.id.bottom_cl).getVisibility());
        putCartRow("奶茶", 13.0, 1);
        waitFor(() -> texts(cartPage).contains("合计:￥13.0"));

        RecyclerView list = cartPage.findViewById(R.id.recyclerview);
        list.getChildAt(0).findViewById(R.id.item_add).performClick();
        waitFor(() -> texts(cartPage).contains("26.0") && cart().getJSONObject(0).getInt("count") == 2);
        assertEquals(26.0, cart().getJSONObject(0).getDouble("total"), 0);
        list.getChildAt(0).findViewById(R.id.item_remove).performClick();
        waitFor(() -> cart().getJSONObject(0).getInt("count") == 1);
        list.getChildAt(0).findViewById(R.id.item_remove).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("删除成功") && texts(cartPage).contains("购物车是空的"));
        assertEquals(0, cart().length());
        assertEquals(View.INVISIBLE, cartPage.findViewById(R.id.bottom_cl).getVisibility());
    }

    private static ImageWatcher find(View view) {
        if (view instanceof ImageWatcher && view.getVisibility() == View.VISIBLE) {
            return (ImageWatcher) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageWatcher found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
