/*
 * A small XML element tree: a name, optional text, attributes and child elements. XmlUtil.parse
 * builds it, and toXml serializes it recursively.
 */
package com.drarodor.cloud2.common;

import java.util.ArrayList;
import java.util.List;

/**
 * SOAP报文节点
 */
public class SoapElement {
    private String name;
    private String text;
    private List<SoapAttribute> attributes = new ArrayList<SoapAttribute>();
    private List<SoapElement> children = new ArrayList<SoapElement>();

    public void setName(String name) {
        this.name = name;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void addAttribute(SoapAttribute attribute) {
        attributes.add(attribute);
    }

    public void addChild(SoapElement child) {
        children.add(child);
    }

    public String toXml() {
        StringBuilder sb = new StringBuilder("<").append(name);
        for (SoapAttribute attribute : attributes) {
            sb.append(' ').append(attribute.toXml());
        }
        sb.append('>');
        // Text always comes before all child elements in the output; null text adds nothing.
        if (text != null) {
            sb.append(escape(text));
        }
        for (SoapElement child : children) {
            sb.append(child.toXml());
        }
        // Every element gets an explicit closing tag, even when empty, for example <a></a>.
        return sb.append("</").append(name).append('>').toString();
    }

    static String escape(String s) {
        // & is replaced first, so the & inside the &lt; and &gt; produced next is not escaped a
        // second time; null becomes an empty string.
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
