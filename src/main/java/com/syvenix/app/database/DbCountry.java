/*
 * Data holder for one country row, the entity that DaoSession pairs with DbCountryDao: a nullable
 * Long id, an int country_id and a name in _zh and _en form, each with a getter and a setter.
 */
package com.syvenix.app.database;

public class DbCountry {

    private Long id;
    /**
     * Primitive int, so the first two constructors leave it at 0, which cannot be told apart from
     * a real id of 0.
     */
    private int country_id;
    private String country_name_zh;
    private String country_name_en;

    public DbCountry() {
    }

    public DbCountry(Long id) {
        this.id = id;
    }

    public DbCountry(Long id, int country_id, String country_name_zh, String country_name_en) {
        this.id = id;
        this.country_id = country_id;
        this.country_name_zh = country_name_zh;
        this.country_name_en = country_name_en;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCountry_id() {
        return country_id;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public String getCountry_name_zh() {
        return country_name_zh;
    }

    public void setCountry_name_zh(String country_name_zh) {
        this.country_name_zh = country_name_zh;
    }

    public String getCountry_name_en() {
        return country_name_en;
    }

    public void setCountry_name_en(String country_name_en) {
        this.country_name_en = country_name_en;
    }

}
