/*
 * Holds one student's health-measurement record as plain strings: the student's id and name, a
 * date, height, weight, head girth, bust and a free-text description, plus capacity, evaluate and
 * sex, which only setters fill. Values are stored exactly as given, with no parsing, unit
 * conversion or validation, so callers must format and read numbers themselves. An object starts
 * either empty or from the eight-argument constructor, and any field can be changed later through
 * its setter.
 */
package com.zenretix.likeStudy.bean;

public class Healthy {
    private String studentId;
    private String studentName;
    private String fDate;
    private String height;
    private String weight;
    private String headgirth;
    private String bust;
    private String healthDscrb;
    /**
     * Like evaluate and sex, capacity has no constructor parameter, so it stays null unless
     * setCapacity is called after construction.
     */
    private String capacity;
    private String evaluate;
    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }
    public String getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(String evaluate) {
        this.evaluate = evaluate;
    }

    public Healthy() {
    }

    /**
     * Fills the eight core fields in parameter order and leaves sex, capacity and evaluate null;
     * because every argument is a String, swapping height and weight still compiles.
     */
    public Healthy(String studentId, String studentName, String fDate, String height, String weight, String headgirth, String bust, String healthDscrb) {
        this.studentId = studentId;
        this.studentName = studentName;
        this.fDate = fDate;
        this.height = height;
        this.weight = weight;
        this.headgirth = headgirth;
        this.bust = bust;
        this.healthDscrb = healthDscrb;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
    private String sex;
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getfDate() {
        return fDate;
    }

    public void setfDate(String fDate) {
        this.fDate = fDate;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHeadgirth() {
        return headgirth;
    }

    public void setHeadgirth(String headgirth) {
        this.headgirth = headgirth;
    }

    public String getBust() {
        return bust;
    }

    public void setBust(String bust) {
        this.bust = bust;
    }

    public String getHealthDscrb() {
        return healthDscrb;
    }

    public void setHealthDscrb(String healthDscrb) {
        this.healthDscrb = healthDscrb;
    }

    @Override
    public String toString() {
        // Prints studentId through healthDscrb in constructor order for logging, and a null field
        // prints as the text null.
        return "Healthy [studentId=" + studentId +
                ", studentName=" + studentName +
                ", fDate=" + fDate +
                ", height=" + height +
                ", weight=" + weight +
                ", headgirth=" + headgirth +
                ", bust=" + bust +
                ", healthDscrb=" + healthDscrb +
                "]";
    }
}
