/*
 * Shows the signed-in user's shopping cart as a list fetched from the server as a JSON array. Each
 * row's count can be raised or lowered, a row can be deleted or paid, and the whole cart can be
 * paid at once. Count changes send a PUT per row, deletions send a DELETE per row, and paying the
 * whole cart sends a DELETE for all of the user's rows. Each network call runs in an AsyncTask
 * whose onPostExecute updates the shared cartLists list, the adapter and the total label on the
 * main thread. Three broadcast receivers, registered in onCreate and released in onDestroy, let
 * other screens trigger a reload, a single-row removal or a whole-cart clear.
 */
package com.garvator.kaixue.View;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobUser;

import com.google.android.material.snackbar.Snackbar;
import com.garvator.kaixue.Model.Cart.CartAdapter;
import com.garvator.kaixue.Model.Cart.CartBean;
import com.garvator.kaixue.Model.LoginOrRegister.User;
import com.garvator.kaixue.Model.Pay.CheckoutCounter;
import com.garvator.kaixue.R;
import com.garvator.kaixue.Utils.Density;
import com.garvator.kaixue.Utils.GetJson;
import com.garvator.kaixue.Utils.GetTotal;
import com.garvator.kaixue.Utils.Path;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cart extends Fragment {

    String TAG = "Cart";
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    CartAdapter cartAdapter;
    /**
     * The one list shared by the adapter and every task. It is cleared and refilled in place,
     * never replaced, so the adapter built in initViews keeps seeing the current rows.
     */
    List<CartBean> cartLists = new ArrayList<>();
    User user;
    TextView cartTotal;
    ConstraintLayout constraintLayout;
    String cartUrl = "";
    /**
     * Both per-row URLs end in a slash, and the row's id is appended for each request, so id 42
     * gives the path cart/id/42.
     */
    String cartCountUpdateUrl = Path.ip + "cart/id/";
    String cartDeleteItemUrl = Path.ip + "cart/id/";
    /**
     * Set in onCreateView from the user's phone number, the same way as cartUrl, and used to
     * delete all of the user's rows in one request.
     */
    String cartDeleteListUrl;
    /**
     * The empty-cart placeholder, shown when there is nothing to pay for.
     */
    ViewStub viewStub;
    View androidview;
    ConstraintLayout bottom_cl;
    Button paylist;
    /**
     * The step applied to a row's count by the add or remove listener. Each listener moves it by
     * one, adds it to the count and then resets it to 0, so it is 0 between clicks.
     */
    int nowCount;
    /**
     * The receivers are created with the fragment so that the same instances can be unregistered
     * in onDestroy.
     */
    CartUpdateBroadcastReceiver cartUpdateBroadcastReceiver = new CartUpdateBroadcastReceiver();
    CartItemPaidBroadcastReceiver cartItemPaidBroadcastReceiver = new CartItemPaidBroadcastReceiver();
    CartListPaidBroadcastReceiver cartListPaidBroadcastReceiver = new CartListPaidBroadcastReceiver();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 动态注册广播
         */
        IntentFilter intentFilter = new IntentFilter("com.garvator.cartupdate");
        // Registered once, when the fragment is created, and released in onDestroy. Not exported,
        // so only broadcasts sent from within this app reach these receivers.
        ContextCompat.registerReceiver(Objects.requireNonNull(getActivity()), cartUpdateBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Item-paid broadcasts carry the list position of the paid row; list-paid broadcasts mean
        // the whole cart was paid.
        IntentFilter intentFilter1 = new IntentFilter("com.garvator.itempaid");
        ContextCompat.registerReceiver(getActivity(), cartItemPaidBroadcastReceiver, intentFilter1, ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter intentFilter2 = new IntentFilter("com.garvator.listpaid");
        ContextCompat.registerReceiver(getActivity(), cartListPaidBroadcastReceiver, intentFilter2, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_cart, container, false);
        // The user's mobile phone number is the key for the user-level cart endpoints, so this
        // screen expects a signed-in user.
        user = BmobUser.getCurrentUser(User.class);
        cartUrl = Path.ip + "cart/userid/" + user.getMobilePhoneNumber();
        cartDeleteListUrl = Path.ip + "cart/userid/" + user.getMobilePhoneNumber();
        // Views and the adapter must exist before loadCart runs, because its onPreExecute calls
        // notifyDataSetChanged on cartAdapter.
        initViews(view);
        loadCart();
        return view;
    }

    private void initViews(View view) {
        paylist = view.findViewById(R.id.paylist);
        // The activity's content root serves as the Snackbar anchor after a deletion.
        androidview = getActivity().findViewById(android.R.id.content);
        viewStub = view.findViewById(R.id.stub_view);
        // The stub is inflated once, right away, and then hidden. Later calls only toggle its
        // visibility, which a ViewStub passes on to the view it inflated.
        viewStub.inflate();
        viewStub.setVisibility(View.INVISIBLE);
        cartTotal = view.findViewById(R.id.total);
        constraintLayout = view.findViewById(R.id.Cl);
        bottom_cl = view.findViewById(R.id.bottom_cl);
        // The list lives inside the included layout within the Cl container, so it is looked up
        // through both.
        recyclerView = constraintLayout.findViewById(R.id.include).findViewById(R.id.recyclerview);
        linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down (dy > 0) animates the bottom bar back to translation 0 over 500
                // ms. Scrolling up, or any call with dy of 0, moves it up by 147 pixels over 1000
                // ms.
                if (dy > 0) {
                    new Density().getViewHeight(bottom_cl);
                    bottom_cl.animate().translationY(0).setDuration(500);
                } else {
                    bottom_cl.animate().translationY(-147).setDuration(1000);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        cartAdapter = new CartAdapter(cartLists);
        recyclerView.setAdapter(cartAdapter);
        cartAdapter.setOnAddClickListener(new CartAdapter.OnAddClickListener() {
            @Override
            public void OnClick(int position) {
                // Example: a row with count 2 turns nowCount into 1 and count into 3. The row
                // total is recomputed from the count and the price, the row is redrawn, and the
                // new count is sent to the server before nowCount returns to 0.
                CartBean bean = cartLists.get(position);
                int count = bean.getCount();
                nowCount++;
                count = count + nowCount;
                bean.setCount(count);
                bean.setTotal(GetTotal.getMulTotalDouble(count, bean.getPrice()));
                cartAdapter.notifyItemChanged(position);
                Log.d(TAG, "1.新数量:" + count);
                // The local row is updated first, so the screen responds at once. The server PUT
                // follows, and when it finishes it recomputes the cart total.
                addOrRemoveItemCount(position, count);
                nowCount = 0;
            }
        });
        cartAdapter.setOnRemoveClickListener(new CartAdapter.OnRemoveClickListener() {
            @Override
            public void OnClick(int position) {
                CartBean bean = cartLists.get(position);
                int count = cartLists.get(position).getCount();
                // Only counts above 1 are lowered. A count of 1 opens the delete dialog instead,
                // so no row reaches 0 this way.
                if (count > 1) {
                    nowCount--;
                    count += nowCount;
                    bean.setCount(count);
                    bean.setTotal(GetTotal.getMulTotalDouble(count, bean.getPrice()));
                    cartAdapter.notifyItemChanged(position);
                    Log.d(TAG, "1.新数量:" + count);
                    addOrRemoveItemCount(position, count);
                    nowCount = 0;
                } else {
                    showDeleteItemDialog(getContext(), position);
                }
            }
        });
        cartAdapter.setOnPayClickListener(new CartAdapter.OnPayClickListener() {
            @Override
            public void OnClick(int position) {
                // Pays for one row at its current count, and hands over the row's list position as
                // well.
                CartBean bean = cartLists.get(position);
                CheckoutCounter checkoutCounter = new CheckoutCounter();
                checkoutCounter.showCartPayDialog(getContext(), bean, bean.getCount(), position);
            }
        });
        cartAdapter.setOnItemClickListener(new CartAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(int position) {
                // Tapping a row opens the same delete dialog as removing its last unit.
                showDeleteItemDialog(getContext(), position);
            }
        });
        paylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckoutCounter checkoutCounter = new CheckoutCounter();
                // Hands the whole current list to the checkout dialog.
                checkoutCounter.showCartListPayDialog(getContext(), cartLists);
            }
        });
    }

    /**
     * Fetches the user's rows from cartUrl, then rebuilds cartLists, the total label and the
     * visibility of the empty view and the bottom bar. It is called at creation, on a cart-update
     * broadcast, after a successful single delete and after the whole cart is cleared.
     */
    private void loadCart() {
        class loadCartAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected void onPreExecute() {
                // The list and its rows on screen are emptied before the request. A null response
                // leaves them empty.
                cartLists.clear();
                cartAdapter.notifyDataSetChanged();
            }

            @Override
            protected String doInBackground(String... cartUrl) {
                // An IOException leaves the result null, which onPostExecute treats as nothing to
                // show.
                GetJson getJson = new GetJson();
                String result = null;
                try {
                    result = getJson.Get(cartUrl[0], "GET", null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    // Emptied again, since another load may have filled the list in the meantime.
                    cartLists.clear();
                    double total = 0;
                    // A JSONException stops parsing at the failing row. Rows parsed before it stay
                    // in the list and count toward the total.
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Integer id = jsonObject.getInt("id");
                            String userid = jsonObject.getString("userid");
                            String name = jsonObject.getString("name");
                            String content = jsonObject.getString("content");
                            String imgurl = jsonObject.getString("imageurl1");
                            String type = jsonObject.getString("type");
                            double price = jsonObject.getDouble("price");
                            Integer count = jsonObject.getInt("count");
                            // The row total comes from the server's total field rather than being
                            // computed here from price and count.
                            double ttotal = jsonObject.getDouble("total");
                            String modelName = jsonObject.getString("modelName");
                            String typeName = jsonObject.getString("typeName");
                            CartBean cartBean = new CartBean();
                            cartBean.setId(id);
                            cartBean.setUserid(userid);
                            cartBean.setName(name);
                            cartBean.setContent(content);
                            cartBean.setImageurl1(imgurl);
                            cartBean.setType(type);
                            cartBean.setPrice(price);
                            cartBean.setCount(count);
                            cartBean.setTotal(ttotal);
                            cartBean.setTypeName(typeName);
                            cartBean.setModelName(modelName);
                            cartLists.add(cartBean);
                            total = GetTotal.getAddTotalDouble(total, ttotal);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    cartAdapter.notifyDataSetChanged();
                    cartTotal.setText(String.valueOf(total));
                    // An empty list shows the placeholder and hides the bottom bar with its pay
                    // button.
                    if (cartLists.isEmpty()) {
                        viewStub.setVisibility(View.VISIBLE);
                        bottom_cl.setVisibility(View.INVISIBLE);
                    } else {
                        viewStub.setVisibility(View.INVISIBLE);
                        bottom_cl.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
        new loadCartAsyncTask().execute(cartUrl);
    }

    /**
     * Recomputes the label from the rows' local totals, with no network call. It picks the view by
     * the total, not by the list size, so a total of exactly 0 shows the empty-cart view.
     */
    private void getCartTotal() {
        double total = 0;
        for (int i = 0; i < cartLists.size(); i++) {
            total = GetTotal.getAddTotalDouble(total, cartLists.get(i).getTotal());
        }
        cartTotal.setText(String.valueOf(total));
        if (total == 0) {
            viewStub.setVisibility(View.VISIBLE);
            bottom_cl.setVisibility(View.INVISIBLE);
        } else {
            viewStub.setVisibility(View.INVISIBLE);
            bottom_cl.setVisibility(View.VISIBLE);
        }
    }

    private void addOrRemoveItemCount(int position, int newcount) {
        // The id is read now, while the position still refers to this row, and is captured in the
        // request URL.
        Integer id = cartLists.get(position).getId();

        class addOrRemoveItemCountAsyncTask extends AsyncTask<String, Void, Integer> {
            /**
             * Stays 0 if the request fails or the reply is not an integer; onPostExecute does not
             * read it.
             */
            Integer result = 0;

            @Override
            protected Integer doInBackground(String... cartCountUpdateUrl) {
                try {
                    Map<String, Object> params = new HashMap<>();
                    // Only the new count is sent; the server finds the row by the id in the URL.
                    params.put("count", newcount);
                    GetJson getJson = new GetJson();
                    result = Integer.valueOf(getJson.Get(cartCountUpdateUrl[0], "PUT", params));

                } catch (IOException | NumberFormatException e) {
                    e.printStackTrace();
                }
                return result;

            }

            @Override
            protected void onPostExecute(Integer aVoid) {
                // Runs whether or not the update succeeded, so the label reflects the local
                // counts.
                getCartTotal();
            }
        }
        new addOrRemoveItemCountAsyncTask().execute(cartCountUpdateUrl + id);

    }

    /**
     * Removes the row from the list and from the screen before the request, so the screen changes
     * at once. The server delete then uses the id read before removal.
     */
    private void deleteItem(int position) {
        Integer id = null;
        if (cartLists.size() > 0) {
            id = cartLists.get(position).getId();
            cartLists.remove(position);
            cartAdapter.notifyItemRemoved(position);
        }

        class deleteItemAsyncTask extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(String... request) {
                String result = null;
                GetJson getJson = new GetJson();
                try {
                    result = getJson.Get(request[0], "DELETE", null);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                // Only a reply of exactly "1" counts as success, which shows a message and reloads
                // from the server. Any other reply, including null after an IOException, keeps the
                // local removal and only recomputes the total.
                if ("1".equals(result)) {
                    Snackbar.make(androidview, "删除成功", Snackbar.LENGTH_LONG).show();
                    loadCart();
                }
                getCartTotal();

            }
        }
        new deleteItemAsyncTask().execute(cartDeleteItemUrl + id);
    }

    /**
     * Offers deletion two ways, both calling deleteItem for the same position: the single list
     * entry and the confirm button. Cancel just closes the dialog.
     */
    private void showDeleteItemDialog(Context context, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("删除");
        final String[] items = {"删除该商品"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        deleteItem(position);
                }
            }
        });
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteItem(position);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        /**
         * 取消注册广播
         */
        Objects.requireNonNull(getActivity()).unregisterReceiver(cartUpdateBroadcastReceiver);
        getActivity().unregisterReceiver(cartItemPaidBroadcastReceiver);
        getActivity().unregisterReceiver(cartListPaidBroadcastReceiver);
    }

    /**
     * Reloads the whole cart from the server on each cart-update broadcast.
     */
    class CartUpdateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            loadCart();

        }
    }

    class CartItemPaidBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Bundle.getInt gives 0 when the extra is missing, and the row at that position is
            // then removed both locally and on the server.
            Integer position = intent.getExtras().getInt("itemposition");
            Log.d(TAG, "POSI GET:" + position);
            deleteItem(position);
        }
    }

    class CartListPaidBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Deletes all of the user's rows on the server; the list is cleared and reloaded in
            // cartListDeleteAsync.onPostExecute.
            new cartListDeleteAsync().execute(cartDeleteListUrl);
        }
    }

    /**
     * Returns the server's reply as an Integer, or null when the request fails or the reply is not
     * a number.
     */
    class cartListDeleteAsync extends AsyncTask<String, Void, Integer> {
        @Override
        protected Integer doInBackground(String... strings) {
            Integer result = null;
            try {
                GetJson getJson = new GetJson();
                result = Integer.valueOf(getJson.Get(strings[0], "DELETE", null));
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer r) {
            // A reply of null or 0 leaves the list untouched. Any other number clears the rows and
            // reloads, which shows the empty-cart view if the server now has none.
            if (r != null && r != 0) {
                cartLists.clear();
                cartAdapter.notifyDataSetChanged();
                loadCart();
            }
        }
    }
}
