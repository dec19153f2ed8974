/*
 * Shows the installed app's version name in a simple dialog with one button that closes it.
 */
package com.garvator.kaixue.View.Dialog;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Answers the account page's update check with the installed version.
 */
public class Dialog_Update  extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // If the package lookup throws, version keeps this initial value and the dialog still
        // opens.
        String version = "";
        try {
            // Flag 0 asks for no extra package details; only versionName is needed.
            version = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle("检查更新")
                .setMessage("当前版本 " + version)
                .setPositiveButton("确定", null)
                .create();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
