/*
 * Pairs an Integer key with a Chinese and an English display name. The no-argument constructor
 * leaves all three null.
 */
package com.syvenix.app.model.search;

public class FilterKey {
    public Integer key;
    public String name_zh;
    public String name_en;

    public FilterKey() {
    }

    public FilterKey(Integer key, String name_zh, String name_en) {
        this.key = key;
        this.name_zh = name_zh;
        this.name_en = name_en;
    }


}
