/*
 * Holds a JSON object with string values under the keys "0" through "5" and a "hash" key, for Gson
 * to read or write. Each key maps to one private field reached through a plain getter and setter
 * pair, and a key missing from the JSON leaves its field null.
 */
package com.solberix.jsonphp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Report {

    /**
     * A numeric JSON key can't be a Java field name, so SerializedName binds "0" to this field.
     * Expose only matters when Gson is built to skip unannotated fields.
     */
    @SerializedName("0")
    @Expose
    private String part0;

    @SerializedName("1")
    @Expose
    private String part1;

    @SerializedName("2")
    @Expose
    private String part2;

    @SerializedName("3")
    @Expose
    private String part3;

    @SerializedName("4")
    @Expose
    private String part4;

    @SerializedName("5")
    @Expose
    private String part5;

    /**
     * With no SerializedName here, the JSON key comes from the field name under the Gson
     * instance's naming policy.
     */
    @Expose
    private String hash;

    public String get0() {
        return part0;
    }

    public void set0(String part0) {
        this.part0 = part0;
    }

    public String get1() {
        return part1;
    }

    public void set1(String part1) {
        this.part1 = part1;
    }

    public String get2() {
        return part2;
    }

    public void set2(String part2) {
        this.part2 = part2;
    }

    public String get3() {
        return part3;
    }

    public void set3(String part3) {
        this.part3 = part3;
    }

    public String get4() {
        return part4;
    }

    public void set4(String part4) {
        this.part4 = part4;
    }

    public String get5() {
        return part5;
    }

    public void set5(String part5) {
        this.part5 = part5;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

}
