/*
 * Plain holder for one lesson entry, filled through setters after the no-argument constructor.
 */
package com.zenretix.likeStudy.bean;

/**
 * A day's lesson plan of a class (DailyLessonGrid); date in ms.
 */
public class Course {
    private String title;
    private String content;
    private String detailUrl;
    private String imageUrl;
    private int newsId;
    /**
     * Milliseconds, 0 until set; turn it into a date with, for example, new Date(date).
     */
    private long date;

    public Course() {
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

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
