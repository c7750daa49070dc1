/*
 * Holds one collected doctor entry: a collectId, plus the doctor's id, name, title, docGood text
 * and docphoto, and the hospital and department ids and names. collectId can only be set, never
 * read back through this class, while each of the other nine fields has a getter and a setter.
 */
package com.drarodor.cloud2.activity.bean;

public class CollectDocInfo {

    private String collectId;
    private String docId;
    private String docName;
    private String docTitle;
    private String docGood;
    /**
     * Spelled with a lower-case p, unlike docPhoto in AreaDoctorBean, so its accessors are
     * getDocphoto and setDocphoto, and any name-based mapping must use this spelling.
     */
    private String docphoto;
    private String hosId;
    private String hosName;
    /**
     * depId and depName use the dep prefix where other beans here use dept, which matters for any
     * mapping by field name.
     */
    private String depId;
    private String depName;

    public void setCollectId(String collectId) {
        this.collectId = collectId;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getDocTitle() {
        return docTitle;
    }

    public void setDocTitle(String docTitle) {
        this.docTitle = docTitle;
    }

    public String getDocGood() {
        return docGood;
    }

    public void setDocGood(String docGood) {
        this.docGood = docGood;
    }

    public String getDocphoto() {
        return docphoto;
    }

    public void setDocphoto(String docphoto) {
        this.docphoto = docphoto;
    }

    public String getHosId() {
        return hosId;
    }

    public void setHosId(String hosId) {
        this.hosId = hosId;
    }

    public String getHosName() {
        return hosName;
    }

    public void setHosName(String hosName) {
        this.hosName = hosName;
    }

    public String getDepId() {
        return depId;
    }

    public void setDepId(String depId) {
        this.depId = depId;
    }

    public String getDepName() {
        return depName;
    }

    public void setDepName(String depName) {
        this.depName = depName;
    }
}
