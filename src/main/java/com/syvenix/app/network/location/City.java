/*
 * A city with an id, an Eng_Chs name, a Coordinate, a zipcode, a zoom value and a
 * state_province_id. All fields are nullable.
 */
package com.syvenix.app.network.location;

import com.syvenix.app.network.school.Eng_Chs;

import java.io.Serializable;

public class City implements Serializable {
    public Integer id;
    public Eng_Chs name;
    public Coordinate coordinate;
    public String zipcode;
    public Integer zoom;
    public Integer state_province_id;
}
