/*
 * An article summary with heading, brief, font_cover, two category levels, comment total and
 * update time. It also holds Long user id lists for favourites and likes.
 */
package com.syvenix.app.network.find;

import java.io.Serializable;
import java.util.List;

public class Article implements Serializable {
    public String heading;
    public String brief;
    public List<Long> fav_user;
    public Integer category_second;
    public Integer category_top;
    public Long id;
    public Integer comment_total;
    public List<Long> likes_user;
    public String font_cover;
    public Long update_time;
}
