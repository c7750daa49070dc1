/*
 * Holds a report's date, package code and name, and report id as text. Only the date getter has
 * logic: on read it reformats an 8-character compact date into a slash-separated form and writes
 * that back to the field, so later reads return the formatted value.
 */
package com.drarodor.cloud2.activity.bean;

import android.text.TextUtils;

public class PhysicalExamReportBean {

    private String checkupDate;
    private String packageCode;
    private String packageName;
    private String reportId;

    // Converts an 8-digit yyyyMMdd date to yyyy/MM/dd and keeps the result
    public String getCheckupDate() {
        // A null, empty or already slash-containing value is returned as is, which also makes
        // repeated calls stop reformatting after the first.
        if (TextUtils.isEmpty(checkupDate) || checkupDate.contains("/")) {
            return checkupDate;
        } else {
            // Only the length is checked, not that the characters are digits; for example
            // "12345678" becomes "1234/56/78", and the raw form can only come back through the
            // setter.
            if (checkupDate.length() == 8) {
                this.checkupDate = checkupDate.substring(0, 4) + "/" + checkupDate.substring(4, 6) + "/" + checkupDate.substring(6, 8);
                return this.checkupDate;
            } else {
                // Any other length, such as seven characters, is returned unformatted and left
                // unchanged in the field.
                return checkupDate;
            }
        }
    }

    public void setCheckupDate(String checkupDate) {
        this.checkupDate = checkupDate;
    }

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

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }
}
