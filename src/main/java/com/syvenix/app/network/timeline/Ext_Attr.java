/*
 * Serializable extra attributes for a timeline item: a related id and a month string.
 */
package com.syvenix.app.network.timeline;

import java.io.Serializable;

public class Ext_Attr implements Serializable {

    public Long related_id;

    public String month;
}
