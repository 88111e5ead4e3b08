/*
 * Serializable timeline entry: id, type, Long timestamps and an address, with its Content, liking
 * user ids, Ext_Attr and a UserInfo.
 */
package com.syvenix.app.network.timeline;

import java.io.Serializable;
import java.util.List;

public class Timeline implements Serializable {

    public Long id;
    public Integer type;
    public Long occur_date;
    public Long create_time;
    public String occur_addr;

    public Content content;
    public List<Long> likes_user;
    public Ext_Attr ext_attr;

    public UserInfo userinfo;
}
