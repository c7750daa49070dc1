/*
 * Serializable record of one family member's profile and contract-signing state. Most fields are
 * read and written unchanged through plain getters and setters. The sex and sign-status getters
 * instead turn stored codes into Chinese display text, so a caller never gets those raw codes back
 * from them.
 */
package com.drarodor.cloud2.activity.familydoctor.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 描述：成员信息 bean
 */
public class MemberInfo implements Serializable {
    private String address;//地址
    private int age;//年龄
    private long createTime;//创建时间
    private String idCard;//身份证号
    private String master;//是否是户主
    private int masterPsnId;//户主id
    private String name;//真实姓名
    private int patientId; //病人ID
    private String phone;//手机号
    private int psnId;//个人id
    private String relationIdCard;//关系身份证
    private String relationPatId;//关系病人id
    private String sex;//1男 2女 5女性变为男性 6男性变为女性
    private String signStatus;//签约状态
    private String signId;//签约id
    /**
     * This is only a fallback value: getSignStatusName overwrites it from signStatus whenever
     * signStatus is non-empty, so a value given to setSignStatusName survives only while
     * signStatus is null or empty.
     */
    private String signStatusName;//0:已签约 10:待支付 20:待审核 30:已拒绝  90: 未申请  80:已解约
    private String signTime;//签约时间
    public String getSignTime() {
        return signTime;
    }
    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getMaster() {
        return master;
    }

    public void setMaster(String master) {
        this.master = master;
    }

    public int getMasterPsnId() {
        return masterPsnId;
    }

    public void setMasterPsnId(int masterPsnId) {
        this.masterPsnId = masterPsnId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPatientId() {
        return patientId;
    }

    public void setPatientId(int patientId) {
        this.patientId = patientId;
    }

    public int getPsnId() {
        return psnId;
    }

    public void setPsnId(int psnId) {
        this.psnId = psnId;
    }

    public String getRelationIdCard() {
        return relationIdCard;
    }

    public void setRelationIdCard(String relationIdCard) {
        this.relationIdCard = relationIdCard;
    }

    public String getSignStatus() {
        return signStatus;
    }

    public void setSignStatus(String signStatus) {
        this.signStatus = signStatus;
    }

    /**
     * Returns a label, not the stored code: "1" gives 男, "2" gives 女, "5" and "6" give the two
     * change labels, and any other value, including null, gives 未知; the raw code has no getter.
     */
    public String getSex() {
        return "1".equals(sex) ? "男" : ("2".equals(sex) ? "女" : ("5".equals(sex) ? "女性变为男性" :
                ("6".equals(sex) ? "男性变为女性" : "未知")));
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSignId() {
        return signId;
    }

    public void setSignId(String signId) {
        this.signId = signId;
    }

    public String getRelationPatId(){
        return relationPatId;
    }

    public void setRelationPatId(String relationPatId) {
        this.relationPatId = relationPatId;
    }

    public MemberInfo() {
        super();
    }

    /**
     * Recomputes and stores the label on every call while signStatus is non-empty, so signStatus
     * "20" stores and returns 待审核 and an unlisted code such as "40" gives 未知; with null or empty
     * signStatus, whatever was last stored or set is returned unchanged, which may be null.
     */
    public String getSignStatusName() {
        if(!TextUtils.isEmpty(signStatus)) {
            if("0".equals(signStatus)) {
                signStatusName = "已签约";
            } else if("10".equals(signStatus)) {
                signStatusName = "待支付";
            } else if("20".equals(signStatus)) {
                signStatusName = "待审核";
            } else if("30".equals(signStatus)) {
                signStatusName = "已拒绝";
            } else if("90".equals(signStatus)) {
                signStatusName = "未申请";
            } else if("80".equals(signStatus)) {
                signStatusName = "已解约";
            } else {
                signStatusName = "未知";
            }
        }

        return signStatusName;
    }

    public void setSignStatusName(String signStatusName) {
        this.signStatusName = signStatusName;
    }
}
