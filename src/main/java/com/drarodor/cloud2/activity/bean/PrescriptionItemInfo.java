/*
 * Holds one drug line of a prescription: item number, drug code, name and spec, amount with units,
 * and administration, frequency and dosage with its units. The fields are public and the class has
 * setters but no getters, so readers access the fields directly. Amount and dosage are strings
 * paired with separate unit fields, and neither pair is parsed or checked.
 */
package com.drarodor.cloud2.activity.bean;

public class PrescriptionItemInfo {

    public String itemNo;
    public String drugCode;
    public String drugName;
    public String drugSpec;
    public String amount;
    public String units;
    public String administration;
    public String frequency;
    public String dosage;
    public String dosageUnits;

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    public void setDrugCode(String drugCode) {
        this.drugCode = drugCode;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public void setDrugSpec(String drugSpec) {
        this.drugSpec = drugSpec;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setAdministration(String administration) {
        this.administration = administration;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public void setDosageUnits(String dosageUnits) {
        this.dosageUnits = dosageUnits;
    }
}
