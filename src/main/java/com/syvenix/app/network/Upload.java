/*
 * Describes an uploaded item by three strings: path, source and type.
 */
package com.syvenix.app.network;

import java.io.Serializable;

public class Upload implements Serializable {
    public String path;
    public String source;
    public String type;
}
