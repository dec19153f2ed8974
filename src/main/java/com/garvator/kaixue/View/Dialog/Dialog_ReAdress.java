/*
 * Shows the logged-in user's stored shipping info as the dialog message and lets them replace it
 * with a new name, address and phone. onCreateDialog inflates the form, binds its fields and
 * caches the current user through initView, then wires the two buttons. The confirm button calls
 * reSetAdress, which joins the three fields into one string and updates the cached user's record
 * by object id. Every outcome is reported with a Snackbar on the activity's content view.
 */
package com.garvator.kaixue.View.Dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.garvator.kaixue.Model.LoginOrRegister.User;
import com.garvator.kaixue.R;

import java.util.Objects;

public class Dialog_ReAdress extends DialogFragment {

    TextInputEditText adress,name,tel;
    LinearLayout li;
    View androidView;
    /**
     * Current user, read once while the dialog is built; its object id picks the record to update
     * and its stored address fills the message.
     */
    User cache;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_resetadress,container);
    }

    private void initView(View view){
        // Messages anchor to the activity's root view, not to the dialog's own layout, which is
        // dismissed with the dialog.
        androidView = Objects.requireNonNull(getActivity()).findViewById(android.R.id.content);
        li=view.findViewById(R.id.dialog);
        adress=view.findViewById(R.id.adress);
        name=view.findViewById(R.id.item_name);
        tel=view.findViewById(R.id.tel);
        cache=BmobUser.getCurrentUser(User.class);
    }
    /**
     * Updates only when all three fields hold text; otherwise shows the incomplete-info message
     * and sends nothing.
     */
    public void reSetAdress(){
        if (!TextUtils.isEmpty(name.getText())&&!TextUtils.isEmpty(adress.getText())&&!TextUtils.isEmpty(tel.getText())){
            // A fresh User with only the address set, so the update carries just that field for
            // the cached user's object id.
            User newadress=new User();
            // For example, name "A", address "B" and phone "1" give "A 地址:B 电话:1".
            newadress.setAdress(name.getText().toString()+" 地址:"+adress.getText().toString()+" 电话:"+tel.getText().toString());
            newadress.update(cache.getObjectId(), new UpdateListener() {
                @Override
                public void done(BmobException e) {
                    // A null exception means the remote update succeeded.
                    if (e == null) {
                        Snackbar.make(androidView,"添加成功",BaseTransientBottomBar.LENGTH_SHORT).show();
                    } else {
                        Snackbar.make(androidView,"添加失败",BaseTransientBottomBar.LENGTH_SHORT).show();
                    }
                }
            });

        }else {
            Snackbar.make(androidView,"信息不全",BaseTransientBottomBar.LENGTH_SHORT).show();
        }
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder=new AlertDialog.Builder(getContext());

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_resetadress, null);
        builder.setView(dialogView);
        // Must run before setMessage, because cache is only filled inside initView.
        initView(dialogView);
        builder.setTitle("收货信息");
        // Shows the address as stored before this edit.
        builder.setMessage(cache.getAdress());
        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getDialog().dismiss();
            }
        });
        builder.setPositiveButton("完成修改", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                reSetAdress();
            }
        });
        return builder.create();
    }
}
