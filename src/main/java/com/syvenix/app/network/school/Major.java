/*
 * Wraps a single Major_Detail object under the zh_CN field.
 */
package com.syvenix.app.network.school;

import java.io.Serializable;

public class Major implements Serializable{
    public Major_Detail zh_CN;

}
