/*
 * Inflates the registration form, keeps its name, phone, password and school views, and on a click
 * of the register button builds a User from their contents and signs it up through the user
 * service. The callback shows a toast with the outcome and, on success, moves the host pager to
 * its login page.
 */
package com.garvator.kaixue.Model.LoginOrRegister;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.garvator.kaixue.R;

/**
 * Register page of the login/register ViewPager. A new user goes back to the login page at 0.
 */
public class Register extends Fragment {
    /**
     * Assigned in onCreateView and read only when the button is clicked. The text is not checked
     * here, so empty fields are sent to the service as they are.
     */
    EditText edname, edphone, edpw;
    Spinner school;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        edname = view.findViewById(R.id.edname);
        edphone = view.findViewById(R.id.edphone);
        edpw = view.findViewById(R.id.edpw);
        school = view.findViewById(R.id.school);
        view.findViewById(R.id.registerbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });
        return view;
    }

    private void register() {
        User user = new User();
        user.setUsername(edname.getText().toString());
        user.setMobilePhoneNumber(edphone.getText().toString());
        user.setPassword(edpw.getText().toString());
        // The spinner must have a selection. With no entries getSelectedItem is null, and toString
        // would throw.
        user.setSchool(school.getSelectedItem().toString());
        // signUp reports through done: e is null on success and otherwise carries the service's
        // error message, which is shown in the failure toast.
        user.signUp(new SaveListener<User>() {
            @Override
            public void done(User user, BmobException e) {
                // On success the host activity must contain R.id.viewpager, as LoginOrRegister's
                // layout does, and item 0 there is the Login page.
                if (e == null) {
                    Toast.makeText(getContext(), "注册成功", Toast.LENGTH_SHORT).show();
                    ((ViewPager) getActivity().findViewById(R.id.viewpager)).setCurrentItem(0);
                } else {
                    Toast.makeText(getContext(), "注册失败 " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
