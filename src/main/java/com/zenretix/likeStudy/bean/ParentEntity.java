/*
 * Groups a list of ChildEntity items under a grade name, with an integer id and an open flag,
 * forming a two-level structure.
 */
package com.zenretix.likeStudy.bean;

import java.util.ArrayList;

public class ParentEntity {
    private int id;
    private String gradeName;
    /**
     * Defaults to false until setOpen(true) is called.
     */
    private boolean open;
    /**
     * Null until setChilds runs; getChilds returns this same list reference, so changes made
     * through it show here.
     */
    private ArrayList<ChildEntity> childs;

    public String getGradeName() {
        return gradeName;
    }

    public ArrayList<ChildEntity> getChilds() {
        return childs;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setChilds(ArrayList<ChildEntity> childs) {
        this.childs = childs;
    }

    @Override
    public String toString() {
        return "ParentEntity [id=" + id + ", gradeName=" + gradeName
                + ", open=" + open + ", childs=" + childs + "]";
    }
}
