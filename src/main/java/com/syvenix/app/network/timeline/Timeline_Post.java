/*
 * Serializable post payload in which occur_date is a String, unlike Timeline's Long. The
 * constructor pre-creates content with an empty image list, so callers can add images directly.
 */
package com.syvenix.app.network.timeline;

import java.io.Serializable;
import java.util.LinkedList;

public class Timeline_Post implements Serializable {

    public String occur_date;
    public String occur_addr;

    public Content content;

    public Timeline_Post() {
        this.content = new Content();
        this.content.imgs = new LinkedList<>();
    }
}
