/*
 * A smaller application record that keeps only the current TrackPoint and no related users. Note
 * that student_name is typed as Student, not String.
 */
package com.syvenix.app.network.apply;

import com.syvenix.app.network.school.School;

import java.io.Serializable;

public class ApplyLite implements Serializable {
    public School school_info;
    public Student student_name;
    public Long id;
    public String apply_year;
    public String apply_semester;
    public Long update_time;
    public TrackPoint current_point;
    public Integer cancelled;
    public Integer completed;
}
