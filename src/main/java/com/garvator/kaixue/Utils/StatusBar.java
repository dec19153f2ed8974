package com.garvator.kaixue.Utils;

import android.app.Activity;
import android.view.View;

/**
 * Switches the status bar icons between dark (for a light bar) and light.
 */
public class StatusBar {
    public void setDarkStatusIcon(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
