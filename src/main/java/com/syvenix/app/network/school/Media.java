/*
 * One media entry described by a type string and a path string.
 */
package com.syvenix.app.network.school;

import java.io.Serializable;

public class Media implements Serializable {
    public String type;
    public String path;
}
