/*
 * Serializable, read-only bank card record of card, name, bank, phone and branch, all kept as
 * strings. BankCardListActivity fills a list of these from JSON with Gson and hands the tapped one
 * to WithdrawActivity.
 */
package com.garmenia.weilianjie.bean;

import java.io.Serializable;

/**
 * 银行卡
 */
public class BankCard implements Serializable {

    private String card;
    private String name;
    private String bank;
    private String phone;
    private String branch;

    public String getCard() {
        return card;
    }

    public String getName() {
        return name;
    }

    public String getBank() {
        return bank;
    }

    public String getPhone() {
        return phone;
    }

    public String getBranch() {
        return branch;
    }
}
