/*
 * Plain holder that pairs a display name with an int image resource id, which AccountAdapter reads
 * to fill one list row.
 */
package com.garvator.kaixue.Model.Account;

public class AccountList {
    private String itemname;
    private int imgid;

    /**
     * The id argument becomes imgid.
     */
    public AccountList(String itemname, int id) {
        this.itemname = itemname;
        this.imgid = id;
    }

    public void setItemname(String itemname){
        this.itemname = itemname;
    }

    public String getItemname(){
        return itemname;
    }

    public void setImgid(int imgid){
        this.imgid = imgid;
    }

    public int getImgid(){
        return imgid;
    }
}
