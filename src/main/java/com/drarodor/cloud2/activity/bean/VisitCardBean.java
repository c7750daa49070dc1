/*
 * Carries one visit card's eleven fields in three ways: built from a server JSON object, filled
 * through setters, or flattened into an Android Parcel so it can travel as an Intent extra. The
 * JSON constructor reads each field with its own key through JsonUtils. The Parcel constructor and
 * writeToParcel must handle the fields in exactly the same order and with the same types, because
 * Parcel data carries no field names. CREATOR is the static entry point Android uses to rebuild
 * instances from a Parcel.
 */
package com.drarodor.cloud2.activity.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarodor.cloud2.common.JsonUtils;

import org.json.JSONObject;

public class VisitCardBean implements Parcelable {

    private int id;
    private String cardNum;
    private String cardType;
    private String cardTypeName;
    private String defaultFlag;
    private String commonFlag;
    private String appImei;
    private String psnId;
    private String hosId;
    private String hosName;
    private String sysCode;

    /**
     * Leaves every field at its default: id is 0 and all strings are null.
     */
    public VisitCardBean() {
    }

    public VisitCardBean(JSONObject object) {
        id = JsonUtils.optInt(object, "id");
        // The server key for the card number is "cardNumber", while the field and accessors use
        // cardNum. Renaming either side means keeping this mapping in step.
        cardNum = JsonUtils.optString(object, "cardNumber");
        cardType = JsonUtils.optString(object, "cardType");
        cardTypeName = JsonUtils.optString(object, "cardTypeName");
        defaultFlag = JsonUtils.optString(object, "defaultFlag");
        commonFlag = JsonUtils.optString(object, "commonFlag");
        appImei = JsonUtils.optString(object, "appImei");
        psnId = JsonUtils.optString(object, "psnId");
        hosId = JsonUtils.optString(object, "hosId");
        hosName = JsonUtils.optString(object, "hosName");
        sysCode = JsonUtils.optString(object, "sysCode");
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    public void setCardTypeName(String cardTypeName) {
        this.cardTypeName = cardTypeName;
    }

    public String getDefaultFlag() {
        return defaultFlag;
    }

    public void setDefaultFlag(String defaultFlag) {
        this.defaultFlag = defaultFlag;
    }

    public void setCommonFlag(String commonFlag) {
        this.commonFlag = commonFlag;
    }

    public String getAppImei() {
        return appImei;
    }

    public void setAppImei(String appImei) {
        this.appImei = appImei;
    }

    public void setPsnId(String psnId) {
        this.psnId = psnId;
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

    public void setSysCode(String sysCode) {
        this.sysCode = sysCode;
    }

    /**
     * Reads in the same order writeToParcel writes: one int, then ten strings. Adding, removing or
     * reordering a field on only one side shifts every later value into the wrong field.
     */
    protected VisitCardBean(Parcel in) {
        id = in.readInt();
        cardNum = in.readString();
        cardType = in.readString();
        cardTypeName = in.readString();
        defaultFlag = in.readString();
        commonFlag = in.readString();
        appImei = in.readString();
        psnId = in.readString();
        hosId = in.readString();
        hosName = in.readString();
        sysCode = in.readString();
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcelled form holds no file descriptors or other special
        // objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(cardNum);
        dest.writeString(cardType);
        dest.writeString(cardTypeName);
        dest.writeString(defaultFlag);
        dest.writeString(commonFlag);
        dest.writeString(appImei);
        dest.writeString(psnId);
        dest.writeString(hosId);
        dest.writeString(hosName);
        dest.writeString(sysCode);
    }

    /**
     * Android finds this static field by name when unparcelling, for example when
     * CheckReserveActivity calls getParcelableExtra for the chosen card.
     */
    public static final Parcelable.Creator<VisitCardBean> CREATOR = new Parcelable.Creator<VisitCardBean>() {
        @Override
        public VisitCardBean createFromParcel(Parcel source) {
            return new VisitCardBean(source);
        }

        @Override
        public VisitCardBean[] newArray(int size) {
            // Supplies the typed array Android needs when unparcelling arrays of cards; the
            // entries start null.
            return new VisitCardBean[size];
        }
    };
}
