package com.garvator.kaixue.Control;

import android.content.Context;

/**
 * Keeps the application context for code that has no activity at hand, such as broadcasts sent
 * from worker threads.
 */
public class Application extends android.app.Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getMyContext() {
        return context;
    }
}
