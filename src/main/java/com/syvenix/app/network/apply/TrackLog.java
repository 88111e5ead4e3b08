/*
 * One tracking entry made of a Long time, a user name string and a content string.
 */
package com.syvenix.app.network.apply;

import java.io.Serializable;

public class TrackLog implements Serializable {
    public Long time;
    public String user_name;
    public String content;
}
