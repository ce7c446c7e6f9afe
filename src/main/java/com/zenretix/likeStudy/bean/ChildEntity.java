/*
 * Plain holder for one class under a grade group, filled only through setters.
 */
package com.zenretix.likeStudy.bean;

import java.util.ArrayList;

/**
 * A class entry under a ParentEntity grade group.
 */
public class ChildEntity {
    private int classid;
    private String classname;
    private ArrayList<String> childNames;

    public ChildEntity() {
    }

    public void setClassid(int classid) {
        this.classid = classid;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to that list show here.
     */
    public void setChildNames(ArrayList<String> childNames) {
        this.childNames = childNames;
    }
}
