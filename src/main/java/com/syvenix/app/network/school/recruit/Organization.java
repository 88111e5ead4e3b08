/*
 * Serializable record of an organization: a Long id plus name, logo, address, tel, email and
 * description strings.
 */
package com.syvenix.app.network.school.recruit;

import java.io.Serializable;

public class Organization implements Serializable {

    public Long id;
    public String name;
    public String logo;
    public String address;
    public String tel;
    public String email;
    public String business_desc;
}
