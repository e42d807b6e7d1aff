/*
 * Read-only withdrawal record: name, amount and card as strings, an int status, a reason, and a
 * numeric datetime. The class only stores status, so turning it into text is up to the caller.
 */
package com.garmenia.weilianjie.bean;

/**
 * 提现记录，status：0 待审批，1 已审批，2 已驳回，3 已打款；datetime 单位为秒
 */
public class WithdrawHistory {

    private String name;
    private String amount;
    private String card;
    private int status;
    private String reason;
    private long datetime;

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getCard() {
        return card;
    }

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public long getDatetime() {
        return datetime;
    }
}
