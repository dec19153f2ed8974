/*
 * Builds an AlertDialog whose view stacks a coloured top row of icon and title, then a message,
 * then a list. A list tap dismisses the dialog before calling the listener with the position and
 * item.
 */
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.graphics.Color;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

/**
 * Stand-in for the LovelyDialog library's choice dialog (not served by any registry): a coloured
 * top with icon and title, a message, and the items; a tap closes it and hands on the item.
 */
public class LovelyChoiceDialog {
    public interface OnItemSelectedListener<T> {
        void onItemSelected(int position, T item);
    }

    private final Context context;
    private final LinearLayout top;
    private final ImageView icon;
    private final TextView title;
    private final TextView message;
    private final ListView list;
    private final AlertDialog dialog;

    public LovelyChoiceDialog(Context context) {
        this.context = context;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        top = new LinearLayout(context);
        top.setPadding(32, 32, 32, 32);
        icon = new ImageView(context);
        title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        title.setPadding(24, 0, 0, 0);
        top.addView(icon);
        top.addView(title);
        message = new TextView(context);
        message.setPadding(32, 16, 32, 16);
        list = new ListView(context);
        layout.addView(top);
        layout.addView(message);
        layout.addView(list);
        dialog = new AlertDialog.Builder(context).setView(layout).create();
    }

    public LovelyChoiceDialog setTopColorRes(int colorRes) {
        top.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        return this;
    }

    public LovelyChoiceDialog setTitle(CharSequence text) {
        title.setText(text);
        return this;
    }

    public LovelyChoiceDialog setMessage(CharSequence text) {
        message.setText(text);
        return this;
    }

    public LovelyChoiceDialog setIcon(int iconRes) {
        icon.setImageResource(iconRes);
        return this;
    }

    public <T> LovelyChoiceDialog setItems(final T[] items, final OnItemSelectedListener<T> listener) {
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        list.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            listener.onItemSelected(position, items[position]);
        });
        return this;
    }

    public LovelyChoiceDialog show() {
        dialog.show();
        return this;
    }
}
