/*
 * A minimal school entry: a String id plus Chinese and English name strings.
 */
package com.syvenix.app.network.school;

import java.io.Serializable;

public class SchoolFast implements Serializable {
    public String id;
    public String zh_name;
    public String en_name;
}
