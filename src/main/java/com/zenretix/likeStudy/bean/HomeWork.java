/*
 * Plain holder for one homework entry, filled through setters after the no-argument constructor.
 */
package com.zenretix.likeStudy.bean;

/**
 * A homework entry of a class (DailyHomeWorkGrid); time is the work's date in ms.
 */
public class HomeWork {
    private String title;
    private String detail;
    private String imageUrl;
    private int newsId;
    /**
     * Milliseconds, 0 until set.
     */
    private long time;
    /**
     * An int code, 0 until set.
     */
    private int type;
    /**
     * The creator's user id as text; compare it with equals, since both sides of such a check are
     * Strings.
     */
    private String creUserId;

    public HomeWork() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreUserId() {
        return creUserId;
    }

    public void setCreUserId(String creUserId) {
        this.creUserId = creUserId;
    }
}
