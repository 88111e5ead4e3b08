/*
 * Version info holding a version string and one Platform each for android and ios. It is not
 * Serializable.
 */
package com.syvenix.app.network.version;

public class Version {

    public String version;
    public Platform android;
    public Platform ios;
}
