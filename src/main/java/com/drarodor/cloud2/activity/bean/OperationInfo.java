/*
 * Records one operation as text: an id, operation code and name, operation date and operationDoc.
 */
package com.drarodor.cloud2.activity.bean;

public class OperationInfo {

    private String id;
    private String operationCode;
    private String operationName;
    /**
     * Kept as the supplied string with no date parsing, so sorting by date must parse it or rely
     * on the text already being in a sortable format.
     */
    private String operationDate;
    private String operationDoc;

    public void setId(String id) {
        this.id = id;
    }

    public void setOperationCode(String operationCode) {
        this.operationCode = operationCode;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getOperationDate() {
        return operationDate;
    }

    public void setOperationDate(String operationDate) {
        this.operationDate = operationDate;
    }

    public String getOperationDoc() {
        return operationDoc;
    }

    public void setOperationDoc(String operationDoc) {
        this.operationDoc = operationDoc;
    }
}
