/*
 * Pairs an integer id with its text: the constructor sets both, and the setters can replace either
 * later.
 */
package com.quadavia.im.bean;

public class Report {
    /**
     * These fields have package access, so code in this package can bypass the accessors.
     */
    int reportId;
    String reportContent;

    public Report(int id, String content){
        reportId = id;
        reportContent = content;
    }

    public String getReportContent() {
        return reportContent;
    }

    public int getReportId() {
        return reportId;
    }

    public void setReportContent(String reportContent) {
        this.reportContent = reportContent;
    }

    public void setReportId(int reportId) {
        this.reportId = reportId;
    }
}
