/*
 * Holds one DB_STATE row as a plain object. id is the row key and stays null until an insert sets
 * it. state_id and country_id are primitive ints matching NOT NULL columns, so they are 0 when
 * never set, and the two name fields may be null.
 */
package com.syvenix.app.database;

/**
 * State lookup entity read through DbStateDao; country_id links it to its DbCountry.
 */
public class DbState {

    private Long id;
    private int state_id;
    private int country_id;
    private String state_name_zh;
    private String state_name_en;

    public DbState() {
    }

    public DbState(Long id) {
        this.id = id;
    }

    /**
     * The parameter order follows the column order, and DbStateDao.readEntity calls it in that
     * order; swapping the two int arguments would still compile but mix up state_id and
     * country_id.
     */
    public DbState(Long id, int state_id, int country_id, String state_name_zh, String state_name_en) {
        this.id = id;
        this.state_id = state_id;
        this.country_id = country_id;
        this.state_name_zh = state_name_zh;
        this.state_name_en = state_name_en;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getState_id() {
        return state_id;
    }

    public void setState_id(int state_id) {
        this.state_id = state_id;
    }

    public int getCountry_id() {
        return country_id;
    }

    public void setCountry_id(int country_id) {
        this.country_id = country_id;
    }

    public String getState_name_zh() {
        return state_name_zh;
    }

    public void setState_name_zh(String state_name_zh) {
        this.state_name_zh = state_name_zh;
    }

    public String getState_name_en() {
        return state_name_en;
    }

    public void setState_name_en(String state_name_en) {
        this.state_name_en = state_name_en;
    }

}
