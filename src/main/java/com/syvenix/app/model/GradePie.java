/*
 * Public mutable fields that pair each grade from 9 to 12 with an integer rate and a label, plus a
 * total count. Each label's default shows zero people.
 */
package com.syvenix.app.model;

public class GradePie {
    public int totalCount;

    public int grade10Rate;

    public String grade10 = "10年级 （0人）";

    public int grade11Rate;

    public String grade11 = "11年级 （0人）";


    public int grade9Rate;

    public String grade9 = "9年级 （0人）";

    public int grade12Rate;

    public String grade12 = "12年级 （0人）";

}
