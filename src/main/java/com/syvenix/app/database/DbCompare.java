/*
 * Data holder for one school record, the entity that DaoSession pairs with DbCompareDao. It
 * carries an id, a school uid, the name, country, state and city each in a _zh and an _en form,
 * size and student figures, course and activity text and an ESL flag. It has no logic: each field
 * has one getter and one setter, and the constructors set no fields, only the id, or all of them.
 */
package com.syvenix.app.database;

public class DbCompare {

    /**
     * Boxed Long, so it can be null until an id is assigned.
     */
    private Long id;
    /**
     * A separate text identifier, distinct from the numeric id.
     */
    private String school_uid;
    private String school_name_zh;
    private String school_name_en;
    private String school_logo;
    private String school_official_site;
    private String school_country_zh;
    private String school_country_en;
    private String school_state_zh;
    private String school_state_en;
    private String school_city_zh;
    private String school_city_en;
    private String school_birth;
    /**
     * Boxed Integer, so the value may be absent; unboxing a null into int throws
     * NullPointerException.
     */
    private Integer school_acreage;
    /**
     * Held as text, not a number, so callers must parse it before any arithmetic.
     */
    private String school_student_num;
    /**
     * Text, while the international student rate below is an Integer.
     */
    private String school_teacher_student_rate;
    private String school_grade_text;
    private Integer school_international_student_rate;
    private String school_religion;
    private String school_type_public;
    private String school_type;
    /**
     * Nothing here checks that these five rates lie in a range or add up to any total.
     */
    private Integer school_student_white_rate;
    private Integer school_student_black_rate;
    private Integer school_student_asia_rate;
    private Integer school_student_spanish_rate;
    private Integer school_student_other_rate;
    private String school_ap_course;
    private String school_honor_course;
    /**
     * Boxed Boolean with three states: true, false or null.
     */
    private Boolean school_has_esl;
    private String school_social_group;
    private String school_ext_activity;

    /**
     * Leaves every field null.
     */
    public DbCompare() {
    }

    /**
     * Sets only the id; every other field stays null.
     */
    public DbCompare(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow field order and are positional, so swapping two adjacent String arguments,
     * such as the _zh and _en names, still compiles and silently stores them in the wrong fields.
     */
    public DbCompare(Long id, String school_uid, String school_name_zh, String school_name_en, String school_logo, String school_official_site, String school_country_zh, String school_country_en, String school_state_zh, String school_state_en, String school_city_zh, String school_city_en, String school_birth, Integer school_acreage, String school_student_num, String school_teacher_student_rate, String school_grade_text, Integer school_international_student_rate, String school_religion, String school_type_public, String school_type, Integer school_student_white_rate, Integer school_student_black_rate, Integer school_student_asia_rate, Integer school_student_spanish_rate, Integer school_student_other_rate, String school_ap_course, String school_honor_course, Boolean school_has_esl, String school_social_group, String school_ext_activity) {
        this.id = id;
        this.school_uid = school_uid;
        this.school_name_zh = school_name_zh;
        this.school_name_en = school_name_en;
        this.school_logo = school_logo;
        this.school_official_site = school_official_site;
        this.school_country_zh = school_country_zh;
        this.school_country_en = school_country_en;
        this.school_state_zh = school_state_zh;
        this.school_state_en = school_state_en;
        this.school_city_zh = school_city_zh;
        this.school_city_en = school_city_en;
        this.school_birth = school_birth;
        this.school_acreage = school_acreage;
        this.school_student_num = school_student_num;
        this.school_teacher_student_rate = school_teacher_student_rate;
        this.school_grade_text = school_grade_text;
        this.school_international_student_rate = school_international_student_rate;
        this.school_religion = school_religion;
        this.school_type_public = school_type_public;
        this.school_type = school_type;
        this.school_student_white_rate = school_student_white_rate;
        this.school_student_black_rate = school_student_black_rate;
        this.school_student_asia_rate = school_student_asia_rate;
        this.school_student_spanish_rate = school_student_spanish_rate;
        this.school_student_other_rate = school_student_other_rate;
        this.school_ap_course = school_ap_course;
        this.school_honor_course = school_honor_course;
        this.school_has_esl = school_has_esl;
        this.school_social_group = school_social_group;
        this.school_ext_activity = school_ext_activity;
    }

    /**
     * Returns null for an object that has not been given an id.
     */
    public Long getId() {
        return id;
    }

    /**
     * Accepts null as well as a value.
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the uid exactly as it was set; no check is made here.
     */
    public String getSchool_uid() {
        return school_uid;
    }

    public void setSchool_uid(String school_uid) {
        this.school_uid = school_uid;
    }

    /**
     * No fallback to the _en name when this one is null.
     */
    public String getSchool_name_zh() {
        return school_name_zh;
    }

    public void setSchool_name_zh(String school_name_zh) {
        this.school_name_zh = school_name_zh;
    }

    public String getSchool_name_en() {
        return school_name_en;
    }

    public void setSchool_name_en(String school_name_en) {
        this.school_name_en = school_name_en;
    }

    /**
     * Returns the stored text unchanged; nothing here validates its form.
     */
    public String getSchool_logo() {
        return school_logo;
    }

    public void setSchool_logo(String school_logo) {
        this.school_logo = school_logo;
    }

    public String getSchool_official_site() {
        return school_official_site;
    }

    public void setSchool_official_site(String school_official_site) {
        this.school_official_site = school_official_site;
    }

    public String getSchool_country_zh() {
        return school_country_zh;
    }

    public void setSchool_country_zh(String school_country_zh) {
        this.school_country_zh = school_country_zh;
    }

    public String getSchool_country_en() {
        return school_country_en;
    }

    public void setSchool_country_en(String school_country_en) {
        this.school_country_en = school_country_en;
    }

    public String getSchool_state_zh() {
        return school_state_zh;
    }

    public void setSchool_state_zh(String school_state_zh) {
        this.school_state_zh = school_state_zh;
    }

    public String getSchool_state_en() {
        return school_state_en;
    }

    public void setSchool_state_en(String school_state_en) {
        this.school_state_en = school_state_en;
    }

    public String getSchool_city_zh() {
        return school_city_zh;
    }

    public void setSchool_city_zh(String school_city_zh) {
        this.school_city_zh = school_city_zh;
    }

    public String getSchool_city_en() {
        return school_city_en;
    }

    public void setSchool_city_en(String school_city_en) {
        this.school_city_en = school_city_en;
    }

    public String getSchool_birth() {
        return school_birth;
    }

    public void setSchool_birth(String school_birth) {
        this.school_birth = school_birth;
    }

    /**
     * Returns null when acreage was not set; assigning the result to an int would throw.
     */
    public Integer getSchool_acreage() {
        return school_acreage;
    }

    public void setSchool_acreage(Integer school_acreage) {
        this.school_acreage = school_acreage;
    }

    /**
     * Text, so callers must parse it before comparing counts.
     */
    public String getSchool_student_num() {
        return school_student_num;
    }

    public void setSchool_student_num(String school_student_num) {
        this.school_student_num = school_student_num;
    }

    public String getSchool_teacher_student_rate() {
        return school_teacher_student_rate;
    }

    public void setSchool_teacher_student_rate(String school_teacher_student_rate) {
        this.school_teacher_student_rate = school_teacher_student_rate;
    }

    public String getSchool_grade_text() {
        return school_grade_text;
    }

    public void setSchool_grade_text(String school_grade_text) {
        this.school_grade_text = school_grade_text;
    }

    /**
     * May return null; unbox only after a null check.
     */
    public Integer getSchool_international_student_rate() {
        return school_international_student_rate;
    }

    public void setSchool_international_student_rate(Integer school_international_student_rate) {
        this.school_international_student_rate = school_international_student_rate;
    }

    /**
     * Stored as plain text, with no list or code form enforced here.
     */
    public String getSchool_religion() {
        return school_religion;
    }

    public void setSchool_religion(String school_religion) {
        this.school_religion = school_religion;
    }

    public String getSchool_type_public() {
        return school_type_public;
    }

    public void setSchool_type_public(String school_type_public) {
        this.school_type_public = school_type_public;
    }

    public String getSchool_type() {
        return school_type;
    }

    public void setSchool_type(String school_type) {
        this.school_type = school_type;
    }

    /**
     * Like the other four rate getters, may return null.
     */
    public Integer getSchool_student_white_rate() {
        return school_student_white_rate;
    }

    public void setSchool_student_white_rate(Integer school_student_white_rate) {
        this.school_student_white_rate = school_student_white_rate;
    }

    public Integer getSchool_student_black_rate() {
        return school_student_black_rate;
    }

    public void setSchool_student_black_rate(Integer school_student_black_rate) {
        this.school_student_black_rate = school_student_black_rate;
    }

    public Integer getSchool_student_asia_rate() {
        return school_student_asia_rate;
    }

    public void setSchool_student_asia_rate(Integer school_student_asia_rate) {
        this.school_student_asia_rate = school_student_asia_rate;
    }

    public Integer getSchool_student_spanish_rate() {
        return school_student_spanish_rate;
    }

    public void setSchool_student_spanish_rate(Integer school_student_spanish_rate) {
        this.school_student_spanish_rate = school_student_spanish_rate;
    }

    public Integer getSchool_student_other_rate() {
        return school_student_other_rate;
    }

    public void setSchool_student_other_rate(Integer school_student_other_rate) {
        this.school_student_other_rate = school_student_other_rate;
    }

    /**
     * Returns the stored text as is; any splitting into courses happens elsewhere.
     */
    public String getSchool_ap_course() {
        return school_ap_course;
    }

    public void setSchool_ap_course(String school_ap_course) {
        this.school_ap_course = school_ap_course;
    }

    public String getSchool_honor_course() {
        return school_honor_course;
    }

    public void setSchool_honor_course(String school_honor_course) {
        this.school_honor_course = school_honor_course;
    }

    /**
     * Testing the result directly in an if unboxes it and throws NullPointerException when it is
     * null.
     */
    public Boolean getSchool_has_esl() {
        return school_has_esl;
    }

    /**
     * Passing null leaves the flag unknown rather than false.
     */
    public void setSchool_has_esl(Boolean school_has_esl) {
        this.school_has_esl = school_has_esl;
    }

    /**
     * Returns the text exactly as stored.
     */
    public String getSchool_social_group() {
        return school_social_group;
    }

    public void setSchool_social_group(String school_social_group) {
        this.school_social_group = school_social_group;
    }

    public String getSchool_ext_activity() {
        return school_ext_activity;
    }

    /**
     * Like every setter here, stores the argument with no trimming or null check.
     */
    public void setSchool_ext_activity(String school_ext_activity) {
        this.school_ext_activity = school_ext_activity;
    }

}
