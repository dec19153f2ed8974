/*
 * Plain data holder for one home-feed post, with a getter and setter for each field and no logic
 * of its own.
 */
package com.garvator.kaixue.Model.Home;

/**
 * One post of the home feed; ishot 1 puts it in the banner.
 */
public class HomeBean {
    /**
     * Boxed, so it stays null until it is set.
     */
    private Integer id;
    private String title;
    private String content;
    private String imgurl;
    private String posturl;
    /**
     * Boxed, so a post without the field gives null. Compare it with equals or check for null
     * before unboxing it against 1.
     */
    private Integer ishot;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getPosturl() {
        return posturl;
    }

    public void setPosturl(String posturl) {
        this.posturl = posturl;
    }

    public Integer getIshot() {
        return ishot;
    }

    public void setIshot(Integer ishot) {
        this.ishot = ishot;
    }
}
