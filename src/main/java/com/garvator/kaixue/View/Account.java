/*
 * Fragment for the account screen. It inflates fragment_account, fills in the name and school of
 * the current Bmob user, and builds a seven-row settings list. The index of a tapped row picks the
 * action: the address or password dialog, the orders or about screen, a Unicorn customer-service
 * chat, logging out back to login, or an update-check broadcast. onCreateView must run initView
 * before loadAccountData, because loadAccountData writes into the views that initView looks up.
 */
package com.garvator.kaixue.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.bmob.v3.BmobUser;

import com.garvator.kaixue.Control.AboutUs;
import com.garvator.kaixue.Control.LoginOrRegister;
import com.garvator.kaixue.Control.OrdersActivity;
import com.garvator.kaixue.Model.Account.AccountAdapter;
import com.garvator.kaixue.Model.Account.AccountList;
import com.garvator.kaixue.Model.LoginOrRegister.User;
import com.garvator.kaixue.R;
import com.garvator.kaixue.View.Dialog.Dialog_ReAdress;
import com.garvator.kaixue.View.Dialog.Dialog_RePw;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Account extends Fragment {
    FrameLayout fl;
    ImageView header;
    TextView name;
    TextView adress;
    ViewParent Main;
    View fragmentContentView;
    /**
     * This field outlives the fragment's view, so it keeps its rows when onCreateView runs again.
     */
    private List<AccountList> accountList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        fragmentContentView = inflater.inflate(R.layout.fragment_account,container,false);
        initView(fragmentContentView);
        loadAccountData();
        loadSettingList(fragmentContentView);
        return fragmentContentView;
    }

    private void initView(View view) {
        fl = view.findViewById(R.id.Fl);
        name = view.findViewById(R.id.item_name);
        adress = view.findViewById(R.id.adress);
    }

    private void loadAccountData() {
        // Reads the locally cached logged-in user, and the next lines assume one exists, so this
        // fragment must be shown only after login.
        User user = BmobUser.getCurrentUser(User.class);
        name.setText(user.getUsername());
        // The view named adress shows the user's school.
        adress.setText(user.getSchool());

    }

    private void loadSettingList(View view) {
        // Clearing first stops a second onCreateView from doubling the list to fourteen rows.
        accountList.clear();
        // The adapter wraps this same list, so the rows added below before setAdapter are all
        // shown.
        AccountAdapter accountAdapter = new AccountAdapter(getContext(), R.layout.account_item, accountList);
        ListView setting = view.findViewById(R.id.SettingList);
        accountList.add(new AccountList("收货信息",R.drawable.ic_adress));
        accountList.add(new AccountList("我的订单",R.drawable.ic_orders));
        accountList.add(new AccountList("联系客服",R.drawable.ic_chat));
        accountList.add(new AccountList("修改密码",R.drawable.ic_password));
        accountList.add(new AccountList("注销登陆",R.drawable.ic_logout));
        accountList.add(new AccountList("检查更新",R.drawable.ic__updata));
        accountList.add(new AccountList("关于我们",R.drawable.ic_supervisor_account_black_24dp));
        setting.setAdapter(accountAdapter);
        setting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each position matches the order of the add calls above, so reordering those rows
                // means changing these cases too. For example, a tap on the fourth row (position
                // 3) opens Dialog_RePw.
                switch (position){
                    case 0:
                        new Dialog_ReAdress().show(getFragmentManager(),"ReAdress");
                        break;
                    case 1:
                        Intent orderIntent = new Intent(getContext(), OrdersActivity.class);
                        orderIntent .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(orderIntent);
                        break;
                    case 2:
                        chat();
                        break;
                    case 3:
                        new Dialog_RePw().show(getFragmentManager(),"RePW");
                        break;
                    case 4:
                        BmobUser.logOut();   //清除缓存用户对象
                        // requireNonNull throws if the fragment has already been detached from its
                        // activity.
                        Objects.requireNonNull(getActivity()).finish();   //清理当前界面
                        Intent intent = new Intent(getContext() , LoginOrRegister.class);  //重新启动登陆界面
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    case 5:
                        // getActivity is read on the new thread when it runs, so if the fragment
                        // has detached by then, requireNonNull throws on that thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setAction("com.garvator.checkup");
                                Objects.requireNonNull(getActivity()).sendBroadcast(intent);
                            }
                        }).start();
                        break;
                    case 6:
                        Intent intent1 = new Intent(getContext() , AboutUs.class);
                        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent1);
                }
            }
        });
    }

    /**
     * Builds a consult source from three fixed labels and opens Unicorn's service activity titled
     * 咨询, using the fragment's context.
     */
    private void chat() {
        ConsultSource source = new ConsultSource("客服", "咨询", "用户信息");
        Unicorn.openServiceActivity(getContext(), "咨询", source);
    }
}
