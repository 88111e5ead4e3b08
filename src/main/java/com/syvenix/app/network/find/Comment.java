/*
 * A comment record with an id, the posting user as Info, and a Long update time. It does not
 * implement Serializable.
 */
package com.syvenix.app.network.find;

import com.syvenix.app.network.user.Info;

public class Comment {
    public Long id;
    public Info user;
    public String content; // 评论的内容
    public Long update_time;
    public Integer order_number; // 评论的序号
}
