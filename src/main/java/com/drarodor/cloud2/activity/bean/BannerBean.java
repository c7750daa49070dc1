/*
 * Holds one banner entry as three strings, an attachment path, an image URL and a title, each with
 * a plain getter and setter and each null until set.
 */
package com.drarodor.cloud2.activity.bean;

public class BannerBean {

    private String attachmentPath;
    private String imgUrl;
    private String title;

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
