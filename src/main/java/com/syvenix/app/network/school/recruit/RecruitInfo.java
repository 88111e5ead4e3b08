/*
 * Serializable recruiting entry. Season, quota and fee are strings, and status is an Integer.
 */
package com.syvenix.app.network.school.recruit;

import java.io.Serializable;

public class RecruitInfo implements Serializable {

    public String season;
    public String quota;
    public String fee;
    public String requirement;
    public Integer status;
}
