/*
 * Plain holder for one drop-off or pick-up record, filled field by field. studentId, classId and
 * studentNo are Strings even when they hold digits.
 */
package com.zenretix.likeStudy.bean;

/**
 * A student brought in or fetched by a relative (QueryInOutSchoolInform); time in ms.
 */
public class EnterLeave {
    private String studentId;
    private String studentName;
    private String studentNo;
    private String relName;
    private String relation;
    private String classId;
    /**
     * Milliseconds, 0 until set.
     */
    private long time;
    /**
     * A photo reference kept as given. It is null when never set, so a view that binds it needs a
     * fallback.
     */
    private String userPhoto;

    public EnterLeave() {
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

    public void setStudentNo(String studentNo) {
        this.studentNo = studentNo;
    }

    public String getRelName() {
        return relName;
    }

    public void setRelName(String relName) {
        this.relName = relName;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }
}
