/*
 * Plain data holder for one feed video, with a getter and setter for each field and no logic.
 */
package com.garvator.kaixue.Model.Video;

/**
 * One video of the video feed; cover is a frame of the video itself.
 */
public class VideoBean {
    /**
     * Boxed, so it stays null until it is set.
     */
    private Integer id;
    private String title;
    private String content;
    /**
     * Stored as given. Nothing here checks that videourl or cover holds a usable URL.
     */
    private String videourl;
    private String cover;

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

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
