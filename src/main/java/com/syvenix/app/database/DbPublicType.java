/*
 * Plain holder for one DB_PUBLIC_TYPE row. The nullable id is the row key and is filled in after
 * insert, while the boxed key and code mirror columns that allow NULL; the three-argument
 * constructor's parameter order matches how DbPublicTypeDao reads a row.
 */
package com.syvenix.app.database;

/**
 * Public/private school type lookup entity (key and code) read through DbPublicTypeDao.
 */
public class DbPublicType {

    private Long id;
    private Integer key;
    private String code;

    public DbPublicType() {
    }

    public DbPublicType(Long id) {
        this.id = id;
    }

    public DbPublicType(Long id, Integer key, String code) {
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
