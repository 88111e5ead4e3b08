/*
 * Five nullable values with no logic. timeline and both status fields are Long, while the two fav
 * fields are Integer.
 */
package com.syvenix.app.network;

import java.io.Serializable;

public class Latest implements Serializable {
    public Long timeline;
    public Integer article_fav;
    public Integer school_fav;
    public Long apply_status;
    public Long inbox_status;
}
