/*
 * Serializable user record: id, uid, name, email, tel and Attributes, plus Integer role and
 * status.
 */
package com.syvenix.app.network.user;

import java.io.Serializable;

public class Info implements Serializable {

    public Long id;
    public String uid;
    public String name;
    public String email;
    public String tel;
    public Attributes attributes;
    public Integer role;

    public Integer status;
}
