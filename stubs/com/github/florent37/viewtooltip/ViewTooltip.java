package com.github.florent37.viewtooltip;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Stand-in for the ViewTooltip library (not served by any registry): shows the text in a popup
 * below the view once it is on screen, and hides it after the auto-hide time.
 */
public class ViewTooltip {
    public enum Position { BOTTOM }

    private final View view;
    private boolean autoHide;
    private long duration;
    private String text;

    private ViewTooltip(View view) {
        this.view = view;
    }

    public static ViewTooltip on(View view) {
        return new ViewTooltip(view);
    }

    public ViewTooltip autoHide(boolean autoHide, long duration) {
        this.autoHide = autoHide;
        this.duration = duration;
        return this;
    }

    public ViewTooltip position(Position position) {
        return this;
    }

    public ViewTooltip text(String text) {
        this.text = text;
        return this;
    }

    public void show() {
        view.post(() -> {
            TextView tip = new TextView(view.getContext());
            tip.setText(text);
            tip.setTextColor(Color.WHITE);
            tip.setBackgroundColor(Color.DKGRAY);
            tip.setPadding(24, 12, 24, 12);
            final PopupWindow popup = new PopupWindow(tip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.showAsDropDown(view);
            if (autoHide) {
                view.postDelayed(popup::dismiss, duration);
            }
        });
    }
}
