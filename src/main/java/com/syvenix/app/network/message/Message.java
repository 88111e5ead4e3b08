/*
 * A message record with an id, creation time, title and content. It also carries Integer type and
 * status codes and a Params object for extra values.
 */
package com.syvenix.app.network.message;

import java.io.Serializable;

public class Message implements Serializable {
    public Long id;
    public Long create_time;
    public String content;
    public String title;
    // 消息的类型
    public Integer content_type;
    public Integer type;
    // 消息的状态
    public Integer status;
    // 额外属性
    public Params params;
}
