/*
 * Describes one home-page image or news item: detail text, a description, a numeric time, a title,
 * a support count, a news id, a list of image URLs, a creator name and a target URL. Two
 * constructors set the core text and counters, and only the longer one also stores the image list;
 * description, creUserName and targetUrl are reachable only through setters. The image list is
 * kept as the caller's ArrayList, and getImageUrl hands back that same list.
 */
package com.zenretix.likeStudy.bean;

import java.util.ArrayList;

/**
 * 首页图片资源
 */
public class Photos {
    private String detail;
    private String description;
    private long time;
    private String title;
    /**
     * Starts at 0 when the no-argument constructor is used; the other two constructors take it as
     * a parameter.
     */
    private int supportCount;
    private int newsId;
    /**
     * Stays null after the no-argument or five-argument constructor, so code that iterates it must
     * check for null first.
     */
    private ArrayList<String> imageUrl;
    private String creUserName;
    private String targetUrl;

    public String getCreUserName() {
        return creUserName;
    }

    public void setCreUserName(String creUserName) {
        this.creUserName = creUserName;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /**
     * Builds an item with text only: imageUrl, description, creUserName and targetUrl stay null.
     */
    public Photos(String detail, long time, String title, int supportCount, int newsId) {
        this.detail = detail;
        this.time = time;
        this.title = title;
        this.supportCount = supportCount;
        this.newsId = newsId;
    }

    public Photos() {

    }

    public Photos(String detail, long time, String title, int supportCount, int newsId, int readNum, ArrayList<String> imageUrl,int type) {
        this.detail = detail;
        this.time = time;
        this.title = title;
        this.supportCount = supportCount;
        this.newsId = newsId;
        this.imageUrl = imageUrl;
    }


    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public ArrayList<String> getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(ArrayList<String> imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        return "Photos [detail=" + detail + ", time=" + time + ", title="
                + title + ", supportCount=" + supportCount + ", newsId="
                + newsId + ", imageUrl=" + imageUrl + ", type="
                + "]";
    }
}
