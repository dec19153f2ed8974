package cn.bmob.v3;

import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

/**
 * Stand-in for Bmob's SMS codes (not served by any registry): makes a 6-digit code per phone and
 * writes it to the log in place of sending a text.
 */
public class BmobSMS {
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static int sent;

    public static void requestSMSCode(String phone, String template, QueryListener<Integer> listener) {
        if (phone.isEmpty()) {
            listener.done(null, new BmobException(301, "phone is empty"));
            return;
        }
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (codes) {
            codes.put(phone, code);
            sent++;
        }
        Log.i("BmobSMS", "SMS code for " + phone + ": " + code);
        listener.done(sent, null);
    }

    static boolean check(String phone, String code) {
        synchronized (codes) {
            return code.equals(codes.get(phone));
        }
    }
}
