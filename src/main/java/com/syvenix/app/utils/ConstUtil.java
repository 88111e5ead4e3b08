/*
 * Lookup tables from stored codes to Chinese display labels, plus the fixed list of school
 * categories. codeMap builds its map once and returns the same cached instance on every call. The
 * gender, abroad country and abroad phase methods build a new map on each call and overwrite their
 * static field. The country and phase keys are the string codes listed beside
 * Attributes.abroad_country and abroad_phase.
 */
package com.syvenix.app.utils;

import com.syvenix.app.R;
import com.syvenix.app.model.Category;

import java.util.HashMap;

public class ConstUtil {

    private static HashMap<String, String> mCodeMap;

    private static HashMap<String, String> mGenderMap;
    private static HashMap<String, String> mAbroadCountryMap;
    private static HashMap<String, String> mAbroadPhaseMap;

    public static HashMap<String, String> codeMap() {
        // The map is filled only on the first call. Later callers share the same map, so a change
        // made through it is seen by all of them.
        if (mCodeMap == null) {
            mCodeMap = new HashMap<>();

            mCodeMap.put("school_category_boy", "男子学校");
            mCodeMap.put("school_category_girl", "女子学校");
            mCodeMap.put("school_category_mix", "男女混合");

            mCodeMap.put("school_type_public", "公立学校");
            mCodeMap.put("school_type_private", "私立学校");

            mCodeMap.put("school_lodging_boarding", "寄宿学校");
            mCodeMap.put("school_lodging_day", "走读学校");
            mCodeMap.put("school_lodging_mix", "混合类型");

            mCodeMap.put("religion_none", "无宗教");
            mCodeMap.put("religion_christianity", "基督教");
            mCodeMap.put("religion_catholicism", "天主教");
            mCodeMap.put("religion_protestant", "耶稣教");
            mCodeMap.put("religion_lutheranism", "路德教");
            mCodeMap.put("religion_other", "其他宗教");
        }
        return mCodeMap;
    }

    public static HashMap<String, String> genderMap() {
        // A fresh map is built on each call, so one caller's changes do not carry over to the
        // next. The static field holds only the latest map.
        mGenderMap = new HashMap<>();
        mGenderMap.put("1", "男生");
        mGenderMap.put("2", "女生");
        return mGenderMap;
    }

    public static HashMap<String, String> abroadCountryMap() {
        mAbroadCountryMap = new HashMap<>();
        mAbroadCountryMap.put("1", "美国");
        mAbroadCountryMap.put("2", "加拿大");
        mAbroadCountryMap.put("3", "欧洲");
        mAbroadCountryMap.put("4", "澳洲");
        mAbroadCountryMap.put("5", "其他");
        return mAbroadCountryMap;
    }

    public static HashMap<String, String> abroadPhaseMap() {
        mAbroadPhaseMap = new HashMap<>();
        mAbroadPhaseMap.put("1", "小学");
        mAbroadPhaseMap.put("2", "中学");
        mAbroadPhaseMap.put("3", "高中");
        mAbroadPhaseMap.put("4", "大学");
        mAbroadPhaseMap.put("5", "研究生");
        return mAbroadPhaseMap;
    }

    public static Category[] getCategory() {
        // A new array of seven entries is built on each call, in the same order as the category
        // keys in AnalyticsDef. Each Category takes a mipmap resource, a Chinese name and an
        // English name.
        Category[] categories = new Category[7];
        categories[0] = new Category(R.mipmap.category_all, "全部学校", "All School");
        categories[1] = new Category(R.mipmap.category_jz, "加州", "California");
        categories[2] = new Category(R.mipmap.category_nyz, "纽约州", "New York");
        categories[3] = new Category(R.mipmap.category_dz, "德州", "Texas");
        categories[4] = new Category(R.mipmap.category_js, "寄宿学校", "Boarding school");
        categories[5] = new Category(R.mipmap.category_swiss, "瑞士", "Switzerland");
        categories[6] = new Category(R.mipmap.category_australia, "澳大利亚", "Australia");
        return categories;
    }
}
