/*
 * Holds one DB_LODGING row as a plain object. id is the row key, which stays null until an insert
 * through DbLodgingDao sets it, while key and code are boxed and nullable like their columns.
 */
package com.syvenix.app.database;

/**
 * Lodging type lookup entity (key and code) read through DbLodgingDao.
 */
public class DbLodging {

    private Long id;
    private Integer key;
    private String code;

    public DbLodging() {
    }

    public DbLodging(Long id) {
        this.id = id;
    }

    public DbLodging(Long id, Integer key, String code) {
        this.id = id;
        this.key = key;
        this.code = code;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getKey() {
        return key;
    }

    public void setKey(Integer key) {
        this.key = key;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

}
