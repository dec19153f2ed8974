/*
 * Turns a shop product, one cart item, a whole cart list or an unpaid order into an order, and
 * lets the user pay it by WeChat or Alipay. Each show method builds or reuses an OrdersBean and
 * opens a choice dialog. On selection it records the pay way and hands the bean to WeChatWay or
 * AliPayWay. Those run AsyncTasks that ask the pay server for payment parameters and call genOrder
 * to PUT the order to the order service; the WeChat path writes the order only after the server
 * answers, while Alipay writes it before asking. The cart and old-order flows also send broadcasts
 * so other screens can drop paid cart rows or close the superseded order.
 */
package com.garvator.kaixue.Model.Pay;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.bmob.v3.BmobUser;

import com.alipay.sdk.app.PayTask;
import com.garvator.kaixue.Control.Application;
import com.garvator.kaixue.Control.MainActivity;
import com.garvator.kaixue.Model.Cart.CartBean;
import com.garvator.kaixue.Model.LoginOrRegister.User;
import com.garvator.kaixue.Model.Orders.OrdersBean;
import com.garvator.kaixue.Model.Shop.ShopBean;
import com.garvator.kaixue.R;
import com.garvator.kaixue.Utils.GetJson;
import com.garvator.kaixue.Utils.GetTotal;
import com.garvator.kaixue.Utils.Path;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yarolegovich.lovelydialog.LovelyChoiceDialog;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance state is the signed-in user, read once when the object is created, and the cart
 * position used by the single-item broadcast.
 */
public class CheckoutCounter {

    /**
     * Cart row index stored by showCartPayDialog and read later by sendBroadcast(true); a later
     * showCartPayDialog call on the same instance overwrites it.
     */
    Integer itemPosition;
    /**
     * Read once at construction: its phone number becomes each order's userid and its address the
     * delivery address, so a login change after construction is not seen by this instance.
     */
    private User user = BmobUser.getCurrentUser(User.class);
    private String TAG = "CheckoutCounter";

    /**
     * The two payment endpoints on the pay server both take a POST of the order description and
     * amount; the orders endpoint on the main server receives the PUT from genOrder.
     */
    private String weChatPayUrl = Path.payip + "wechatpay";
    private String aliPayUrl = Path.payip + "alipay";
    private String addOrderUrl = Path.ip + "orders";

    /**
     * Appends whichever of type and model is non-null to the name, each after one space; for
     * example "Pen", null, "Blue" gives "Pen Blue", and with both null the result is just the
     * name.
     */
    private String genGoodsString(String goods, String goodtype, String goodmodel) {
        Log.d(TAG, "genGoodsString: " + goodtype);
        String good;

        if (goodtype == null && goodmodel == null) {
            good = goods;
        } else {
            if (goodtype == null) {
                good = goods + " " + goodmodel;
            } else if (goodmodel == null) {
                good = goods + " " + goodtype;
            } else {
                good = goods + " " + goodtype + " " + goodmodel;
            }
        }
        return good;
    }

    /**
     * 结算商品弹窗处理
     * 商城中商品
     *
     * @param shopBean
     * @param count
     */
    public void showPayDialog(Context context, ShopBean shopBean, Integer count) {

        // Quantity times unit price becomes the stored total; the 15 yuan delivery fee shown in
        // the dialog is not in this total but is added by WeChatWay and AliPayWay when they call
        // the pay server.
        String userid = user.getMobilePhoneNumber();
        String goods = genGoodsString(shopBean.getName(), shopBean.getTypeName(), shopBean.getModelName());
        double price = shopBean.getPrice();
        double total = GetTotal.getMulTotalDouble(count, price);

        // State 1 is given to every new order built here and in both cart flows.
        Integer state = 1;
        String address = user.getAdress();

        final OrdersBean bean = new OrdersBean();
        // Each new order gets a fresh 18-character id from RandomNum, which the payment tasks also
        // send as out_trade_no.
        bean.setId(RandomNum());
        bean.setUserid(userid);
        bean.setGoods(goods);
        bean.setCount(count);
        bean.setPrices(price);
        bean.setTotal(total);
        bean.setState(state);
        bean.setAddress(address);
        String[] ways = new String[]{"微信支付", "支付宝支付"};
        // Dialog positions map to pay ways: 0 is WeChat (payways 0) and 1 is Alipay (payways 1);
        // the bean is final so the listener can set payways after this method has returned.
        new LovelyChoiceDialog(context)
                .setTopColorRes(R.color.ysf_white)
                .setTitle("选择结算方式")
                .setMessage("每单货物15元配送费")
                .setIcon(R.drawable.ic_pay)
                .setItems(ways, new LovelyChoiceDialog.OnItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(int position, String item) {
                        switch (position) {
                            case 0: {
                                bean.setPayways(0);
                                WeChatWay(context, bean);
                                break;
                            }
                            case 1: {
                                bean.setPayways(1);
                                AliPayWay(context, bean);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                })
                .show();
    }


    /**
     * 购物车单个商品结算
     * Sends a broadcast which removes a single cart item by itemPosition.
     *
     * @param cartBean
     */
    public void showCartPayDialog(Context context, CartBean cartBean, Integer count, Integer position) {
        // The position is kept in the field because the broadcast is sent later from the dialog
        // listener, and sendBroadcast takes no row argument.
        itemPosition = position;
        Log.d(TAG, "POSI:" + itemPosition);
        String userid = user.getMobilePhoneNumber();
        String goods = genGoodsString(cartBean.getName(), cartBean.getTypeName(), cartBean.getModelName());
        double price = cartBean.getPrice();
        double total = GetTotal.getMulTotalDouble(count, price);
        Integer state = 1;
        String address = user.getAdress();

        final OrdersBean bean = new OrdersBean();
        bean.setId(RandomNum());
        bean.setUserid(userid);
        bean.setGoods(goods);
        bean.setCount(count);
        bean.setPrices(price);
        bean.setTotal(total);
        bean.setState(state);
        bean.setAddress(address);
        String[] ways = new String[]{"微信支付", "支付宝支付"};
        new LovelyChoiceDialog(context)
                .setTopColorRes(R.color.ysf_white)
                .setTitle("选择结算方式")
                .setMessage("每单货物15元配送费")
                .setIcon(R.drawable.ic_pay)
                .setItems(ways, new LovelyChoiceDialog.OnItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(int position, String item) {
                        switch (position) {
                            case 0: {
                                bean.setPayways(0);
                                WeChatWay(context, bean);
                                // The itempaid broadcast is sent right after the payment task is
                                // launched, not when it finishes, and carries itemPosition so the
                                // cart screen can remove that row.
                                sendBroadcast(true);
                                break;
                            }
                            case 1: {
                                bean.setPayways(1);
                                AliPayWay(context, bean);
                                sendBroadcast(true);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                })
                .show();

    }


    /**
     * 结算购物车一行订单
     */
    public void showCartListPayDialog(Context context, List<CartBean> cartBeen) {

        // Joins each item's label and count with newlines; for example rows "A" x2 and "B" x1 give
        // "A*2\nB*1", with no trailing newline after the last row.
        StringBuffer goodBuffer = new StringBuffer();
        double totalprice = 0;
        for (int i = 0; i < cartBeen.size(); i++) {
            CartBean cartBean = cartBeen.get(i);
            String good = genGoodsString(cartBean.getName(), cartBean.getTypeName(), cartBean.getModelName());

            if (i != cartBeen.size() - 1) {
                goodBuffer.append(good + "*" + cartBean.getCount() + "\n");
            } else {
                goodBuffer.append(good + "*" + cartBean.getCount());
            }

            // Sums each row's stored total rather than recomputing count times price.
            totalprice = GetTotal.getAddTotalDouble(totalprice, cartBean.getTotal());
        }

        String userid = user.getMobilePhoneNumber();
        String address = user.getAdress();

        final OrdersBean bean = new OrdersBean();
        bean.setId(RandomNum());
        bean.setUserid(userid);
        bean.setGoods(goodBuffer.toString());
        // The combined order is stored as one unit whose price equals the whole cart total, since
        // the goods string already carries the per-item counts.
        bean.setCount(1);
        bean.setPrices(totalprice);
        bean.setTotal(totalprice);
        bean.setState(1);
        bean.setAddress(address);
        String[] ways = new String[]{"微信支付", "支付宝支付"};
        new LovelyChoiceDialog(context)
                .setTopColorRes(R.color.ysf_white)
                .setTitle("选择结算方式")
                .setMessage("每单货物15元配送费")
                .setIcon(R.drawable.ic_pay)
                .setItems(ways, new LovelyChoiceDialog.OnItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(int position, String item) {
                        switch (position) {
                            case 0: {
                                bean.setPayways(0);
                                WeChatWay(context, bean);
                                // false selects the listpaid broadcast, which carries no position
                                // and stands for the whole list.
                                sendBroadcast(false);
                                break;
                            }
                            case 1: {
                                bean.setPayways(1);
                                AliPayWay(context, bean);
                                sendBroadcast(false);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                })
                .show();
    }


    /**
     * 在未支付订单当中的结算
     * Sends a broadcast which closes the old order.
     */

    public void showOrderPayDialog(Context context, OrdersBean ordersBean) {
        // Captured before the switch because the pay cases overwrite the bean's id, and the close
        // broadcast must carry the id the old order was saved under.
        final String OLD_ORDER_ID = ordersBean.getId();
        Log.d(TAG, "Bean: " + ordersBean.toString());
        String[] ways = new String[]{"关闭订单", "微信支付", "支付宝支付"};
        new LovelyChoiceDialog(context)
                .setTopColorRes(R.color.ysf_white)
                .setTitle("选择结算方式")
                .setMessage("每单货物15元配送费")
                .setIcon(R.drawable.ic_pay)
                .setItems(ways, new LovelyChoiceDialog.OnItemSelectedListener<String>() {
                    @Override
                    public void onItemSelected(int position, String item) {
                        switch (position) {
                            // Option 0 only closes the old order, with no payment.
                            case 0: {
                                //closeOldOrder
                                sendCloseWeChatOrderBroadcast(OLD_ORDER_ID);
                                break;
                            }
                            case 1: {
                                ordersBean.setPayways(0);
                                //ID must be renewed, as there is only one order generated by clicking every order.
                                //orderId is the time as prefix and 4 random digits at the end
                                ordersBean.setId(RandomNum());
                                WeChatWay(context, ordersBean);
                                //Way to close local old order
                                sendCloseWeChatOrderBroadcast(OLD_ORDER_ID);
                                break;
                            }
                            case 2: {
                                //关闭微信支付没支付的订单
                                sendCloseWeChatOrderBroadcast(OLD_ORDER_ID);
                                // Here the close is sent before paying, whereas the WeChat case
                                // sends it after starting payment; in both cases the broadcast
                                // carries the old id while the bean continues under a new one.
                                ordersBean.setPayways(1);
                                ordersBean.setId(RandomNum());
                                AliPayWay(context, ordersBean);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                })
                .show();
    }


    /**
     * Starts an AsyncTask that POSTs the order to weChatPayUrl; with the server's prepay data it
     * then writes the order via genOrder and hands a PayReq to the WeChat app.
     */
    private void WeChatWay(Context context, final OrdersBean ordersBean) {
        final double total = ordersBean.getTotal();
        final String orderNum = ordersBean.getId();
        Log.d(TAG, "WeChatWay: total " + total);
        class WeChatWayAsyncTask extends AsyncTask<String, Void, String> {

            ProgressDialog progressDialog = new ProgressDialog(context);
            private String payResult = null;
            private String body = "大学帮-商城消费";
            private String detail = "大学帮订单-" + orderNum;
            private String attach = "购买商品";
            private String out_trade_no = orderNum;
            /**
             * Converts yuan to whole cents, rounding to absorb floating-point error; for example a
             * total of 12.5 gives 1250.
             */
            private int total_fee = (int) Math.round(total * 100);

            @Override
            protected void onPreExecute() {
                progressDialog.setTitle("生成订单中");
                progressDialog.setMessage("请稍等");
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... strings) {
                Map map = new HashMap();
                map.put("body", body);
                map.put("detail", detail);
                map.put("attach", attach);
                map.put("out_trade_no", out_trade_no);
                // Adds the 15 yuan delivery fee in cents: 1250 + 1500 sends 2750.
                map.put("total_fee", total_fee+15*100);
                try {
                    GetJson getJson = new GetJson();
                    // strings[0] is the weChatPayUrl passed to execute; an IOException leaves
                    // payResult null.
                    payResult = getJson.Get(strings[0], "POST", map);

                    Log.d(TAG, map.toString());

                } catch (IOException e) {
                    e.printStackTrace();
                }

                return payResult;
            }

            //微信支付请求结果
            @Override
            protected void onPostExecute(String payResult) {
                // A null response skips both order creation and the WeChat request.
                if (payResult == null) {
                    Log.d(TAG, "微信支付请求结果" + payResult);

                } else {
                    Log.d(TAG, "微信支付请求结果" + payResult);

                    // The order is written to the order service as soon as the pay server answers,
                    // before the user has actually paid.
                    genOrder(ordersBean);

                    progressDialog.dismiss();

                    JSONObject json = null;
                    try {
                        json = new JSONObject(payResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    IWXAPI api = WXAPIFactory.createWXAPI(context, null, false);
                    //  将该app注册到微信
                    api.registerApp("YOUR_WECHAT_APP_ID");
                    PayReq req = new PayReq();

                    try {
                        // Server JSON keys map onto PayReq fields, for example mch_id to partnerId
                        // and nonce_str to nonceStr; any missing key throws JSONException and no
                        // request is sent to WeChat.
                        req.appId = json.getString("appid");
                        req.partnerId = json.getString("mch_id");
                        req.prepayId = json.getString("prepay_id");
                        req.packageValue = json.getString("packageValue");
                        req.nonceStr = json.getString("nonce_str");
                        req.timeStamp = json.getString("timestamp");
                        req.sign = json.getString("sign");

                        api.sendReq(req);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        new WeChatWayAsyncTask().execute(weChatPayUrl);
    }

    /**
     * 支付宝结算方式
     * 都调用后台接口处理
     */

    private void AliPayWay(final Context context, OrdersBean ordersBean) {

        // Unlike WeChatWay, the order is written before the pay server is contacted, so it exists
        // even if payment never starts.
        genOrder(ordersBean);

        final double total = ordersBean.getTotal();
        final String orderNum = ordersBean.getId();
        Log.d(TAG, "AliPayWay: total " + total);
        class AliPayAsyncTask extends AsyncTask<String, Void, Map<String, String>> {
            ProgressDialog progressDialog = new ProgressDialog(context);
            // 返回的支付结果
            private Map<String, String> result = null;
            private String body = "大学帮-商城消费";
            private String detail = "大学帮订单-" + orderNum;
            private String attach = "购买商品";
            private String out_trade_no = orderNum;
            /**
             * Alipay takes the amount in yuan as a double, so no conversion to cents is done here.
             */
            private double total_fee = total;

            @Override
            protected void onPreExecute() {
                progressDialog.setTitle("生成订单中");
                progressDialog.setMessage("请稍等");
                progressDialog.show();
            }

            @Override
            protected Map<String, String> doInBackground(String... strings) {
                try {
                    Map map = new HashMap();
                    map.put("body", body);
                    map.put("detail", detail);
                    map.put("attach", attach);
                    map.put("out_trade_no", out_trade_no);
                    // For example, a total of 12.5 is sent as 27.5.
                    map.put("total_fee", total_fee + 15);//每单加收15元配送费
                    GetJson getJson = new GetJson();
                    String payResult = getJson.Get(strings[0], "POST", map);
                    Log.d(TAG, "doInBackground: payResult" + payResult);
                    // 将返回的结果，传入支付宝支付方法，从而唤起支付宝app进行支付
                    PayTask payTask = new PayTask(MainActivity.sInstance);
                    result = payTask.payV2(payResult, true);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Map<String, String> map) {

                PayResult payResult = new PayResult(map);

                // 支付宝返回码,支付成功结果
                String resultInfo = payResult.getResult();
                String resultStatus = payResult.getResultStatus();

                // Status "9000" marks success; any other status shows the failure toast, and both
                // branches dismiss the progress dialog.
                if (TextUtils.equals(resultStatus, "9000")) {
                    progressDialog.dismiss();
                    Log.d(TAG, "ALIPAYresult" + resultInfo);
                    Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                }

            }

        }
        new AliPayAsyncTask().execute(aliPayUrl);

    }

    /**
     * 生成订单
     *
     * @param ordersBean
     */

    private void genOrder(final OrdersBean ordersBean) {

        // Sends all nine order fields as a PUT to addOrderUrl; the response is only logged, so
        // callers get no signal of success or failure.
        class genOrderAsyncTask extends AsyncTask<String, Void, String> {

            String result;

            @Override
            protected String doInBackground(String... addr) {
                String id = ordersBean.getId();
                String userid = ordersBean.getUserid();
                String goods = ordersBean.getGoods();
                Integer count = ordersBean.getCount();
                double prices = ordersBean.getPrices();
                double total = ordersBean.getTotal();
                Integer state = ordersBean.getState();
                String address = ordersBean.getAddress();
                Integer payways = ordersBean.getPayways();

                final Map map = new HashMap();
                map.put("id", id);
                map.put("userid", userid);
                map.put("goods", goods);
                map.put("count", count);
                map.put("prices", prices);
                map.put("total", total);
                map.put("state", state);
                map.put("address", address);
                map.put("payways", payways);

                try {
                    GetJson getJson = new GetJson();
                    result = getJson.Get(addr[0], "PUT", map);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "" + result);
                return result;
            }
        }
        // The payment flows continue without waiting for this task to finish.
        new genOrderAsyncTask().execute(addOrderUrl);
        Log.d(TAG, "addToOrder");
    }


    /**
     * 关闭老的订单
     * Broadcasts "closeWechatOrders" with the old order id
     *
     * @param OLD_ORDER_ID
     */
    private void sendCloseWeChatOrderBroadcast(final String OLD_ORDER_ID) {

        // Sent through the application context on a new thread, so it does not depend on the
        // dialog's context; the action is com.garvator.closeWechatOrders, with the id under
        // "orderId".
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent mintent = new Intent("com.garvator.closeWechatOrders");
                mintent.putExtra("orderId", OLD_ORDER_ID);
                Application.getMyContext().sendBroadcast(mintent);
            }
        }).start();

    }

    /**
     * 购物车子项目移除
     **/
    private void sendBroadcast(boolean isSingle) {
        // true sends com.garvator.itempaid with itemPosition under "itemposition"; false sends
        // com.garvator.listpaid with no extras.
        if (isSingle) {
            Intent mintent = new Intent("com.garvator.itempaid");

            mintent.putExtra("itemposition", itemPosition);
            Log.d(TAG, "POSI PUT :" + itemPosition);
            Application.getMyContext().sendBroadcast(mintent);
        } else {
            Intent mintent = new Intent("com.garvator.listpaid");

            Application.getMyContext().sendBroadcast(mintent);
        }
    }

    /**
     * 返回18位订单编号
     * 前14位是14位时间年月日时分秒
     * 后4位是随机的数字
     **/
    private String RandomNum() {
        //生成随机数
        int nextInt = (int) (Math.random() * 9000 + 1000);
        //按照规定的格式把时间转换为字符串
        Calendar now = Calendar.getInstance();
        // The random part lies in 1000 to 9999. Pattern "00" pads to at least two digits, so month
        // 3 becomes "03", while the four-digit year and the four-digit random part keep all their
        // digits, giving 4 + 5×2 + 4 = 18 characters.
        DecimalFormat twoDigits = new DecimalFormat("00");
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;//获取到的月份是从0开始计数
        int day = now.get(Calendar.DAY_OF_MONTH);
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int second = now.get(Calendar.SECOND);

        //把时间装成字符串
        return twoDigits.format(year) + twoDigits.format(month) + twoDigits.format(day)
                + twoDigits.format(hour) + twoDigits.format(minute) + twoDigits.format(second)
                + twoDigits.format(nextInt);
    }
}
