/*
 * Plain holder for one teacher, filled by setters after the no-argument constructor; every text
 * field stays null until set.
 */
package com.zenretix.likeStudy.bean;

/**
 * A teacher of the school (QuerySchoolTeacherGrid).
 */
public class Teacher {
    private String teacherId;
    /**
     * Distinct from teacherId and set separately; neither is derived from the other here.
     */
    private String teacherUserId;
    private String teacherName;
    private String address;
    private String birthday;
    private String duty;
    /**
     * Null when the server sends no number.
     */
    private String mobile;
    private String motto;
    /**
     * A photo reference kept as text. It is null until set, so a view that binds it needs a
     * fallback.
     */
    private String photo;
    /**
     * Starts false for each new teacher.
     */
    private boolean selected;

    public Teacher() {
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public void setTeacherUserId(String teacherUserId) {
        this.teacherUserId = teacherUserId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    /**
     * May return null, as noted on the field, so check it before use.
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMotto() {
        return motto;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
