/*
 * Two nullable strings, one for undergraduate and one for postgraduate.
 */
package com.syvenix.app.network.school;

import java.io.Serializable;

public class Major_Detail implements Serializable{
    public String undergraduate;
    public String postgraduate;
}
