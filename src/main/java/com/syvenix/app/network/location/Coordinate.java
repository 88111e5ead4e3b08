/*
 * Two nullable Double values with no logic. Both default to null.
 */
package com.syvenix.app.network.location;

import java.io.Serializable;

public class Coordinate implements Serializable {
    // 经度
    public Double lng;
    // 纬度
    public Double lat;
}
