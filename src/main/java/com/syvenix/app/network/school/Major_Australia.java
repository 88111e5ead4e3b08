/*
 * Holds one plain zh_CN string instead of Major's nested Major_Detail object.
 */
package com.syvenix.app.network.school;

import java.io.Serializable;

public class Major_Australia implements Serializable{
    public String zh_CN;

}
