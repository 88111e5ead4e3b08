/*
 * Serializable wrapper around one Boolean result, which may be null.
 */
package com.syvenix.app.network.timeline;

import java.io.Serializable;

public class Result implements Serializable {

    public Boolean result;
}
