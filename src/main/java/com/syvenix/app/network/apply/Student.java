/*
 * Student fields: Chinese name, passport, and location as State and City objects. All of them are
 * nullable.
 */
package com.syvenix.app.network.apply;

import com.syvenix.app.network.location.City;
import com.syvenix.app.network.location.State;

import java.io.Serializable;

public class Student implements Serializable {
    public String chinese_name;
    // 护照号
    public String passport;
    public State state_province;
    public City city;
}
