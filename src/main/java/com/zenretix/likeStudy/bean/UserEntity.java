/*
 * Holds the signed-in account's data in memory, filled through setters after login. Every field
 * except userSign starts null.
 */
package com.zenretix.likeStudy.bean;

/**
 * The logged-in user. userType: 2 headmaster, 3 teacher, 4 parent.
 */
public class UserEntity {
    /**
     * Ids are Strings; compare them with equals.
     */
    private String userID;
    /**
     * 0 until setUserType runs, which matches none of the known codes, so any role check fails
     * until the value is set.
     */
    private int userType;
    private String userName;
    private String userRealName;
    /**
     * Starts as "", so getUserSign does not return null unless null is passed to the setter.
     */
    private String userSign = "";
    private String userPhoto;
    private String schoolID;
    /**
     * The password as typed at login.
     */
    private String userPassword;
    private String barcode;

    public UserEntity() {
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserRealName() {
        return userRealName;
    }

    public void setUserRealName(String userRealName) {
        this.userRealName = userRealName;
    }

    public String getUserSign() {
        return userSign;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public String getSchoolID() {
        return schoolID;
    }

    public void setSchoolID(String schoolID) {
        this.schoolID = schoolID;
    }

    /**
     * Returns the stored text exactly as given; nothing here transforms it.
     */
    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
