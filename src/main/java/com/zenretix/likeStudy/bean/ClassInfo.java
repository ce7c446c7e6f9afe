/*
 * Plain holder for one class choice; ids and names alike are Strings that stay null until set.
 */
package com.zenretix.likeStudy.bean;

/**
 * A class of a school offered at registration (QueryClassesSchoolIdGrid).
 */
public class ClassInfo {
    private String classesId;
    private String classesName;
    private String gradeId;
    private String gradeName;

    public ClassInfo() {
    }

    public String getClassesId() {
        return classesId;
    }

    /**
     * Ids are text, so compare them with equals.
     */
    public void setClassesId(String classesId) {
        this.classesId = classesId;
    }

    public String getClassesName() {
        return classesName;
    }

    public void setClassesName(String classesName) {
        this.classesName = classesName;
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
}
