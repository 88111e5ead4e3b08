/*
 * Carries an error reply's name, message, status, request and code. Each field is nullable and has
 * no default.
 */
package com.syvenix.app.network;

import java.io.Serializable;

public class ErrResponse implements Serializable {
    public String name;
    public String message;
    public Integer status;
    public String request;
    public Integer code;
}
