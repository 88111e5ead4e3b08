/*
 * A report with a month string and a summary. It has transcript and attendance sections of images
 * with items, and school and homestay sections of images with text.
 */
package com.syvenix.app.network.report;

public class Report {
    public Long id;
    public Long create_time;
    public String month;
    public String summary;
    public Imgs_Items transcripts;
    public Imgs_Items attendance;
    public Imgs_Text school;
    public Imgs_Text homestay;
}
