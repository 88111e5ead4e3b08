/*
 * A state or province with an id, an Eng_Chs name, a short name, a zipcode, a zoom value, a
 * Coordinate and a country_id. All fields are nullable.
 */
package com.syvenix.app.network.location;

import com.syvenix.app.network.school.Eng_Chs;

import java.io.Serializable;

public class State implements Serializable {
    public Integer id;
    public Eng_Chs name;
    public String short_name;
    public String zipcode;
    public Integer zoom;
    public Coordinate coordinate;
    public Integer country_id;
}
