/*
 * Plain holder for one camera row. Every field is a String that stays null until its setter runs,
 * and the no-argument constructor lets a parser fill it field by field.
 */
package com.zenretix.likeStudy.bean;

/**
 * A class camera (QueryCameraGrid); the begin/end times ("H:mm") are the two daily viewing windows.
 */
public class CameraInfo {
    /**
     * Ids are Strings too, so match them with equals, not ==.
     */
    private String cameraId;
    private String uid;
    private String account;
    private String cameraName;
    private String pwd;
    /**
     * Held as text and not parsed here. With H:mm there is no leading zero, so string order
     * differs from time order: "10:00" sorts before "9:30". Parse to minutes before comparing a
     * window's start and end, or comparing either with the current time.
     */
    private String beginTime1;
    private String endTime1;
    /**
     * The second window uses the same format and needs the same parsing before any comparison.
     */
    private String beginTime2;
    private String endTime2;
    private String depict;
    private String classesId;
    private String classesName;

    public CameraInfo() {
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getBeginTime1() {
        return beginTime1;
    }

    public void setBeginTime1(String beginTime1) {
        this.beginTime1 = beginTime1;
    }

    public String getEndTime1() {
        return endTime1;
    }

    public void setEndTime1(String endTime1) {
        this.endTime1 = endTime1;
    }

    public String getBeginTime2() {
        return beginTime2;
    }

    public void setBeginTime2(String beginTime2) {
        this.beginTime2 = beginTime2;
    }

    public String getEndTime2() {
        return endTime2;
    }

    public void setEndTime2(String endTime2) {
        this.endTime2 = endTime2;
    }

    public String getDepict() {
        return depict;
    }

    public void setDepict(String depict) {
        this.depict = depict;
    }

    public void setClassesId(String classesId) {
        this.classesId = classesId;
    }

    public String getClassesName() {
        return classesName;
    }

    public void setClassesName(String classesName) {
        this.classesName = classesName;
    }
}
