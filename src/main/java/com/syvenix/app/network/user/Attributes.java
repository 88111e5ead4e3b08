package com.syvenix.app.network.user;

import java.io.Serializable;

/**
 * User profile attributes; codes are kept as strings to match the keys of the ConstUtil maps.
 */
public class Attributes implements Serializable {

    public String gender;
    public String dob;
    public String qq;
    public String wechat;

    public String header;
    public AttendSchool school;

    public String identity;

    /**
     * Keys "1" to "5" are resolved through ConstUtil.abroadCountryMap; the phase below uses
     * abroadPhaseMap the same way.
     */
    public String abroad_country;  //1美国 2加拿大 3欧洲 4澳洲 5其他
    public String abroad_phase;    //1小学 2中学 3高中 4大学 5研究生

}
