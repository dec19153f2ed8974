/*
 * Dialog for logging in with an SMS code. onCreateDialog initialises Bmob, inflates
 * fragmeng_login_sms into an AlertDialog and wires the two buttons. The send button asks Bmob to
 * text a code to the entered phone and then runs a 60-second countdown on itself. The login button
 * submits the phone and code to BmobUser.loginBySMSCode; on success it opens MainActivity and
 * finishes the host activity. The view fields are set in initView and read by the callbacks, so
 * they are usable only after onCreateDialog has run.
 */
package com.garvator.kaixue.Model.LoginOrRegister;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.QueryListener;

import com.garvator.kaixue.Control.MainActivity;
import com.garvator.kaixue.R;

import java.util.Timer;
import java.util.TimerTask;

public class LoginBySMS extends DialogFragment {

    Context context;
    Button sendCode,login;
    EditText phone, code;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmeng_login_sms,container,false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The superclass result is discarded, and the dialog returned is the AlertDialog built
        // below.
        super.onCreateDialog(savedInstanceState);
        context = getActivity();
        Bmob.initialize(context, "YOUR_BMOB_APP_ID");


        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated with a null parent because AlertDialog attaches the view itself through
        // setView.
        View view = inflater.inflate(R.layout.fragmeng_login_sms,null);
        AlertDialog.Builder builder = null;
        if(context!=null){
            builder = new AlertDialog.Builder(context);
            builder.setView(view);
            builder.setTitle("验证码登陆");
            // The fields are looked up in this inflated dialog view, not in the view returned by
            // onCreateView.
            initView(view);
        }
        return builder.create();

    }

    private void initView(View view){

        sendCode = view.findViewById(R.id.sendcode);
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendSMSCode();
            }
        });
        login = view.findViewById(R.id.login);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginByCode();
            }
        });
        phone = view.findViewById(R.id.edphone);
        code = view.findViewById(R.id.edcode);
    }

    private void sendSMSCode(){
        // The second argument is the SMS template name passed to Bmob. The outcome arrives through
        // done.
        BmobSMS.requestSMSCode(phone.getText().toString(), "大学帮", new QueryListener<Integer>() {
            @Override
            public void done(Integer integer, BmobException e) {
                if(e==null){
                    Toast.makeText(getContext(),"验证码已发送",Toast.LENGTH_LONG).show();
                    // Stops further code requests until the countdown reaches zero.
                    sendCode.setClickable(false);

                    // Counts down once a second on the button and re-enables it at zero
                    final Timer timer = new Timer();
                    // A one-element array lets the anonymous TimerTask change the count, because
                    // captured locals must be effectively final. The first run happens at once
                    // (delay 0) and shows 59. At 59 s the count reaches 0, the button is
                    // re-enabled and the timer stops.
                    final int[] second = {60};
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // This runs on the Timer's background thread, so the label update is
                            // posted to the UI thread, the only thread that may touch views.
                            second[0]--;
                            sendCode.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(second[0]==0){
                                        sendCode.setClickable(true);
                                        sendCode.setText("发送验证码");
                                    }else{
                                        sendCode.setText(String.valueOf(second[0])+"s后重新发送");
                                    }
                                }
                            });

                            // Cancelling from inside the task stops further runs. The count no
                            // longer changes, so the runnable posted just before still sees 0 and
                            // restores the label and clickability.
                            if(second[0]==0){
                                timer.cancel();
                            }
                        }
                    },0,1000);


                }else{
                    Toast.makeText(context,"验证码发送失败",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void loginByCode(){
        BmobUser.loginBySMSCode(phone.getText().toString(), code.getText().toString(), new LogInListener<User>() {
            @Override
            public void done(User user, BmobException e) {
                // The empty-phone check runs after the request has returned, so an empty field
                // shows this toast whatever the result was.
                if(TextUtils.isEmpty(phone.getText())){
                    Toast.makeText(context,"输入手机号",Toast.LENGTH_SHORT).show();
                }else if(e==null){
                    // The user name in the toast comes from Bmob's cached current user, not from
                    // the callback argument.
                    User user1 = BmobUser.getCurrentUser(User.class);
                    Toast.makeText(context,"登陆成功"+user1.getUsername(),Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, MainActivity.class);
                    startActivity(intent);
                    // Finishing the host activity removes the login screen, so pressing Back from
                    // MainActivity does not return to it.
                    getActivity().finish();
                }else{
                    Toast.makeText(getContext(),"登陆失败",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

    }
}
