/*
 * A single text string kept alongside a list of image strings.
 */
package com.syvenix.app.network.report;

import java.util.List;

public class Imgs_Text {
    public String text;
    public List<String> imgs;
}
