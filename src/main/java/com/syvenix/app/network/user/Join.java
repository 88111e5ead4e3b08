/*
 * Serializable form data: code, person_id, tel and name strings, with province and city stored as
 * Integers.
 */
package com.syvenix.app.network.user;

import java.io.Serializable;

public class Join implements Serializable {

    public String code;
    public String person_id;
    public String tel;
    public String name;

    public Integer province;
    public Integer city;
}
