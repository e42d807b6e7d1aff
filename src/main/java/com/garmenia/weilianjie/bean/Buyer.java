/*
 * Serializable, read-only buyer record for a project. Every field, including amount and days, is a
 * string, so any arithmetic on them needs parsing first.
 */
package com.garmenia.weilianjie.bean;

import java.io.Serializable;

/**
 * 项目的买方信息，amount 单位为万，days 为账期天数
 */
public class Buyer implements Serializable {

    private String buyer;
    private String product;
    private String amount;
    private String paytype;
    private String days;

    public String getBuyer() {
        return buyer;
    }

    public String getProduct() {
        return product;
    }

    public String getAmount() {
        return amount;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getDays() {
        return days;
    }
}
