/*
 * A country with an id, an Eng_Chs name, a code string, a zoom value and a Coordinate. All fields
 * are nullable.
 */
package com.syvenix.app.network.location;

import com.syvenix.app.network.school.Eng_Chs;

import java.io.Serializable;

public class Country implements Serializable {
    public Integer id;
    public Eng_Chs name;
    public String code;
    public Integer zoom;
    public Coordinate coordinate;
}
