/*
 * Serializable pair of a token string and an Integer role.
 */
package com.syvenix.app.network.user;

import java.io.Serializable;

public class User implements Serializable {

    public String token;
    public Integer role;
}
