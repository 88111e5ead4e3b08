/*
 * A list of image strings kept alongside a list of Name_Value_Point rows.
 */
package com.syvenix.app.network.report;

import java.util.List;

public class Imgs_Items {
    public List<String> imgs;
    public List<Name_Value_Point> items;
}
