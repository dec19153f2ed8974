package com.garvator.kaixue;

import static org.junit.Assert.assertEquals;

import com.garvator.kaixue.Utils.GetJson;
import com.garvator.kaixue.Utils.Path;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class ServerTest extends AppTestBase {
    @Test
    public void cartRowIsAddedCountedListedAndDeletedThroughGetJson() throws Exception {
        String phone = "137" + (System.nanoTime() % 100000000L);
        Map<String, Object> row = new HashMap<>();
        row.put("userid", phone);
        row.put("name", "薯片");
        row.put("content", "零食");
        row.put("imageurl1", Path.ip + "img/goods1a.png");
        row.put("type", "1");
        row.put("price", 3.5);
        row.put("count", 1);
        row.put("total", 3.5);
        row.put("typeName", "");
        row.put("modelName", "");
        assertEquals("", new GetJson().Get(Path.ip + "cart/name/薯片/userid/" + phone, "GET", null));
        new GetJson().Get(Path.ip + "cart/", "PUT", row);
        JSONObject stored = new JSONObject(new GetJson().Get(Path.ip + "cart/name/薯片/userid/" + phone, "GET", null));

        Map<String, Object> count = new HashMap<>();
        count.put("count", 3);
        assertEquals("1", new GetJson().Get(Path.ip + "cart/id/" + stored.getInt("id"), "PUT", count));
        JSONArray rows = new JSONArray(new GetJson().Get(Path.ip + "cart/userid/" + phone, "GET", null));
        assertEquals(1, rows.length());
        assertEquals(3, rows.getJSONObject(0).getInt("count"));
        assertEquals(10.5, rows.getJSONObject(0).getDouble("total"), 0);

        assertEquals("1", new GetJson().Get(Path.ip + "cart/id/" + stored.getInt("id"), "DELETE", null));
        assertEquals("[]", new GetJson().Get(Path.ip + "cart/userid/" + phone, "GET", null));
    }
}
