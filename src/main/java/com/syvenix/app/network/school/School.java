/*
 * A full school profile. It holds Eng_Chs texts for the name, description and other prose, plus
 * test requirements. Location comes as Country, State, City and Coordinate, alongside size and
 * student numbers and Key_Code categories. It also has Name_Value lists for race and grade, Media
 * lists for images and videos, favouriting user ids and authorized agencies.
 */
package com.syvenix.app.network.school;

import com.syvenix.app.network.location.City;
import com.syvenix.app.network.location.Coordinate;
import com.syvenix.app.network.location.Country;
import com.syvenix.app.network.location.State;
import com.syvenix.app.network.school.recruit.Agency;

import java.io.Serializable;
import java.util.List;

public class School implements Serializable {
    public String uid;
    public Eng_Chs name;
    public Eng_Chs description;
    public Eng_Chs characteristic;
    public Eng_Chs social_group;

    /**
     * ielts is a Float, while toefl_code and sat are Strings and toefl is a separate Integer.
     */
    public Float ielts;
    public String toefl_code;
    public String sat;
    public Eng_Chs address;
    public Eng_Chs nearby_transportation;
    public Country country;
    public State state;
    public City city;
    public Coordinate coordinate;
    public String official_site;
    public String school_birth;
    public Integer acreage;
    public String student_num;
    public Integer chinese_student_num;
    public Integer international_student_rate;
    /**
     * type_public, type, religion and lodging arrive as Key_Code pairs, while level is a bare
     * Integer. Filter uses plain Integer fields with the same names.
     */
    public Key_Code type_public;
    public Key_Code type;
    public Integer level;
    public Key_Code religion;
    public Key_Code lodging;
    public Eng_Chs semester_date;
    public Eng_Chs graduation;
    public Eng_Chs surrounding;
    public String teacher_student_rate;
    public Boolean has_esl;

    public Eng_Chs ap_course;
    public Eng_Chs honor_course;
    public Eng_Chs ext_activity;

    public List<Name_Value> student_race_rate;
    public List<Name_Value> grade;

    public String grade_text;
    public String logo;
    public String preview_img;
    public List<Media> media_image;
    public List<Media> media_video;

    public Float enroll_rate;
    public List<Long> fav_user;
    public List<Agency> authorized;
    public Integer rank;

    public String ssat_code;
    public Integer toefl;
}
