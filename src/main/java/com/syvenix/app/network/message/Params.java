/*
 * Extra message attributes. It holds only a nullable Long task_id.
 */
package com.syvenix.app.network.message;

import java.io.Serializable;

public class Params implements Serializable {
    // 申请id
    public Long task_id;
}
