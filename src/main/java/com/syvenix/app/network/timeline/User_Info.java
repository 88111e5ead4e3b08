/*
 * Serializable record joining a numeric user_id with both the Info and UserInfo forms, plus its
 * own status and update times.
 */
package com.syvenix.app.network.timeline;

import com.syvenix.app.network.user.Info;

import java.io.Serializable;

public class User_Info implements Serializable {

    public Long user_id;

    public Info user;
    public UserInfo user_info;

    public Long lastUpdate;
    public Long lastMonthUpdate;
    public Integer status;
}
