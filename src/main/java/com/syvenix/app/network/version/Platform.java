/*
 * Per-platform version data: min_version, download and description strings. Unlike the network
 * classes above, it is not Serializable.
 */
package com.syvenix.app.network.version;

public class Platform {

    public String min_version;
    public String download;
    public String description;
}
