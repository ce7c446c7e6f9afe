/*
 * Represents one morning-check entry for a student: a record id, a time string, the student's id
 * and name, and four check results stored as strings (wzyk, hygiene, watch and temperature). Every
 * field is a String, including time and temperature, so the caller must parse them before ordering
 * or comparing them as numbers. An object is built empty and filled by setters, or built in one
 * call by the eight-argument constructor.
 */
package com.zenretix.likeStudy.bean;

public class MorningCheck {
    private String id;
    private String time;
    private String studentId;
    private String studentName;
    private String wzyk;
    private String hygiene;
    private String watch;
    /**
     * Kept as text, so "36.5" and "37" compare as strings unless a caller parses them first.
     */
    private String temperature;

    /**
     * Assigns the arguments in declaration order; since all eight are Strings, the compiler cannot
     * catch a swapped pair such as hygiene and watch.
     */
    public MorningCheck(String id, String time, String studentId, String studentName, String wzyk, String hygiene, String watch, String temperature) {
        this.id = id;
        this.time = time;
        this.studentId = studentId;
        this.studentName = studentName;
        this.wzyk = wzyk;
        this.hygiene = hygiene;
        this.watch = watch;
        this.temperature = temperature;
    }

    public MorningCheck() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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

    public String getWzyk() {
        return wzyk;
    }

    public void setWzyk(String wzyk) {
        this.wzyk = wzyk;
    }

    public String getHygiene() {
        return hygiene;
    }

    public void setHygiene(String hygiene) {
        this.hygiene = hygiene;
    }

    public String getWatch() {
        return watch;
    }

    public void setWatch(String watch) {
        this.watch = watch;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    @Override
    public String toString() {
        // Lists every field single-quoted in declaration order for logging; a null field prints as
        // 'null'.
        return "MorningCheck{" +
                "id='" + id + '\'' +
                ", time='" + time + '\'' +
                ", studentId='" + studentId + '\'' +
                ", studentName='" + studentName + '\'' +
                ", wzyk='" + wzyk + '\'' +
                ", hygiene='" + hygiene + '\'' +
                ", watch='" + watch + '\'' +
                ", temperature='" + temperature + '\'' +
                '}';
    }
}
