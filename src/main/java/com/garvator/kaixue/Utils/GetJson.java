package com.garvator.kaixue.Utils;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a form request and returns the response body as text. execute() blocks, so call this off
 * the main thread.
 */
public class GetJson{
    private Response response;
    private OkHttpClient okHttpClient = new OkHttpClient();
    private RequestBody requestBody = null;
    private FormBody.Builder builder = new FormBody.Builder();
    public String Get(String url, String method, Map<String, ?> params) throws IOException {
        System.out.println(params);
        // A fresh builder per call, so one call's fields never go with the next.
        builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                String name = entry.getKey();
                Object value = entry.getValue();
                // A null key or value throws NullPointerException here.
                builder.add(name, value.toString());
            }
        }
        // The method names match by case, so "get" and any unknown name go to the default branch,
        // a GET that sends no form fields.
        switch (method){
            case "GET":
                requestBody = builder.build();
                // A GET request has no body, so the form fields go into the query string.
                FormBody fields = (FormBody) requestBody;
                HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
                for (int i = 0; i < fields.size(); i++) {
                    query.addQueryParameter(fields.name(i), fields.value(i));
                }
                Request getRequest = new Request.Builder().url(query.build()).build();
                response = okHttpClient.newCall(getRequest).execute();
                break;
            case "POST":
                requestBody = builder.build();
                Request postRequest = new Request.Builder().url(url).post(requestBody).build();
                response = okHttpClient.newCall(postRequest).execute();
                break;
            case "PUT":
                requestBody = builder.build();
                Request putRequest = new Request.Builder().url(url).put(requestBody).build();
                response = okHttpClient.newCall(putRequest).execute();
                break;
            case "DELETE":
                requestBody = builder.build();
                Request deleteRequest = new Request.Builder().url(url).delete(requestBody).build();
                response = okHttpClient.newCall(deleteRequest).execute();
                break;
            default:
                requestBody = builder.build();
                Request gRequest = new Request.Builder().url(url).build();
                response = okHttpClient.newCall(gRequest).execute();
                break;
        }
        // The body can be read only once, and string() closes it.
        return response.body().string();
    }
}
