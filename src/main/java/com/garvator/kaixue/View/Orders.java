/*
 * Shows the current user's orders in one RecyclerView, sorted by order state into four lists with
 * one adapter each, and a TabLayout swaps which adapter is shown. onCreate builds the orders URL
 * from the user's phone number and registers two app-internal broadcast receivers, which are
 * unregistered in onDestroy. loadOrdersAsyncTask fetches the order JSON and refills the lists; it
 * runs on every onResume and on each reload broadcast. The close broadcast starts a chain: a POST
 * to the WeChat close endpoint, then, on SUCCESS, a DELETE of the order on the server, then, when
 * that reports one row, another load. In the unpaid tab, tapping an order in state 1 opens the
 * payment dialog.
 */
package com.garvator.kaixue.View;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobUser;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.garvator.kaixue.Model.LoginOrRegister.User;
import com.garvator.kaixue.Model.Orders.OrdersAdapter;
import com.garvator.kaixue.Model.Orders.OrdersBean;
import com.garvator.kaixue.Model.Pay.CheckoutCounter;
import com.garvator.kaixue.R;
import com.garvator.kaixue.Utils.GetJson;
import com.garvator.kaixue.Utils.Path;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
* @Description: 订单界面
 */ 
public class Orders extends Fragment {
    private String TAG = "Orders";
    private TabLayout tablayout;
    private RecyclerView recyclerView;
    /**
     * Each adapter wraps the list of the same state below; tab changes replace these adapter
     * objects, but the new ones still wrap the same list objects.
     */
    private OrdersAdapter noPayadapter;
    private OrdersAdapter ispaidButNoShipAdapter;
    private OrdersAdapter isReceivedAdapter;
    private OrdersAdapter isShipedAdapter;
    /**
     * The lists are the shared state: loadOrdersAsyncTask clears them and puts state 1 in
     * noPayOrderlist, 2 in ispaidButNoShipOrderlist, 3 in isShipedOrderlist and 4 in
     * isReceivedOrderList.
     */
    private List<OrdersBean> noPayOrderlist = new ArrayList<>();
    private List<OrdersBean> ispaidButNoShipOrderlist = new ArrayList<>();
    private List<OrdersBean> isShipedOrderlist = new ArrayList<>();
    private List<OrdersBean> isReceivedOrderList = new ArrayList<>();
    private User user;
    /**
     * Replaced in onCreate by the logged-in user's mobile phone number.
     */
    private String userid = " ";
    private String orderUrl;
    /**
     * closeWeChatOrder POSTs out_trade_no to this endpoint on the payment server.
     */
    private String weChatCloseOrderUrl = Path.payip+"WeChat_CloseOrder.do";
    private String aliPayCloseOrderUrl = Path.payip+"AliPay_CloseOrder.do";
    /**
     * Both receivers are inner classes, so their callbacks act on this fragment's lists and URLs.
     */
    private ordersCloseBroadcastReceiver closeBroadcastReceiver = new ordersCloseBroadcastReceiver();
    private ordersReloadBroadcastReceiver ordersReloadBroadcastReceiver = new ordersReloadBroadcastReceiver();
    private TextView tvclose;
    /**
     * Content root of the host activity, used as the anchor for every Snackbar.
     */
    private View androidView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A logged-in user is needed here, because its phone number is read right away.
        user = BmobUser.getCurrentUser(User.class);
        userid = user.getMobilePhoneNumber();
        // For a userid of 123 this gives Path.ip + "orders/userid/123".
        orderUrl = Path.ip + "orders/userid/" + userid;
        //注册关闭微信支付订单广播
        IntentFilter intentFilter = new IntentFilter("com.garvator.closeWechatOrders");
        // RECEIVER_NOT_EXPORTED means only broadcasts sent from inside this app reach the
        // receiver.
        ContextCompat.registerReceiver(Objects.requireNonNull(getContext()), closeBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        //注册重新加载订单广播
        IntentFilter intentFilter1 = new IntentFilter("com.garvator.reLoadOrders");
        ContextCompat.registerReceiver(Objects.requireNonNull(getContext()), ordersReloadBroadcastReceiver, intentFilter1, ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View orderview = inflater.inflate(R.layout.dialog_orders, container, false);
        initView(orderview);
        return orderview;
    }

    private void initView(View orderview) {
        androidView = getActivity().findViewById(android.R.id.content);
        //点击标题栏退出
        Toolbar toolbar = orderview.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        recyclerView = orderview.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItem = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(dividerItem);
        // These are the adapter instances that loadOrdersAsyncTask notifies, so they must exist
        // before the first load, and onResume comes after onCreateView.
        noPayadapter = new OrdersAdapter(noPayOrderlist);
        ispaidButNoShipAdapter = new OrdersAdapter(ispaidButNoShipOrderlist);
        isShipedAdapter = new OrdersAdapter(isShipedOrderlist);
        isReceivedAdapter = new OrdersAdapter(isReceivedOrderList);
        //默认加载 noPayadapter
        recyclerView.setAdapter(noPayadapter);
        //未付款的订单项单击打开支付弹框
        noPayadapter.setOnItemClickListener(new OrdersAdapter.OnItemClickListener() {
            @Override
            public void OnClick(int position) {
                // position indexes noPayOrderlist directly, because this adapter wraps that same
                // list.
                OrdersBean ordersBean = noPayOrderlist.get(position);
                // Only an order in state 1 opens the payment dialog; other states do nothing on
                // click.
                if(ordersBean.getState() == 1){
                    //调用支付
                    new CheckoutCounter().showOrderPayDialog(getContext(),ordersBean);
                }
            }
        });

        tablayout = orderview.findViewById(R.id.tablayout);
        tablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions 0 to 3 are matched, in order, to the unpaid, paid-not-shipped,
                // shipped and received lists, so the tab order in the layout must follow this.
                switch (tab.getPosition()) {
                    case 0:
                        // A new adapter is made over the same list on every selection, so its
                        // click listener has to be set again; the field is updated too, so later
                        // loads notify the adapter on screen.
                        noPayadapter = new OrdersAdapter(noPayOrderlist);
                        noPayadapter.notifyDataSetChanged();
                        recyclerView.setAdapter(noPayadapter);
                        noPayadapter.setOnItemClickListener(new OrdersAdapter.OnItemClickListener() {
                            @Override
                            public void OnClick(int position) {
                                OrdersBean orderBean = noPayOrderlist.get(position);
                                if(orderBean.getState() == 1){
                                    new CheckoutCounter().showOrderPayDialog(getContext(),orderBean);
                                }
                            }
                        });
                        break;
                    case 1:
                        ispaidButNoShipAdapter = new OrdersAdapter(ispaidButNoShipOrderlist);
                        ispaidButNoShipAdapter.notifyDataSetChanged();
                        recyclerView.setAdapter(ispaidButNoShipAdapter);
                        ispaidButNoShipAdapter.setOnItemClickListener(new OrdersAdapter.OnItemClickListener() {
                            @Override
                            public void OnClick(int position) {

                            }
                        });
                        break;
                    case 2:
                        isShipedAdapter = new OrdersAdapter(isShipedOrderlist);
                        isShipedAdapter.notifyDataSetChanged();
                        recyclerView.setAdapter(isShipedAdapter);
                        isShipedAdapter.setOnItemClickListener(new OrdersAdapter.OnItemClickListener() {
                            @Override
                            public void OnClick(int position) {

                            }
                        });
                        break;
                    case 3:
                        isReceivedAdapter = new OrdersAdapter(isReceivedOrderList);
                        isReceivedAdapter.notifyDataSetChanged();
                        recyclerView.setAdapter(isReceivedAdapter);
                        isReceivedAdapter.setOnItemClickListener(new OrdersAdapter.OnItemClickListener() {
                            @Override
                            public void OnClick(int position) {

                            }
                        });
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    //关闭微信支付订单
    private void closeWeChatOrder(String out_trade_no) {
        // Local task class that captures out_trade_no; it returns null, and all its work happens
        // in doInBackground.
        class closeOrderAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... strings) {
                String closeOrderResult = null;
                GetJson get = new GetJson();
                Map<String, String> params = new HashMap<>();
                params.put("out_trade_no",out_trade_no);
                try {
                    // The URL comes in as strings[0], and the order id is sent as the
                    // "out_trade_no" parameter.
                    closeOrderResult = get.Get(strings[0], "POST", params);
                    JSONObject closeOrderResultJO = new JSONObject(closeOrderResult);
                    // Only a return_code of exactly "SUCCESS" goes on to delete the server record.
                    // A missing key or a body that is not JSON throws JSONException, which is
                    // caught, so nothing is deleted.
                    if(closeOrderResultJO.getString("return_code").equals("SUCCESS")){
                        deleteOrdersById(out_trade_no);
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }
        // The WeChat close URL becomes strings[0] of the task.
        new closeOrderAsyncTask().execute(weChatCloseOrderUrl);
    }

    //根据orderid删除订单
    private String deleteOrdersUrl = Path.ip + "orders/id/";
    private void deleteOrdersById(String out_trade_no) {
        // The DELETE response body is read as an integer row count. Only exactly 1 counts as
        // success. An I/O failure or a body that is not an integer leaves null and shows the
        // failure Snackbar.
        class  deleteOrdersByIdAsyncTask extends AsyncTask<String,Void,Integer> {
            /**
             * Stays null unless the response parses as an integer.
             */
            Integer deleteResult = null;
            @Override
            protected Integer doInBackground(String... strings) {
                try {
                    GetJson get = new GetJson();
                    deleteResult = Integer.valueOf(get.Get(strings[0],"DELETE",null));
                } catch (IOException | NumberFormatException e) {
                    e.printStackTrace();
                }
                return deleteResult;
            }
            @Override
            protected void onPostExecute(Integer deleteResult) {
                if (deleteResult != null && deleteResult == 1) {
                    // After a successful delete, the orders are fetched again so the closed order
                    // leaves the unpaid list.
                    new loadOrdersAsyncTask().execute(orderUrl);
                    Snackbar.make(androidView, "订单已更新", Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(androidView, "已关闭该订单失败", Snackbar.LENGTH_SHORT).show();
                }
            }
        }
        // Uses the same id that was closed with WeChat.
        new deleteOrdersByIdAsyncTask().execute(deleteOrdersUrl+out_trade_no);
    }





    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate runs it after initView has built the adapters, and
        // it refreshes the orders each time the fragment comes back to the foreground.
        new loadOrdersAsyncTask().execute(orderUrl);
        Log.d(TAG, "onResume");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the two registrations in onCreate, done on the same context.
        Objects.requireNonNull(getContext()).unregisterReceiver(closeBroadcastReceiver);
        getContext().unregisterReceiver(ordersReloadBroadcastReceiver);
    }

    //查订单
    class loadOrdersAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            //加载订单前做的准备工作
            noPayOrderlist.clear();
            // Emptying and notifying before the request blanks every tab while the fetch runs.
            isReceivedOrderList.clear();
            isShipedOrderlist.clear();
            ispaidButNoShipOrderlist.clear();
            noPayadapter.notifyDataSetChanged();
            ispaidButNoShipAdapter.notifyDataSetChanged();
            isShipedAdapter.notifyDataSetChanged();
            isReceivedAdapter.notifyDataSetChanged();
        }
        @Override
        protected String doInBackground(String... strings) {
            // Stays null on IOException, and onPostExecute then does nothing, so the lists stay
            // empty after onPreExecute.
            String orderListDatas = null;
            try {
                GetJson getJson = new GetJson();
                orderListDatas = getJson.Get(strings[0], "GET", null);
                Log.d(TAG, "获取orders列表" + orderListDatas);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return orderListDatas;
        }
        @Override
        protected void onPostExecute(String jdata) {
            if (jdata != null) {
                // Cleared again, since another load may have filled the lists in the meantime.
                noPayOrderlist.clear();
                isReceivedOrderList.clear();
                isShipedOrderlist.clear();
                ispaidButNoShipOrderlist.clear();
                try {
                    // The body must be a JSON array of order objects. A missing key or a wrong
                    // type throws JSONException, which ends the loop, and orders read before that
                    // stay in their lists.
                    JSONArray jsonArray = new JSONArray(jdata);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jObject = jsonArray.getJSONObject(i);
                        String id = jObject.getString("id");
                        String goods = jObject.getString("goods");
                        double prices = jObject.getDouble("prices");
                        Integer count = jObject.getInt("count");
                        double total = jObject.getDouble("total");
                        Integer state = jObject.getInt("state");
                        String address = jObject.getString("address");
                        // Only the first ten characters are kept, and sdf below parses them as
                        // yyyy-MM-dd. A createTime shorter than ten characters throws
                        // StringIndexOutOfBoundsException, which this catch does not cover.
                        String createDate = jObject.getString("createTime").substring(0, 10);
                        Integer payways = jObject.getInt("payways");
                        @SuppressLint("SimpleDateFormat")
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        OrdersBean orders = new OrdersBean();
                        orders.setId(id);
                        // The userid is taken from the current user rather than from the JSON.
                        orders.setUserid(user.getMobilePhoneNumber());
                        orders.setGoods(goods);
                        orders.setPrices(prices);
                        orders.setCount(count);
                        orders.setTotal(total);
                        orders.setState(state);
                        orders.setAddress(address);
                        orders.setCreateTime(sdf.parse(createDate));
                        orders.setPayways(payways);
                        // Orders whose state is not 1 to 4 are parsed but added to no list.
                        switch (state) {
                            case 1:
                                noPayOrderlist.add(orders);
                                noPayadapter.notifyDataSetChanged();
                                Log.d(TAG, "noPayOrderlist" + noPayOrderlist);
                                break;
                            case 2:
                                ispaidButNoShipOrderlist.add(orders);
                                ispaidButNoShipAdapter.notifyDataSetChanged();
                                break;
                            case 3:
                                isShipedOrderlist.add(orders);
                                isReceivedAdapter.notifyDataSetChanged();
                                break;
                            case 4:
                                isReceivedOrderList.add(orders);
                                isShipedAdapter.notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
                // Notifying all four adapters at the end refreshes whichever one is on screen,
                // including after a parse error cut the loop short.
                noPayadapter.notifyDataSetChanged();
                ispaidButNoShipAdapter.notifyDataSetChanged();
                isShipedAdapter.notifyDataSetChanged();
                isReceivedAdapter.notifyDataSetChanged();
            }
        }
    }

    //监听关闭微信支付订单广播器
     class  ordersCloseBroadcastReceiver extends BroadcastReceiver {
        /**
         * Receives "com.garvator.closeWechatOrders" and starts the close-then-delete chain for one
         * order.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "orderId" extra is used both as the WeChat out_trade_no and as the id in the
            // DELETE URL.
            String out_trade_no = intent.getExtras().getString("orderId");
            closeWeChatOrder(out_trade_no);  //根据orderId 关闭微信支付订单并且删除服务器订单记录
        }
    }
    //监听重新加载订单广播器
    class  ordersReloadBroadcastReceiver extends BroadcastReceiver {
        /**
         * Receives "com.garvator.reLoadOrders" and refetches all orders for the current user.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            new loadOrdersAsyncTask().execute(orderUrl);
        }
    }



}
