package com.qiyukf.unicorn.api;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * Stand-in for the Qiyu customer-service SDK (a remote chat service, not served by any registry):
 * opens a plain dialog with the given title that shows the consult source.
 */
public class Unicorn {
    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(source.uri + "\n" + source.title + "\n" + source.custom)
                .setPositiveButton("关闭", null)
                .show();
    }
}
