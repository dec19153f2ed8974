/*
 * Password login page used inside a ViewPager. onCreateView inflates the layout, wires the views
 * and initialises Bmob. The login button sends the phone and password to BmobUser.loginByAccount;
 * on success it opens MainActivity and finishes the host activity. The register button moves the
 * pager to index 1, and a text link opens LoginBySMS as a dialog. The context captured in onCreate
 * is used for every toast and intent.
 */
package com.garvator.kaixue.Model.LoginOrRegister;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

import com.github.florent37.viewtooltip.ViewTooltip;
import com.garvator.kaixue.Control.MainActivity;
import com.garvator.kaixue.R;

public class Login extends Fragment {
    Button login;
    Button register;
    TextView loginBycode;
    Context context;
    EditText edphone;
    EditText edpw;
    String TAG = "Login";
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Taken in onCreate so that it is set before onCreateView and the login callback use it.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login,container,false);
        initView(view);
        Bmob.initialize(context,"YOUR_BMOB_APP_ID");
        return view;
    }

    private void initView(View view){
        login = view.findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginByPW();
            }
        });

        // Shows a tooltip under the login button that hides itself after 5000 ms and hints that
        // swiping switches to registration.
        ViewTooltip
                .on(login)
                .autoHide(true, 5000)
                .position(ViewTooltip.Position.BOTTOM)
                .text("滑动切换到注册")
                .show();

        // The pager is looked up in the host activity's view tree, not in this fragment's, so the
        // host layout must contain R.id.viewpager when initView runs.
        final ViewPager viewPager = getActivity().findViewById(R.id.viewpager);
        register = view.findViewById(R.id.registerbtn);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves the pager to its second page (index 1).
                viewPager.setCurrentItem(1);
            }
        });
        edphone = view.findViewById(R.id.edphone);
        edpw = view.findViewById(R.id.edpw);

        loginBycode = view.findViewById(R.id.loginbycode);
        loginBycode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginBySMS loginBySMS = new LoginBySMS();
                // Shows the dialog through this fragment's manager under the tag "code".
                loginBySMS.show(getFragmentManager(),"code");
            }
        });

    }
    private  void loginByPW(){
        BmobUser.loginByAccount(edphone.getText().toString(), edpw.getText().toString(), new LogInListener<User>() {
            @Override
            public void done(User user, BmobException e) {
                // This check runs inside the callback, after the request has returned. An empty
                // phone field shows the hint toast whatever the result was.
                if(TextUtils.isEmpty(edphone.getText())){
                    Toast.makeText(context,"不要偷懒哟(●'◡'●)",Toast.LENGTH_SHORT).show();
                }else if(e==null){
                    // The logged-in user is read back from Bmob's current-user cache rather than
                    // from the callback's user argument.
                    User user1 = BmobUser.getCurrentUser(User.class);
                    Log.d(TAG, "login:"+user1.getSchool());
                    Toast.makeText(context,"登陆成功"+user1.getUsername(),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    // Finishing the host activity takes the login screen off the back stack, so
                    // pressing Back from MainActivity does not return here.
                    getActivity().finish();
                }else{
                    Toast.makeText(context,"登陆失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
