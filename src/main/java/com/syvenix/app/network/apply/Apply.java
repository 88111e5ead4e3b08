/*
 * One application record. It holds the School, the Student, the list of TrackPoints, year,
 * semester, update time, Integer cancelled and completed fields, grade, and related users as Info.
 */
package com.syvenix.app.network.apply;

import com.syvenix.app.network.school.School;
import com.syvenix.app.network.user.Info;

import java.io.Serializable;
import java.util.List;

public class Apply implements Serializable {
    public School school_info;
    public Student student;
    public List<TrackPoint> points;
    public Long id;
    public String apply_year;
    public String apply_semester;
    public Long update_time;
    public Integer cancelled;
    public Integer completed;

    public String apply_grade;
    public List<Info> related_user;
}
