package com.garvator.kaixue.Model.LoginOrRegister;

import cn.bmob.v3.BmobUser;

/**
 * A user-service user with the school it belongs to and its delivery information.
 */
public class User extends BmobUser {
    private String school;
    private String adress;

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getAdress() {
        return adress;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }
}
