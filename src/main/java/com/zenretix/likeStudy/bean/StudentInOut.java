/*
 * Summarizes a student's in/out activity: id, name, a long time value, a photo string, and in and
 * out counts held as strings. The six-argument constructor sets every field, while the no-argument
 * one leaves them at their defaults (null strings and a time of 0) for setters to fill.
 */
package com.zenretix.likeStudy.bean;

public class StudentInOut {
    private String studentId;
    private String studentName;
    private long time;
    private String studentPhoto;
    /**
     * The capitalised field name differs from the parameter inCount only in case, so the
     * constructor and setInCount can assign it without this.
     */
    private String InCount;

    public StudentInOut(String studentId, String studentName, long time, String studentPhoto, String inCount, String outCount) {
        this.studentId = studentId;
        this.studentName = studentName;
        this.time = time;
        this.studentPhoto = studentPhoto;
        InCount = inCount;
        OutCount = outCount;
    }

    /**
     * Declared after the first constructor but still set by it, because where a field is declared
     * does not limit where a constructor may assign it.
     */
    private String OutCount;
    public StudentInOut(){

    }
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

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getStudentPhoto() {
        return studentPhoto;
    }

    public void setStudentPhoto(String studentPhoto) {
        this.studentPhoto = studentPhoto;
    }

    public String getInCount() {
        return InCount;
    }

    public void setInCount(String inCount) {
        InCount = inCount;
    }

    public String getOutCount() {
        return OutCount;
    }

    public void setOutCount(String outCount) {
        OutCount = outCount;
    }

    @Override
    public String toString() {
        return "StudentInOut{" +
                "studentId='" + studentId + '\'' +
                ", studentName='" + studentName + '\'' +
                ", time=" + time +
                ", studentPhoto='" + studentPhoto + '\'' +
                ", InCount='" + InCount + '\'' +
                ", OutCount='" + OutCount + '\'' +
                '}';
    }
}
