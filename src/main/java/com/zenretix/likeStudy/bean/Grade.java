/*
 * Top level of the grade, class and student tree. The id and name are fixed at construction, since
 * they have no setters, while the class list can be swapped.
 */
package com.zenretix.likeStudy.bean;

import java.util.ArrayList;

/**
 * A grade of the school with its classes; expand marks it opened in the class lists.
 */
public class Grade extends MyClassTag {
    private String gradeId;
    private String gradeName;
    /**
     * Starts false, so a new grade stays collapsed until setExpand(true).
     */
    private boolean expand;
    private ArrayList<Clazz> clazzesList;

    public Grade(String gradeId, String gradeName, ArrayList<Clazz> clazzesList) {
        this.gradeId = gradeId;
        this.gradeName = gradeName;
        this.clazzesList = clazzesList;
    }

    public String getGradeId() {
        return gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    /**
     * Returns the held list itself, so adding to it changes this grade.
     */
    public ArrayList<Clazz> getClazzesList() {
        return clazzesList;
    }

    public void setClazzesList(ArrayList<Clazz> clazzesList) {
        this.clazzesList = clazzesList;
    }
}
