/*
 * Serializable holder pairing an id and creation time with a month string.
 */
package com.syvenix.app.network.report;

import java.io.Serializable;

public class ReportLite implements Serializable {
    public Long id;
    public Long create_time;
    public String month;
}
