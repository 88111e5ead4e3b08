/*
 * Holds one user record as plain mutable data: a numeric id, basic account fields (uid, name,
 * email, phone, role and status codes) and a set of profile attribute fields. It has no logic of
 * its own. Every field is private and is read and written only through its matching getter and
 * setter, which store and return the value unchanged with no validation. Three constructors cover
 * the empty case, the id-only case and a full positional form that fills every field at once.
 */
package com.syvenix.app.database;

/**
 * 用户信息类
 */
public class DbUserInfo {

    /**
     * A wrapper type rather than a primitive, so it stays null until a constructor or setId
     * supplies a value.
     */
    private Long    id;


    // 以下字段为用户信息中的基本信息字段
    private String  user_uid;                   // 用户账户标识
    private String  user_name;
    private String  user_email;
    private String  user_tel;
    /**
     * Boxed integer that may be null; the meaning of each code is not defined in this class.
     */
    private Integer user_role;                  // 当前用户角色
    /**
     * Also a nullable Integer whose values are interpreted elsewhere, just like user_role.
     */
    private Integer user_status;                // 当前用户的状态


    // 以下字段为用户信息中用户属性字段
    private String  user_attribute_header;      // user属性中的头像
    /**
     * Kept as free text; no date format or parsing is applied here.
     */
    private String  user_attribute_dob;         // user属性中的出生日期
    private String  user_attribute_gender;      // user属性中的性别
    private String  user_attribute_identity;    // user属性中的身份
    private String  user_attribute_wechat;      // user属性中的微信
    private String  user_attribute_qq;          // user属性中的qq
    /**
     * Both abroad fields are plain strings with no constraint tying one to the other.
     */
    private String  user_attribute_abroad_country;
    private String  user_attribute_abroad_phase;

    /**
     * Leaves every field null so callers can fill the object step by step through the setters.
     */
    public DbUserInfo() {
    }

    /**
     * Sets only the id and leaves every other field null, for example when only the key of a
     * record is needed.
     */
    public DbUserInfo(Long id) {
        this.id = id;
    }

    /**
     * Arguments are positional and most of them are Strings, so swapping two of them, such as
     * email and tel, still compiles and silently stores the values in the wrong fields.
     */
    public DbUserInfo(Long id, String user_uid, String user_name, String user_email, String user_tel, Integer user_role, Integer user_status, String user_attribute_header, String user_attribute_dob, String user_attribute_gender, String user_attribute_identity, String user_attribute_wechat, String user_attribute_qq, String user_attribute_abroad_country, String user_attribute_abroad_phase) {
        this.id = id;
        this.user_uid = user_uid;
        this.user_name = user_name;
        this.user_email = user_email;
        this.user_tel = user_tel;
        this.user_role = user_role;
        this.user_status = user_status;
        this.user_attribute_header = user_attribute_header;
        this.user_attribute_dob = user_attribute_dob;
        this.user_attribute_gender = user_attribute_gender;
        this.user_attribute_identity = user_attribute_identity;
        this.user_attribute_wechat = user_attribute_wechat;
        this.user_attribute_qq = user_attribute_qq;
        this.user_attribute_abroad_country = user_attribute_abroad_country;
        this.user_attribute_abroad_phase = user_attribute_abroad_phase;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUser_uid() {
        return user_uid;
    }

    public void setUser_uid(String user_uid) {
        this.user_uid = user_uid;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_email() {
        return user_email;
    }

    public void setUser_email(String user_email) {
        this.user_email = user_email;
    }

    public String getUser_tel() {
        return user_tel;
    }

    public void setUser_tel(String user_tel) {
        this.user_tel = user_tel;
    }

    public Integer getUser_role() {
        return user_role;
    }

    public void setUser_role(Integer user_role) {
        this.user_role = user_role;
    }

    public Integer getUser_status() {
        return user_status;
    }

    public void setUser_status(Integer user_status) {
        this.user_status = user_status;
    }

    public String getUser_attribute_header() {
        return user_attribute_header;
    }

    public void setUser_attribute_header(String user_attribute_header) {
        this.user_attribute_header = user_attribute_header;
    }

    public String getUser_attribute_dob() {
        return user_attribute_dob;
    }

    public void setUser_attribute_dob(String user_attribute_dob) {
        this.user_attribute_dob = user_attribute_dob;
    }

    public String getUser_attribute_gender() {
        return user_attribute_gender;
    }

    public void setUser_attribute_gender(String user_attribute_gender) {
        this.user_attribute_gender = user_attribute_gender;
    }

    public String getUser_attribute_identity() {
        return user_attribute_identity;
    }

    public void setUser_attribute_identity(String user_attribute_identity) {
        this.user_attribute_identity = user_attribute_identity;
    }

    public String getUser_attribute_wechat() {
        return user_attribute_wechat;
    }

    public void setUser_attribute_wechat(String user_attribute_wechat) {
        this.user_attribute_wechat = user_attribute_wechat;
    }

    public String getUser_attribute_qq() {
        return user_attribute_qq;
    }

    public void setUser_attribute_qq(String user_attribute_qq) {
        this.user_attribute_qq = user_attribute_qq;
    }

    public String getUser_attribute_abroad_country() {
        return user_attribute_abroad_country;
    }

    public void setUser_attribute_abroad_country(String user_attribute_abroad_country) {
        this.user_attribute_abroad_country = user_attribute_abroad_country;
    }

    public String getUser_attribute_abroad_phase() {
        return user_attribute_abroad_phase;
    }

    public void setUser_attribute_abroad_phase(String user_attribute_abroad_phase) {
        this.user_attribute_abroad_phase = user_attribute_abroad_phase;
    }
}
