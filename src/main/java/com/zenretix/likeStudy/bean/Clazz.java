/*
 * Middle level of a grade, class and student tree: a Grade holds Clazz objects, and each Clazz
 * holds its Students. The student list is held by reference, so edits made through getStudentsList
 * change this class's own students.
 */
package com.zenretix.likeStudy.bean;

import java.util.ArrayList;

/**
 * A class of a grade with its students; expand marks it opened in the class lists.
 */
public class Clazz extends MyClassTag {
    private String clazzId;
    private String clazzName;
    private String gradeId;
    private String gradeName;
    /**
     * Neither constructor sets it, so every new class starts collapsed (false).
     */
    private boolean expand;
    private ArrayList<Student> studentsList;

    public Clazz() {
    }

    /**
     * Leaves expand false. The no-argument form also leaves studentsList null, so check for null
     * before iterating.
     */
    public Clazz(String clazzId, String clazzName, String gradeId, String gradeName, ArrayList<Student> studentsList) {
        this.clazzId = clazzId;
        this.clazzName = clazzName;
        this.gradeId = gradeId;
        this.gradeName = gradeName;
        this.studentsList = studentsList;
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

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public ArrayList<Student> getStudentsList() {
        return studentsList;
    }

    public void setStudentsList(ArrayList<Student> studentsList) {
        this.studentsList = studentsList;
    }
}
