/*
 * Plain holder for one menu entry, filled through setters. The two long times are separate values
 * that stay 0 until set.
 */
package com.zenretix.likeStudy.bean;

/**
 * A day's menu of the school (DailyFoodGrid); times in ms.
 */
public class DailyDiet {
    private String title;
    private String content;
    private String imageUrl;
    private long createTime;
    /**
     * Kept apart from createTime; nothing here derives one from the other, so each must be set
     * from its own source field.
     */
    private long realTime;
    /**
     * An int code, 0 until set.
     */
    private int type;
    private int newsId;

    public DailyDiet() {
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

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getRealTime() {
        return realTime;
    }

    public void setRealTime(long realTime) {
        this.realTime = realTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }
}
