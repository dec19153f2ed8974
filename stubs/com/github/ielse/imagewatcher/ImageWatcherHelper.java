/*
 * Each create makes a new ImageWatcher carrying the error image and loader, added full-size over
 * the activity's content view.
 */
package com.github.ielse.imagewatcher;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Stand-in for the ImageWatcher library's helper (not served by any registry): puts a viewer over
 * the activity's content.
 */
public class ImageWatcherHelper {
    private final Activity activity;
    private int errorImageRes;
    private ImageWatcher.Loader loader;

    private ImageWatcherHelper(Activity activity) {
        this.activity = activity;
    }

    public static ImageWatcherHelper with(Activity activity) {
        return new ImageWatcherHelper(activity);
    }

    public ImageWatcherHelper setErrorImageRes(int errorImageRes) {
        this.errorImageRes = errorImageRes;
        return this;
    }

    public ImageWatcherHelper setLoader(ImageWatcher.Loader loader) {
        this.loader = loader;
        return this;
    }

    public ImageWatcher create() {
        ImageWatcher watcher = new ImageWatcher(activity);
        watcher.errorImageRes = errorImageRes;
        watcher.setLoader(loader);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(watcher,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return watcher;
    }
}
