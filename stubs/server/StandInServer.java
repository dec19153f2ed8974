package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's two servers, which can't be had here: the backend (Path.ip) and the pay
 * server (Path.payip = base + "dxbpay/"), as one HTTP server on 127.0.0.1 with a free port.
 * Posts, videos, goods, goods types and models come from data.json beside this file; cart rows and
 * orders are kept in memory and change with the requests. Image and video paths answer a
 * placeholder PNG, a post's page a short HTML page. The pay part is a billing stand-in: no order it
 * is asked for is ever paid.
 */
public class StandInServer {
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mOYsGQdSYhhVMOohuGrAQAgTuIQC0gB3QAAAABJRU5ErkJggg==");
    private final HttpServer http;
    private final JSONObject data;
    private final List<JSONObject> cart = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    /** The total_fee of each unpaid order the pay server was asked for, by out_trade_no. */
    public final Map<String, String> unpaid = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextCartId = 1;
    public final String base;

    public StandInServer() throws IOException, JSONException {
        data = new JSONObject(new String(read(StandInServer.class.getResourceAsStream("data.json")), StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }


    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            if (pair.contains("=")) {
                form.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
                        URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
            }
        }
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Object answer;
            synchronized (this) {
                answer = route(exchange.getRequestMethod(), path.substring(1).split("/"), form);
            }
            if (answer == null) {
                status = 404;
                body = new byte[0];
            } else if (answer instanceof byte[]) {
                type = "image/png";
                body = (byte[]) answer;
            } else {
                if (answer.toString().startsWith("<html>")) {
                    type = "text/html; charset=utf-8";
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException | RuntimeException e) {
            status = 400;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String method, String[] p, Map<String, String> form) throws JSONException {
        if (p[0].equals("img") || p[0].equals("video")) {
            return PNG;
        }
        if (p[0].equals("post")) {
            JSONObject post = find(data.getJSONArray("posts"), "id", p[1].replace(".html", ""));
            return post == null ? null : "<html><head><title>" + post.getString("title") + "</title></head><body><h1>"
                    + post.getString("title") + "</h1><p>" + post.getString("content") + "</p></body></html>";
        }
        switch (method + " " + p[0] + (p.length > 1 ? "/" + p[1] : "")) {
            case "GET posts/schoolid":
                return select(data.getJSONArray("posts"), "schoolid", p[2], "imgurl", "posturl");
            case "GET videos/schoolid":
                return select(data.getJSONArray("videos"), "schoolid", p[2], "videourl");
            case "GET goods/type":
                return select(data.getJSONArray("goods"), "type", p[2], "imageurl1", "imageurl2", "imageurl3");
            case "GET goodstype/goodsid":
                return select(data.getJSONArray("goodstype"), "goodsid", p[2]);
            case "GET goodsmodel/goodsid":
                return select(data.getJSONArray("goodsmodel"), "goodsid", p[2]);
            case "GET cart/name": {
                JSONArray rows = select(new JSONArray(cart), "userid", p[4]);
                JSONObject row = find(rows, "name", p[2]);
                return row == null ? "" : row;
            }
            case "GET cart/userid":
                return select(new JSONArray(cart), "userid", p[2]);
            case "PUT cart": {
                JSONObject row = new JSONObject(form);
                row.put("id", nextCartId++);
                row.put("price", Double.parseDouble(form.get("price")));
                row.put("count", Integer.parseInt(form.get("count")));
                row.put("total", Double.parseDouble(form.get("total")));
                cart.add(row);
                return "1";
            }
            case "PUT cart/id": {
                JSONObject row = find(new JSONArray(cart), "id", p[2]);
                if (row == null) {
                    return "0";
                }
                int count = Integer.parseInt(form.get("count"));
                row.put("count", count);
                row.put("total", new BigDecimal(Double.toString(row.getDouble("price"))).multiply(new BigDecimal(count)).doubleValue());
                return "1";
            }
            case "DELETE cart/id":
            case "DELETE cart/userid":
                return String.valueOf(remove(cart, p[1], p[2]));
            case "PUT orders": {
                JSONObject order = new JSONObject(form);
                for (String key : new String[]{"count", "state", "payways"}) {
                    order.put(key, Integer.parseInt(form.get(key)));
                }
                order.put("prices", Double.parseDouble(form.get("prices")));
                order.put("total", Double.parseDouble(form.get("total")));
                order.put("state", 1);
                order.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
                orders.add(order);
                return "1";
            }
            case "GET orders/userid":
                return select(new JSONArray(orders), "userid", p[2]);
            case "DELETE orders/id":
                return String.valueOf(remove(orders, "id", p[2]));
            // The prepay id is made here from out_trade_no rather than got from WeChat Pay's
            // unified order API, so WeChat's app SDK has no real prepayment to open with it.
            case "POST dxbpay/wechatpay": {
                unpaid.put(form.get("out_trade_no"), form.get("total_fee"));
                Map<String, String> req = new TreeMap<>();
                req.put("appid", "wx-stand-in");
                req.put("partnerid", "stand-in");
                req.put("prepayid", "wx" + form.get("out_trade_no"));
                req.put("package", "Sign=WXPay");
                req.put("noncestr", Long.toHexString(random.nextLong()));
                req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                return new JSONObject().put("appid", req.get("appid")).put("mch_id", req.get("partnerid"))
                        .put("prepay_id", req.get("prepayid")).put("packageValue", req.get("package"))
                        .put("nonce_str", req.get("noncestr")).put("timestamp", req.get("timestamp")).put("sign", sign(req));
            }
            // Besides sign, the order string carries only app_id, method and biz_content, while
            // Alipay's app payment order string also needs charset, sign_type, timestamp and
            // version.
            case "POST dxbpay/alipay": {
                unpaid.put(form.get("out_trade_no"), form.get("total_fee"));
                Map<String, String> req = new TreeMap<>();
                req.put("app_id", "stand-in");
                req.put("method", "alipay.trade.app.pay");
                req.put("biz_content", new JSONObject().put("out_trade_no", form.get("out_trade_no"))
                        .put("total_amount", form.get("total_fee")).put("subject", form.get("body")).put("body", form.get("detail")).toString());
                StringBuilder order = new StringBuilder();
                try {
                    for (Map.Entry<String, String> entry : req.entrySet()) {
                        order.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
                    }
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
                return order.append("sign=").append(sign(req)).toString();
            }
            case "POST dxbpay/WeChat_CloseOrder.do": {
                boolean closed = unpaid.remove(form.get("out_trade_no")) != null;
                return new JSONObject().put("return_code", closed ? "SUCCESS" : "FAIL");
            }
            default:
                return null;
        }
    }

    /** The entries whose key equals value; copies with the named relative URLs made absolute. */
    private JSONArray select(JSONArray all, String key, String value, String... urls) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject o = all.getJSONObject(i);
            if (o.getString(key).equals(value)) {
                if (urls.length > 0) {
                    o = new JSONObject(o.toString());
                }
                for (String url : urls) {
                    o.put(url, base + o.getString(url));
                }
                out.put(o);
            }
        }
        return out;
    }

    private JSONObject find(JSONArray all, String key, String value) throws JSONException {
        JSONArray found = select(all, key, value);
        return found.length() == 0 ? null : found.getJSONObject(0);
    }

    private int remove(List<JSONObject> list, String key, String value) throws JSONException {
        int removed = 0;
        for (Iterator<JSONObject> it = list.iterator(); it.hasNext(); ) {
            if (it.next().getString(key).equals(value)) {
                it.remove();
                removed++;
            }
        }
        return removed;
    }

    /**
     * Hex MD5 of the map's toString form, such as {appid=..., noncestr=...}, with no merchant key.
     * WeChat Pay instead signs the &-joined key=value pairs with its API key appended, and Alipay
     * signs with RSA, so these signatures match neither scheme.
     */
    private static String sign(Map<String, String> fields) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(fields.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
