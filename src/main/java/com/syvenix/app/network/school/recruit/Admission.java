/*
 * Serializable holder of admission data: an open-admission flag, an update time and three
 * RecruitInfo lists.
 */
package com.syvenix.app.network.school.recruit;

import java.io.Serializable;
import java.util.List;

public class Admission implements Serializable {

    public Integer has_open_admission;
    public Long update_time;

    public List<RecruitInfo> all_recruit;

    public List<RecruitInfo> spring;
    public List<RecruitInfo> autumn;
}
