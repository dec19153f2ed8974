/*
 * Lets the logged-in user change their password. onCreateDialog inflates the form with old, new
 * and confirmation fields, binds them through initView and wires the two buttons. The confirm
 * button calls resetPW, which compares the new password with its confirmation locally and then
 * passes the old and new values to the backend's password change for the current user. Results
 * appear as Snackbars on the activity's content view, which onCreateView looks up.
 */
package com.garvator.kaixue.View.Dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.garvator.kaixue.R;

import java.util.Objects;

public class Dialog_RePw extends DialogFragment {


    TextInputEditText newPW,oldPW,rePw;
     LinearLayout li;
     /**
      * Activity root view used as the Snackbar anchor, so messages outlive the dialog.
      */
     View androidView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.dialog_resetpassword,container,false);
        androidView = Objects.requireNonNull(getActivity()).findViewById(android.R.id.content);
        return view;
    }

    private void resetPW() {
        // the confirmation must match before the password is changed
        if (!newPW.getText().toString().equals(rePw.getText().toString())) {
            Snackbar.make(androidView,"密码不一致",BaseTransientBottomBar.LENGTH_SHORT).show();
            return;
        }
        // The old password is only checked by the backend; a wrong one shows up as the failure
        // message.
        BmobUser.updateCurrentUserPassword(oldPW.getText().toString(), newPW.getText().toString(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    Snackbar.make(androidView,"修改成功",BaseTransientBottomBar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(androidView,"修改失败",BaseTransientBottomBar.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initView(View view) {
        oldPW=view.findViewById(R.id.oldpass);
        newPW=view.findViewById(R.id.newpass);
        rePw=view.findViewById(R.id.repass);
        li=view.findViewById(R.id.dialog);

    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
        View view=getActivity().getLayoutInflater().inflate(R.layout.dialog_resetpassword,null);
        builder.setView(view);
        builder.setTitle("修改密码");
        initView(view);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            resetPW();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getDialog().dismiss();
            }
        });
        return builder.create();
    }
}
