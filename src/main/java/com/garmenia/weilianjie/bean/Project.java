/*
 * Serializable record for one project: its company, a numeric status, two long timestamps, a stop
 * reason, contact details, a voice clip reference with its length, a list of buyers and tips.
 * Every accessor reads or writes one field directly, with no checks or conversion. The only logic
 * is toString, which builds a one-line debug string.
 */
package com.garmenia.weilianjie.bean;

import java.io.Serializable;
import java.util.List;

public class Project implements Serializable{

    /**
     * Possible status values. setStatus does not check that a value lies in 1 to 4. An unset
     * status keeps the int default 0, which matches none of them.
     */
    public static final int STATUS_SH = 1;
    public static final int STATUS_PF = 2;
    public static final int STATUS_RZ = 3;
    public static final int STATUS_FINISH = 4;

    private String id;
    private String company;
    private int status;
    private long datetime;
    private String stopreason;
    private long stopdatetime;
    private String contact;
    private String contactphone;
    private String position;
    private String voice;
    private int voicelen;
    /**
     * The field is named list but is exposed as getBuyers and setBuyers. The same list reference
     * is stored and returned without copying, so a caller that changes it changes this object.
     * Java serialization of a Project fails unless every element of a non-null list is
     * serializable.
     */
    private List<Buyer> list;
    private String tips;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getDatetime() {
        return datetime;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public String getStopreason() {
        return stopreason;
    }

    public void setStopreason(String stopreason) {
        this.stopreason = stopreason;
    }

    public long getStopdatetime() {
        return stopdatetime;
    }

    public void setStopdatetime(long stopdatetime) {
        this.stopdatetime = stopdatetime;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContactphone() {
        return contactphone;
    }

    public void setContactphone(String contactphone) {
        this.contactphone = contactphone;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public int getVoicelen() {
        return voicelen;
    }

    public void setVoicelen(int voicelen) {
        this.voicelen = voicelen;
    }

    public List<Buyer> getBuyers() {
        return list;
    }

    public void setBuyers(List<Buyer> list) {
        this.list = list;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    @Override
    public String toString() {
        // Prints every field except tips. status, datetime and stopdatetime are wrapped in quotes
        // like strings, while voicelen and the buyer list are not. The buyers print through the
        // list's own toString.
        return "Project{" +
                "id='" + id + '\'' +
                ", company='" + company + '\'' +
                ", status='" + status + '\'' +
                ", datetime='" + datetime + '\'' +
                ", stopreason='" + stopreason + '\'' +
                ", stopdatetime='" + stopdatetime + '\'' +
                ", contact='" + contact + '\'' +
                ", contactphone='" + contactphone + '\'' +
                ", position='" + position + '\'' +
                ", voice='" + voice + '\'' +
                ", voicelen=" + voicelen +
                ", buyers=" + list +
                '}';
    }
}
