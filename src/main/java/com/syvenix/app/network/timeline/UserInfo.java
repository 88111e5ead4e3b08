/*
 * Serializable user summary: uid, name and header strings, Attributes from the user package, a
 * status and two Long update times.
 */
package com.syvenix.app.network.timeline;

import com.syvenix.app.network.user.Attributes;

import java.io.Serializable;

public class UserInfo implements Serializable {

    public String uid;
    public String name;
    public String header;
    public Attributes attributes;
    public Integer status;
    public Long lastUpdate;
    public Long lastMonthUpdate;

}
