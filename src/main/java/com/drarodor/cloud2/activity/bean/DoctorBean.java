/*
 * Carries one doctor's scheduling and profile data for display and booking. The data covers names,
 * titles, department and hospital identifiers, schedule date and half-day, photo reference and
 * registration fee. Every field is a String, and every accessor only stores or returns its field,
 * so no value is parsed, validated or defaulted here.
 */
package com.drarodor.cloud2.activity.bean;

import java.io.Serializable;

/**
 * Serializable uses Java's default serialization. No serialVersionUID is declared, so the computed
 * id changes when fields change, and instances serialized under one field layout fail to read
 * under another.
 */
public class DoctorBean implements Serializable {
	/**
	 * 医生姓名
	 */
	private String docName;
	/**
	 * 科室id
	 */
	private String deptId;
	/**
	 * 上午/下午
	 */
	private String ampm;

	/**
	 * 医生职称
	 */
	private String docTitle;

	/**
	 * 排班ID
	 */
	private String schemeId;

	private String pltDocId;

	/**
	 * 性别
	 */
	private String sex;

	/**
	 * 科室名称
	 */
	private String deptName;

	/**
	 * 医生擅长
	 */
	private String goodAt;

	private String pltHosId;

	/**
	 * 医院ID
	 */
	private String hosId;

	/**
	 * 排班日期
	 */
	private String resDate;

	/**
	 * 状态
	 */
	private String state;

	/**
	 * 医院等级
	 */
	private String hosLevel;

	/**
	 * 全拼
	 */
	private String qpin;

	/**
	 * 简拼
	 */
	private String jpin;

	/**
	 * 医生id
	 */
	private String docId;

	/**
	 * 医院名称
	 */
	private String hosName;

	/**
	 * 医生照片
	 */
	private String docPhoto;

	private String dcotime;

	private String categor;
	
	private String categorName;
	
	private String hospitalId;

	private String hisDepartmentId;
	
	private String resTimeSign;
	
	/**挂号费**/
	private String regFee;
	
	
	/**
	 * Accessors are grouped loosely, not in field order. Each getter returns the field and each
	 * setter replaces it, with null accepted.
	 */
	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDcotime() {
		return dcotime;
	}

	public void setDcotime(String dcotime) {
		this.dcotime = dcotime;
	}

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

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getDocTitle() {
		return docTitle;
	}

	public void setDocTitle(String docTitle) {
		this.docTitle = docTitle;
	}

	public String getGoodAt() {
		return goodAt;
	}

	public void setGoodAt(String goodAt) {
		this.goodAt = goodAt;
	}

	public String getHosId() {
		return hosId;
	}

	public void setHosId(String hosId) {
		this.hosId = hosId;
	}

	public String getHosLevel() {
		return hosLevel;
	}

	public void setHosLevel(String hosLevel) {
		this.hosLevel = hosLevel;
	}

	public String getHosName() {
		return hosName;
	}

	public void setHosName(String hosName) {
		this.hosName = hosName;
	}

	public String getDocPhoto() {
		return docPhoto;
	}

	public void setDocPhoto(String docPhoto) {
		this.docPhoto = docPhoto;
	}

	public String getDocName() {
		return docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getSchemeId() {
		return schemeId;
	}

	public void setSchemeId(String schemeId) {
		this.schemeId = schemeId;
	}

	public String getResDate() {
		return resDate;
	}

	public void setResDate(String resDate) {
		this.resDate = resDate;
	}

	public String getResTimeSign() {
		return resTimeSign;
	}

	public void setResTimeSign(String resTimeSign) {
		this.resTimeSign = resTimeSign;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
	/**
	 * pltHosId, hosId and hospitalId are separate fields, as are deptId and hisDepartmentId.
	 * Setting one never updates the others, so callers must fill whichever ones the consumer
	 * reads.
	 */
	public String getPltHosId() {
		return pltHosId;
	}

	public void setPltHosId(String pltHosId) {
		this.pltHosId = pltHosId;
	}

	public String getPltDocId() {
		return pltDocId;
	}

	public void setPltDocId(String pltDocId) {
		this.pltDocId = pltDocId;
	}

	public String getJpin() {
		return jpin;
	}

	public void setJpin(String jpin) {
		this.jpin = jpin;
	}

	public String getQpin() {
		return qpin;
	}

	public void setQpin(String qpin) {
		this.qpin = qpin;
	}

	/**
	 * ampm is a free string. No set of allowed values is enforced here.
	 */
	public String getAmpm() {
		return ampm;
	}

	public void setAmpm(String ampm) {
		this.ampm = ampm;
	}

	public String getCategor() {
		return categor;
	}

	public void setCategor(String categor) {
		this.categor = categor;
	}

	public String getCategorName() {
		return categorName;
	}

	public void setCategorName(String categorName) {
		this.categorName = categorName;
	}

	public String getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public String getHisDepartmentId() {
		return hisDepartmentId;
	}

	public void setHisDepartmentId(String hisDepartmentId) {
		this.hisDepartmentId = hisDepartmentId;
	}

	/**
	 * regFee stays text. Any arithmetic or formatting needs parsing first, and that parse fails on
	 * null or non-numeric input.
	 */
	public String getRegFee() {
		return regFee;
	}

	public void setRegFee(String regFee) {
		this.regFee = regFee;
	}
	
	
}
