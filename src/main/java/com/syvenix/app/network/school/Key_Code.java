/*
 * An Integer key paired with a String code. Both are nullable.
 */
package com.syvenix.app.network.school;

import java.io.Serializable;

public class Key_Code implements Serializable {
    public Integer key;
    public String code;
}
