/*
 * Represents one answer option in a satisfaction survey, with answer id, content text, value and
 * order, all strings. Because order is text, sorting it as a string would put "10" before "2"
 * unless it is parsed first.
 */
package com.drarodor.cloud2.activity.bean;

public class SatisfactionAnswersBean {

    private String answerId;
    private String content;
    private String value;
    private String order;

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setOrder(String order) {
        this.order = order;
    }
}
