/*
 * A nullable name string paired with a nullable Integer code. Cancel uses it as its reason.
 */
package com.syvenix.app.network.apply;

import java.io.Serializable;

public class Name_Code implements Serializable {
    public String name;
    public Integer code;
}
