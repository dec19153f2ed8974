package cn.bmob.v3;

import android.content.Context;

/**
 * Stand-in for the Bmob user service SDK (not served by any registry): users live in memory in
 * this process, see BmobUser. initialize has nothing to connect to.
 */
public class Bmob {
    public static void initialize(Context context, String appId) {
    }
}
