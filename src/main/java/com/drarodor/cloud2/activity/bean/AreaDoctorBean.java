/*
 * Carries one doctor's profile together with the department and hospital the doctor belongs to,
 * each value kept as a String that stays null until its setter runs. All seventeen fields have
 * setters, but only deptId, deptName, docId, docName, docPhoto, docTitle, hosId, hosName and intro
 * have getters. docEdu, docJob, docSex, goodat, hosDocId, source, weibo and weixin can be written
 * but never read back through this class.
 */
package com.drarodor.cloud2.activity.bean;

public class AreaDoctorBean {

    private String deptId;
    private String deptName;
    private String docEdu;
    private String docId;
    private String docJob;
    private String docName;
    private String docPhoto;
    private String docSex;
    private String docTitle;
    private String goodat;
    /**
     * Separate from docId: nothing here ties the two together, so setting one never changes the
     * other, and code matching doctors must choose which identifier it compares.
     */
    private String hosDocId;
    private String hosId;
    private String hosName;
    private String intro;
    private String source;
    private String weibo;
    private String weixin;

    /**
     * Returns null until setDeptId has run, as does every getter here, since no constructor or
     * initializer gives any field a default.
     */
    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public void setDocEdu(String docEdu) {
        this.docEdu = docEdu;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setDocJob(String docJob) {
        this.docJob = docJob;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getDocPhoto() {
        return docPhoto;
    }

    public void setDocPhoto(String docPhoto) {
        this.docPhoto = docPhoto;
    }

    public void setDocSex(String docSex) {
        this.docSex = docSex;
    }

    public String getDocTitle() {
        return docTitle;
    }

    public void setDocTitle(String docTitle) {
        this.docTitle = docTitle;
    }

    public void setGoodat(String goodat) {
        this.goodat = goodat;
    }

    public void setHosDocId(String hosDocId) {
        this.hosDocId = hosDocId;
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

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }
}
