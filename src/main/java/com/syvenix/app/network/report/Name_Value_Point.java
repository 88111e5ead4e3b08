/*
 * Three nullable strings, name, value and point, that together describe one report row.
 */
package com.syvenix.app.network.report;

import java.io.Serializable;

public class Name_Value_Point implements Serializable {
    public String name;
    public String value;
    public String point;
}
