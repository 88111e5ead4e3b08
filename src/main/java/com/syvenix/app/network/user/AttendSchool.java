/*
 * Serializable school reference held by Attributes: English and Chinese names plus a uid.
 */
package com.syvenix.app.network.user;

import java.io.Serializable;

public class AttendSchool implements Serializable {

    public String en_name;
    public String zh_name;
    public String uid;
}
