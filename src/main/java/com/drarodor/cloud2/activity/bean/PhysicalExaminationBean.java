/*
 * Describes one physical examination package: code, name, price, introduction text and the sex,
 * marriage, pregnant and fitPeople values. Every value, including price, is a string. Filtering by
 * those values or comparing prices means the caller must interpret or parse them.
 */
package com.drarodor.cloud2.activity.bean;

public class PhysicalExaminationBean {

    private String packageCode;
    private String packageName;
    /**
     * Not parsed or formatted here: a null price stays null, and non-numeric text passes through
     * unchanged.
     */
    private String price;
    private String introduce;
    private String sex;
    private String marriage;
    private String pregnant;
    private String fitPeople;

    public String getPackageCode() {
        return packageCode;
    }

    public void setPackageCode(String packageCode) {
        this.packageCode = packageCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMarriage() {
        return marriage;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public String getPregnant() {
        return pregnant;
    }

    public void setPregnant(String pregnant) {
        this.pregnant = pregnant;
    }

    public void setFitPeople(String fitPeople) {
        this.fitPeople = fitPeople;
    }
}
