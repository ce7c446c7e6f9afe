/*
 * Plain holder for one pending registration. Every field is a String that stays null until set,
 * the codes included.
 */
package com.zenretix.likeStudy.bean;

/**
 * A relative's registration waiting for a parent's approval (QueryAuditUserGrid).
 * status "01" waiting, "02"/"03" decided; isCard "1"/"0"; cTime in ms as text.
 */
public class CheckInfo {
    private String userId;
    private String userName;
    private String realName;
    private String studentId;
    private String studentName;
    private String relationShip;
    /**
     * A text flag, so the check is "1".equals(isCard); any other value, null included, gives false
     * there.
     */
    private String isCard;
    /**
     * A code string: test it with equals("01") rather than ==, since values built from parsed text
     * are separate objects.
     */
    private String status;
    /**
     * Milliseconds held as text, so Long.parseLong is needed before formatting; a null or
     * non-numeric value makes that throw NumberFormatException.
     */
    private String cTime;

    public CheckInfo() {
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getRelationShip() {
        return relationShip;
    }

    public void setRelationShip(String relationShip) {
        this.relationShip = relationShip;
    }

    public String getIsCard() {
        return isCard;
    }

    public void setIsCard(String isCard) {
        this.isCard = isCard;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getcTime() {
        return cTime;
    }

    public void setcTime(String cTime) {
        this.cTime = cTime;
    }
}
