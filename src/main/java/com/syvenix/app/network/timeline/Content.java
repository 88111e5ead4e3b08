/*
 * Serializable post body: a text string and a list of image strings.
 */
package com.syvenix.app.network.timeline;

import java.io.Serializable;
import java.util.List;

public class Content implements Serializable {

    public String text;
    public List<String> imgs;
}
