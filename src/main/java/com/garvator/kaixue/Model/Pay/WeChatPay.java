/*
 * Posts the given order description and amount as a form to the pay server's wechatpay endpoint
 * with OkHttp and returns the response body as a string.
 */
package com.garvator.kaixue.Model.Pay;

import com.garvator.kaixue.Utils.Path;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WeChatPay {
    Response response;

    /**
     * Runs synchronously on the calling thread; total_fee is divided by 100 with integer division,
     * so 2750 is sent as "27".
     */
    public String genOrder(String body, String detail, String attach, String out_trade_no, int total_fee) throws IOException {

        OkHttpClient okHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("body", body)
                .add("detail",detail)
                .add("attach",attach)
                .add("out_trade_no",out_trade_no)
                .add("total_fee",String.valueOf(total_fee/100))
                .build();
        Request request = new Request.Builder()
                .url(Path.payip + "wechatpay")
                .post(formBody)
                .build();
        Call call = okHttpClient.newCall(request);
        try {
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response.body().string();
    }
}
