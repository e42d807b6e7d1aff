/*
 * Read-only income record of a description, an amount and a datetime, all three held as strings.
 */
package com.garmenia.weilianjie.bean;

/**
 * 收入记录
 */
public class FortuneHistory {

    private String desc;
    private String amount;
    private String datetime;

    public String getDesc() {
        return desc;
    }

    public String getAmount() {
        return amount;
    }

    public String getDatetime() {
        return datetime;
    }
}
