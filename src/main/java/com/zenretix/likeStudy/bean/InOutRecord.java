/*
 * Carries one in/out entry for a student: a marking string, an event time held as a long, two
 * image strings (photo and picture), and the student's id, name, age and birthday. Only inOutTime
 * is numeric, and every other field is an unparsed string. An instance comes either from the
 * no-argument constructor followed by setters or from the eight-argument constructor that sets
 * every field at once, and no accessor checks or changes a value.
 */
package com.zenretix.likeStudy.bean;

public class InOutRecord {
    private String marking;
    /**
     * A primitive long, so an unset record reads 0 rather than null, and its unit is whatever the
     * code that fills it uses.
     */
    private long inOutTime;
    private String photo;
    private String studentId;
    private String studentName;
    private String age;
    private String picture;
    private String birthday;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Every parameter except inOutTime is a String, so a misordered call still compiles; keep the
     * order marking, time, photo, id, name, age, picture, birthday.
     */
    public InOutRecord(String marking, long inOutTime, String photo, String studentId, String studentName, String age, String picture, String birthday){
        this.marking = marking;
        this.inOutTime = inOutTime;
        this.photo = photo;
        this.studentId = studentId;
        this.studentName = studentName;
        this.age = age;
        this.picture = picture;
        this.birthday = birthday;
    }
    public InOutRecord(){

    }
    public String getMarking() {
        return marking;
    }

    public void setMarking(String marking) {
        this.marking = marking;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public long getInOutTime() {
        return inOutTime;
    }

    public void setInOutTime(long inOutTime) {
        this.inOutTime = inOutTime;
    }


    @Override
    public String toString() {
        // Wraps each string field in single quotes, so an empty age shows as age='' while a null
        // one shows as age='null'.
        return "InOutRecord{" +
                "marking='" + marking + '\'' +
                ", inOutTime=" + inOutTime +
                ", photo='" + photo + '\'' +
                ", studentId='" + studentId + '\'' +
                ", studentName='" + studentName + '\'' +
                ", age='" + age + '\'' +
                ", picture='" + picture + '\'' +
                ", birthday='" + birthday + '\'' +
                '}';
    }
}
