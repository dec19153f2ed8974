/*
 * Supplies rows for a list of AccountList entries. Each row is inflated from the layout id given
 * to the constructor and filled with that entry's icon and name.
 */
package com.garvator.kaixue.Model.Account;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvator.kaixue.R;

import java.util.List;

public class AccountAdapter extends ArrayAdapter<AccountList> {
    /**
     * Layout resource for every row, stored so that getView can inflate the same layout the
     * superclass was given.
     */
    private int resourceId;
    public AccountAdapter(Context context, int id, List<AccountList> data) {
        super(context, id, data);
        resourceId = id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AccountList accountList = getItem(position);
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        // A new view is inflated on every call and convertView is never reused, so each row shown
        // while scrolling is built from scratch.
        View view = layoutInflater.inflate(resourceId, null);
        ImageView add = view.findViewById(R.id.seticon);
        TextView txtView = view.findViewById(R.id.password);
        add.setImageResource(accountList.getImgid());
        txtView.setText(accountList.getItemname());
        return view;
    }
}
