/*
 * Holds one school search result. The four Strings are set once by the constructor and only read
 * afterwards.
 */
package com.zenretix.likeStudy.bean;

/**
 * A school found by name at registration (QuerySchoolNameGrid).
 */
public class SchoolInfo {
    private String sId;
    private String sName;
    private String linkName;
    private String domainId;

    /**
     * Four String parameters in a row, so swapped arguments still compile; keep the order sId,
     * sName, linkName, domainId.
     */
    public SchoolInfo(String sId, String sName, String linkName, String domainId) {
        this.sId = sId;
        this.sName = sName;
        this.linkName = linkName;
        this.domainId = domainId;
    }

    public String getsId() {
        return sId;
    }

    public String getsName() {
        return sName;
    }

    public String getLinkName() {
        return linkName;
    }

    public String getDomainId() {
        return domainId;
    }
}
