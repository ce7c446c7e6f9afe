/*
 * Leaf of the grade, class and student tree, holding one student's profile and entry/exit records.
 * The fields father through photo have getters but no setters, so the full constructor is the only
 * way to fill them. The no-argument form leaves them null and suits records filled by setters.
 */
package com.zenretix.likeStudy.bean;

import java.util.ArrayList;

/**
 * A student of a class, with its entry/exit records; selected marks the student picked in the lists.
 */
public class Student extends MyClassTag {
    private String studentId;
    private String studentNo;
    private String studentName;
    /**
     * Stored as given; nothing here derives it from birthday.
     */
    private int age;
    /**
     * A date as text; this class neither parses nor checks it.
     */
    private String birthday;
    private String clazzId;
    private String clazzName;
    private String gradeName;
    /**
     * False unless passed to the constructor or set, so a new student starts unpicked.
     */
    private boolean selected;
    private String father;
    private String mother;
    private String motto;
    private String address;
    private String duty;
    private String mobile;
    private String photo;
    private String barcode;
    /**
     * The setter and getter pass the list itself, not a copy, so changes made through either are
     * shared.
     */
    private ArrayList<InOutRecord> inOutList;

    public Student() {
    }

    /**
     * Sets neither gradeName nor barcode; give those through their setters afterwards. Most
     * parameters are adjacent Strings, so a swap such as father and mother compiles without error:
     * keep the order shown.
     */
    public Student(String studentId, String studentNo, String studentName, int age, String birthday,
            String clazzId, String clazzName, boolean selected, String father, String mother, String motto,
            String address, String duty, String mobile, String photo, ArrayList<InOutRecord> inOutList) {
        this.studentId = studentId;
        this.studentNo = studentNo;
        this.studentName = studentName;
        this.age = age;
        this.birthday = birthday;
        this.clazzId = clazzId;
        this.clazzName = clazzName;
        this.selected = selected;
        this.father = father;
        this.mother = mother;
        this.motto = motto;
        this.address = address;
        this.duty = duty;
        this.mobile = mobile;
        this.photo = photo;
        // Assigned directly, so the caller's list becomes this student's list.
        this.inOutList = inOutList;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentNo() {
        return studentNo;
    }

    public void setStudentNo(String studentNo) {
        this.studentNo = studentNo;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getClazzId() {
        return clazzId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public String getClazzName() {
        return clazzName;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getFather() {
        return father;
    }

    public String getMother() {
        return mother;
    }

    public String getMotto() {
        return motto;
    }

    public String getAddress() {
        return address;
    }

    public String getDuty() {
        return duty;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhoto() {
        return photo;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public ArrayList<InOutRecord> getInOutList() {
        return inOutList;
    }

    public void setInOutList(ArrayList<InOutRecord> inOutList) {
        this.inOutList = inOutList;
    }
}
