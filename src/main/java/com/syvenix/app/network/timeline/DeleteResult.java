/*
 * Serializable wrapper around one public boolean field, result, with no other state.
 */
package com.syvenix.app.network.timeline;

import java.io.Serializable;

/**
 * 删除接口调用结果
 */
public class DeleteResult implements Serializable {
    public boolean result;
}
