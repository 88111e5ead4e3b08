/*
 * Serializable pair of a uid string and a key string.
 */
package com.syvenix.app.network.user;

import java.io.Serializable;

public class Change implements Serializable {

    public String uid;
    public String key;
}
