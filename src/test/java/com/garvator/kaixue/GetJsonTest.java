package com.garvator.kaixue;

import static org.junit.Assert.assertEquals;

import com.garvator.kaixue.Utils.GetJson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GetJsonTest {
    @Test
    public void eachCallSendsItsOwnFieldsAndGetSendsThemInTheQuery() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", exchange -> {
            asked.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        http.start();
        try {
            String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/cart";
            GetJson getJson = new GetJson();
            getJson.Get(url, "PUT", Collections.singletonMap("count", 2));
            getJson.Get(url, "PUT", Collections.singletonMap("name", "towel"));
            new GetJson().Get(url, "GET", Collections.singletonMap("name", "towel"));
            assertEquals(Arrays.asList("PUT null count=2", "PUT null name=towel", "GET name=towel "), asked);
        } finally {
            http.stop(0);
        }
    }
}
