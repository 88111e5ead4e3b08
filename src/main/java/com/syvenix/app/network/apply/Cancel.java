/*
 * A cancellation that holds a reason as a Name_Code plus a desc string.
 */
package com.syvenix.app.network.apply;

import java.io.Serializable;

public class Cancel implements Serializable {
    public Name_Code reason;
    public String desc;
}
