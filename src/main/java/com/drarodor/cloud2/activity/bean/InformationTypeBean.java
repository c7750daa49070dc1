/*
 * Pairs an information category id with its display name, both kept as strings.
 */
package com.drarodor.cloud2.activity.bean;

public class InformationTypeBean {

    private String typeId;
    private String typeName;

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
