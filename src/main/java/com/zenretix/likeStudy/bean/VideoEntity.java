package com.zenretix.likeStudy.bean;

/**
 * Public fields with no accessors; size, ID and duration default to 0.
 */
public class VideoEntity {

    public String filePath;
    public String title;
    public int size;
    public int ID;
    public int duration;
    /**
     * 文件路径
     * 资源名
     * 大小
     * 资源id
     * 时长
     */
}
