/*
 * Converts network models into database entities and chart models, and reshapes recruitment data
 * for display. School2Compare flattens a School into a DbCompare, pulling location names,
 * code-mapped labels and normalized race percentages from Race2RaceChart. Info2DbUserInfo does the
 * same for user info. Race2RaceChart and Grade2GradePie parse string values and rescale them into
 * rounded percentages. formatRecruit filters, relabels and sorts the list it is given in place.
 * All methods are static and share no state.
 */
package com.syvenix.app.utils;

import android.text.TextUtils;

import com.syvenix.app.database.DbCompare;
import com.syvenix.app.database.DbUserInfo;
import com.syvenix.app.model.GradePie;
import com.syvenix.app.model.RaceChart;
import com.syvenix.app.network.school.Media;
import com.syvenix.app.network.school.Name_Value;
import com.syvenix.app.network.school.School;
import com.syvenix.app.network.school.recruit.Agency;
import com.syvenix.app.network.school.recruit.RecruitInfo;
import com.syvenix.app.network.user.Info;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DataFormatUtil {

    /**
     * school.name and school.student_race_rate are read without null checks, so both must be
     * present. A missing country, state or city, or one without a name, becomes "" for both
     * languages. For religion, public type and type, the code (or "" when the object is missing)
     * is looked up in ConstUtil.codeMap(). The four course and activity fields keep only the
     * Chinese text, and are "" when that text is missing or empty.
     */
    public static DbCompare School2Compare(School school) {
        DbCompare compare = new DbCompare();
        compare.setSchool_uid(school.uid);
        compare.setSchool_name_zh(school.name.zh_CN);
        compare.setSchool_name_en(school.name.en_US);
        compare.setSchool_logo(school.logo);
        compare.setSchool_official_site(school.official_site);
        compare.setSchool_country_zh(school.country != null && school.country.name != null ? school.country.name.zh_CN : "");
        compare.setSchool_country_en(school.country != null && school.country.name != null ? school.country.name.en_US : "");
        compare.setSchool_state_zh(school.state != null && school.state.name != null ? school.state.name.zh_CN : "");
        compare.setSchool_state_en(school.state != null && school.state.name != null ? school.state.name.en_US : "");
        compare.setSchool_city_zh(school.city != null && school.city.name != null ? school.city.name.zh_CN : "");
        compare.setSchool_city_en(school.city != null && school.city.name != null ? school.city.name.en_US : "");

        compare.setSchool_birth(school.school_birth);
        compare.setSchool_acreage(school.acreage);
        compare.setSchool_student_num(school.student_num);
        compare.setSchool_teacher_student_rate(school.teacher_student_rate);
        compare.setSchool_grade_text(school.grade_text);

        compare.setSchool_international_student_rate(school.international_student_rate);
        compare.setSchool_religion(ConstUtil.codeMap().get(school.religion != null ? school.religion.code : ""));
        compare.setSchool_type_public(ConstUtil.codeMap().get(school.type_public != null ? school.type_public.code : ""));
        compare.setSchool_type(ConstUtil.codeMap().get(school.type != null ? school.type.code : ""));
        
        // Race rates are stored after Race2RaceChart rescales them to percentages, not as the raw
        // values received.
        RaceChart raceChart = Race2RaceChart(school.student_race_rate);
        compare.setSchool_student_white_rate(raceChart.whiteRate);
        compare.setSchool_student_black_rate(raceChart.blackRate);
        compare.setSchool_student_asia_rate(raceChart.asiaRate);
        compare.setSchool_student_spanish_rate(raceChart.spanishRate);
        compare.setSchool_student_other_rate(raceChart.otherRate);
        
        compare.setSchool_has_esl(school.has_esl);
        
        compare.setSchool_ap_course((school.ap_course != null && !TextUtils.isEmpty(school.ap_course.zh_CN)) ? school.ap_course.zh_CN : "");
        compare.setSchool_honor_course((school.honor_course != null && !TextUtils.isEmpty(school.honor_course.zh_CN)) ? school.honor_course.zh_CN : "");
        compare.setSchool_social_group((school.social_group != null && !TextUtils.isEmpty(school.social_group.zh_CN)) ? school.social_group.zh_CN : "");
        compare.setSchool_ext_activity((school.ext_activity != null && !TextUtils.isEmpty(school.ext_activity.zh_CN)) ? school.ext_activity.zh_CN : "");

        return compare;
    }

    /**
     * The first constructor argument is passed as null. When attributes is null, all eight
     * attribute-derived fields (header through abroad_phase) are stored as null rather than read.
     */
    public static DbUserInfo Info2DbUserInfo(Info info) {
        DbUserInfo dbUserInfo;
        if (info.attributes != null) {
            dbUserInfo =  new DbUserInfo(null, info.uid, info.name, info.email, info.tel, info.role, info.status, 
                    info.attributes.header, info.attributes.dob, info.attributes.gender, info.attributes.identity,
                    info.attributes.wechat, info.attributes.qq, info.attributes.abroad_country, info.attributes.abroad_phase);
        } else {
            dbUserInfo =  new DbUserInfo(null, info.uid, info.name, info.email, info.tel, info.role, info.status, 
                    null, null, null, null, null, null, null, null);
        }
        return dbUserInfo;
    }

    /**
     * Reverse lookup: scans the keys and returns the first one whose value equals v, or "" when
     * none matches. If several keys share the value, the map's iteration order decides the winner.
     * v must be non-null because v.equals is called on it.
     */
    public static String getKeyByValue(String v, Map<String, String> map) {
        String k = "";
        for (String key : map.keySet()) {
            if (v.equals(map.get(key))) {
                k = key;
                break;
            }
        }
        return k;
    }
    
    public static RaceChart Race2RaceChart(List<Name_Value> race_rate) {
        RaceChart chart = new RaceChart();
        
        for (Name_Value item : race_rate) {
            // Parsed as a float and then truncated, so "12.7" becomes 12; an empty or null value
            // counts as 0, and non-numeric text makes Float.valueOf throw.
            int rate = TextUtils.isEmpty(item.value) ? 0 : Float.valueOf(item.value).intValue();
            // Only the five names matched here are used and any other name is ignored. A repeated
            // name overwrites the earlier value.
            if (item.name.equals("white")) {
                chart.whiteRate = rate;
            } else if (item.name.equals("black")) {
                chart.blackRate = rate;
            } else if (item.name.equals("asia")) {
                chart.asiaRate = rate;
            } else if (item.name.equals("spanish")) {
                chart.spanishRate = rate;
            } else if (item.name.equals("other")) {
                chart.otherRate = rate;
            }
        }
        
        // 防止超出100%
        int total = chart.whiteRate + chart.blackRate + chart.asiaRate + chart.spanishRate + chart.otherRate;
        // Rescales the raw values so that they sum to roughly 100, rounding each by adding 0.5
        // before the cast. For example, white 30, black 30 and asia 30 give a total of 90, so each
        // becomes (3000/90 + 0.5) = 33, and the sum is 99. Rounding can leave the sum slightly off
        // 100. A total of 0 skips the division and leaves every rate at 0.
        if (total > 0) {
            chart.whiteRate = (int) (((float) 100*chart.whiteRate)/total + 0.5f);
            chart.blackRate = (int) (((float) 100*chart.blackRate)/total + 0.5f);
            chart.asiaRate = (int) (((float) 100*chart.asiaRate)/total + 0.5f);
            chart.spanishRate = (int) (((float) 100*chart.spanishRate)/total + 0.5f);
            chart.otherRate = (int) (((float) 100*chart.otherRate)/total + 0.5f);
        }
        
        return chart;
    }
    
    /**
     * Same parsing rules as Race2RaceChart, for the four grade entries Grade9 to Grade12. Each
     * label embeds the raw count, for example "10年级 （25人）", and is built before the rate field is
     * turned into a percentage.
     */
    public static GradePie Grade2GradePie(List<Name_Value> grade) {
        GradePie gradePie = new GradePie();
        
        for (Name_Value item : grade) {
            int rate = TextUtils.isEmpty(item.value) ? 0 : Float.valueOf(item.value).intValue();
            if (item.name.equals("Grade9")) {
                gradePie.grade9 = "9年级 （" + rate + "人）";
                gradePie.grade9Rate = rate;
            } else if (item.name.equals("Grade10")) {
                gradePie.grade10 = "10年级 （" + rate + "人）";
                gradePie.grade10Rate = rate;
            } else if (item.name.equals("Grade11")) {
                gradePie.grade11 = "11年级 （" + rate + "人）";
                gradePie.grade11Rate = rate;
            } else if (item.name.equals("Grade12")) {
                gradePie.grade12 = "12年级 （" + rate + "人）";
                gradePie.grade12Rate = rate;
            }
        }
        // totalCount keeps the raw sum of counts, while the four rate fields are overwritten with
        // percentages. For example, counts of 10, 10, 10 and 0 give totalCount 30 and rates of 33,
        // 33, 33 and 0. With a total of 0, every rate stays 0.
        gradePie.totalCount = gradePie.grade9Rate + gradePie.grade10Rate + gradePie.grade11Rate + gradePie.grade12Rate;
        if (gradePie.totalCount > 0) {
            gradePie.grade9Rate = (int) (((float) 100*gradePie.grade9Rate)/gradePie.totalCount + 0.5f);
            gradePie.grade10Rate = (int) (((float) 100*gradePie.grade10Rate)/gradePie.totalCount + 0.5f);
            gradePie.grade11Rate = (int) (((float) 100*gradePie.grade11Rate)/gradePie.totalCount + 0.5f);
            gradePie.grade12Rate = (int) (((float) 100*gradePie.grade12Rate)/gradePie.totalCount + 0.5f);
        }
        return gradePie;
    }

    /**
     * Each path becomes a Media of type "image", in the same order as the input list.
     */
    public static List<Media> StringList2MediaList(List<String> list) {
        List<Media> mediaList = new LinkedList<Media>();
        for (String temp : list) {
            Media item = new Media();
            item.path = temp;
            item.type = "image";
            mediaList.add(item);
        }
        return mediaList;
    }

    /**
     * Inverse of StringList2MediaList: keeps only each path, in order, and drops the type.
     */
    public static List<String> MediaList2StringList(List<Media> list) {
        List<String> stringList = new LinkedList<String>();
        for (Media temp : list) {
            stringList.add(temp.path);
        }
        return stringList;
    }

    /**
     * Mutates and returns the same list, so the list passed in must support removeAll. An agency
     * is kept only when admission is present and has_open_admission is 1. For each kept agency,
     * all_recruit is replaced by its status-1 spring entries followed by its status-1 autumn
     * entries.
     */
    public static List<Agency> formatRecruit(List<Agency> list) {

        // 剔除掉无招生信息的学校
        List<Agency> needRemoveAgencys = new LinkedList<Agency>();
        for (Agency agency : list) {
            if (agency.admission != null && agency.admission.has_open_admission == 1) {

                // 只保留状态为开放的招生信息
                List<RecruitInfo> newlist = new LinkedList<RecruitInfo>();
                if (agency.admission.spring != null) {
                    boolean isSeason = false;
                    for (RecruitInfo info : agency.admission.spring) {
                        if (info.status == 1) {
                            // Only the first open entry of each season gets the season label.
                            // Later entries in that season keep whatever season value they already
                            // had.
                            if (!isSeason) {
                                info.season = "春季招生";
                                isSeason = true;
                            }
                            newlist.add(info);
                        }
                    }
                }
                if (agency.admission.autumn != null) {
                    boolean isSeason = false;
                    for (RecruitInfo info : agency.admission.autumn) {
                        if (info.status == 1) {
                            if (!isSeason) {
                                info.season = "秋季招生";
                                isSeason = true;
                            }
                            newlist.add(info);
                        }
                    }
                }
                agency.admission.all_recruit = newlist;

            } else {
                needRemoveAgencys.add(agency);
            }
        }
        // Agencies to drop are collected first and removed after the loop, because removing from
        // the list while iterating it with for-each throws ConcurrentModificationException.
        list.removeAll(needRemoveAgencys);

        // 按更新时间排序
        Comparator<Agency> mComparator = new Comparator<Agency>() {
            @Override
            public int compare(Agency p1, Agency p2) {
                int flag = 0;
                // Orders agencies newest first by update_time and returns 0 on ties. admission is
                // dereferenced without a check, which works because the removal above left only
                // agencies whose admission is present.
                if (p1.admission.update_time > p2.admission.update_time) {
                    flag = -1;
                } else if (p1.admission.update_time < p2.admission.update_time) {
                    flag = 1;
                }
                return flag;
            }
        };
        // Collections.sort is stable, so agencies with equal update_time keep the order they had
        // after filtering.
        Collections.sort(list, mComparator);

        return list;
    }
}
