/*
 * One XML attribute written as name="value". The value is escaped like element text, double quotes
 * also become &quot;, and the name is written unchanged.
 */
package com.drarodor.cloud2.common;

/**
 * SOAP报文节点属性
 */
public class SoapAttribute {
    private String name;
    private String value;

    public SoapAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String toXml() {
        return name + "=\"" + SoapElement.escape(value).replace("\"", "&quot;") + "\"";
    }
}
