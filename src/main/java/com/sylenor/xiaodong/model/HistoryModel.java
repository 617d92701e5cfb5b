/*
 * A pair of content and time strings, fixed at construction, whose fields
 * KxjsqSqliteUtil.insertData writes to the matching columns.
 */
package com.sylenor.xiaodong.model;

/**
 * 一条计算记录：算式和结果，以及计算的时间
 */
public class HistoryModel {
    private String content;
    private String time;

    public HistoryModel(String content, String time) {
        this.content = content;
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
