package com.garvator.kaixue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvator.kaixue.Control.OrdersActivity;
import com.garvator.kaixue.Model.Pay.WeChatPay;
import com.garvator.kaixue.Utils.GetJson;
import com.garvator.kaixue.Utils.Path;
import com.garvator.kaixue.View.Cart;
import com.garvator.kaixue.View.Shop;
import com.garvator.kaixue.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CheckoutTest extends AppTestBase {
    /** Picks an entry of the latest choice dialog. */
    private static void choose(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = find(dialog.getWindow().getDecorView());
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private JSONArray orders() throws Exception {
        return new JSONArray(new GetJson().Get(Path.ip + "orders/userid/" + user.getMobilePhoneNumber(), "GET", null));
    }

    private View payShopItem(int way) throws Exception {
        View shop = openPage("大连科技学院", Shop.class);
        waitFor(() -> texts(shop).contains("薯片"));
        ((RecyclerView) shop.findViewById(R.id.shopRecyclerview)).getChildAt(0).performClick();
        ViewGroup types = shop.findViewById(R.id.TypechipGroup);
        ViewGroup models = shop.findViewById(R.id.ModelchipGroup);
        waitFor(() -> types.getChildCount() == 2 && models.getChildCount() == 2);
        types.getChildAt(0).performClick();
        models.getChildAt(0).performClick();
        shop.findViewById(R.id.pay).performClick();
        choose(way);
        return shop;
    }

    @Test
    public void weChatOrderIsListedUnpaidAndCanBeClosed() throws Exception {
        payShopItem(0);
        waitFor(() -> orders().length() == 1);
        JSONObject order = orders().getJSONObject(0);
        assertEquals("薯片 红色 小号", order.getString("goods"));
        assertEquals(0, order.getInt("payways"));
        assertEquals(1, order.getInt("state"));

        OrdersActivity ordersActivity = Robolectric.buildActivity(OrdersActivity.class).setup().get();
        RecyclerView list = ordersActivity.findViewById(R.id.recyclerView);
        waitFor(() -> texts(list).contains("薯片 红色 小号") && texts(list).contains("待付款"));
        // Two reloads at once still list the order once.
        ordersActivity.sendBroadcast(new Intent("com.garvator.reLoadOrders"));
        ordersActivity.sendBroadcast(new Intent("com.garvator.reLoadOrders"));
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        choose(0);
        waitFor(() -> texts(ordersActivity.getWindow().getDecorView()).contains("订单已更新"));
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, orders().length());
    }

    @Test
    public void alipayEndsInTheToastItsSdkAnswerGives() throws Exception {
        payShopItem(1);
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, orders().getJSONObject(0).getInt("payways"));
    }

    @Test
    public void payingACartRowRemovesItOnTheServerAndAsksTheNearestFen() throws Exception {
        View cart = openPage("大连科技学院", Cart.class);
        putCartRow("毛巾", 19.9, 1);
        putCartRow("牙刷", 5.0, 1);
        waitFor(() -> texts(cart).contains("毛巾") && texts(cart).contains("牙刷"));
        settle();
        RecyclerView rows = cart.findViewById(R.id.recyclerview);
        assertEquals(2, rows.getAdapter().getItemCount());
        // The user leaves the app and comes back before paying.
        controller.pause().stop().restart().start().resume();
        rows.getChildAt(0).findViewById(R.id.item_pay).performClick();
        choose(0);
        waitFor(() -> cart().length() == 1 && orders().length() == 1);
        settle();
        assertEquals("牙刷", cart().getJSONObject(0).getString("name"));
        assertEquals(19.9, orders().getJSONObject(0).getDouble("total"), 0);
        assertTrue(server.unpaid.containsValue("3490"));
    }

    private WXPayEntryActivity payResult(int errCode) throws Exception {
        Bundle extras = new Bundle();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.toBundle(extras);
        String content = "pay";
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        extras.putString("_mmessage_content", content);
        extras.putInt("_mmessage_sdkVersion", 1);
        extras.putString("_mmessage_appPackage", "com.tencent.mm");
        extras.putByteArray("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
        return Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(extras)).setup().get();
    }

    @Test
    public void weChatPayResultShowsItsText() throws Exception {
        assertTrue(texts(payResult(0).getWindow().getDecorView()).contains("支付成功"));
        assertTrue(texts(payResult(-2).getWindow().getDecorView()).contains("支付失败,您已取消支付"));
    }

    @Test
    public void genOrderReturnsThePrepayAnswer() throws Exception {
        JSONObject prepay = new JSONObject(new WeChatPay().genOrder("商城消费", "订单-1", "购买商品", "20261217000000123", 1500));
        assertEquals("wx20261217000000123", prepay.getString("prepay_id"));
        assertEquals("Sign=WXPay", prepay.getString("packageValue"));
    }
}
