/*
 * A name string paired with a value string. Both are nullable.
 */
package com.syvenix.app.network.school;

import java.io.Serializable;

public class Name_Value implements Serializable {
    public String name;
    public String value;
}
