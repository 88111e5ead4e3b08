/*
 * One point in an application's tracking. It holds a name, desc, order, warning fields, spending,
 * a Long create time, a current marker and the TrackLog entries recorded under it.
 */
package com.syvenix.app.network.apply;

import java.io.Serializable;
import java.util.List;

public class TrackPoint implements Serializable {
    public Integer passed;
    public String name;
    public String desc;
    public Integer reference;
    public List<TrackLog> tracking;
    public Integer order;
    public Integer warning;
    public Integer warned;
    public Integer spending;
    public Long create;
    public Integer current;
}
