package com.garvator.kaixue.Utils;

import android.view.View;

/**
 * Measures views.
 */
public class Density {
    /**
     * The height the view wants when nothing limits it, in pixels.
     */
    public int getViewHeight(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return view.getMeasuredHeight();
    }
}
