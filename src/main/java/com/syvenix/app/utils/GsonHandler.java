/*
 * Keeps one lazily created Gson inside a singleton and uses it to turn a JSON string, or each
 * object in an org.json array, into an instance of a given class.
 */
package com.syvenix.app.utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GsonHandler {
    private static GsonHandler INSTANCE;
    private Gson mGson;

    /**
     * Creates the instance on the first call; every later call returns that same instance.
     */
    public static GsonHandler getInstance() {
        if(INSTANCE ==null) {
            INSTANCE =new GsonHandler();
        }
        return INSTANCE;
    }

    private GsonHandler() {
        mGson = new Gson();
    }
    @SuppressWarnings("unchecked")
    public <T> T parseJson2Obj(String json, @SuppressWarnings("rawtypes") Class clazz) throws Exception{
        return (T) mGson.fromJson(json, clazz);
    }

    /**
     * Each element is turned back into text with toString and then parsed by Gson. getJSONObject
     * throws if an element is not a JSON object.
     */
    public <T> List<T> parseJson2List(JSONArray jsonArray, @SuppressWarnings("rawtypes") Class clazz) throws Exception{
        List<T> list = new ArrayList<T>();
        int len = jsonArray.length();
        for(int i=0 ;i < len; i++) {
            JSONObject jobj = jsonArray.getJSONObject(i);
            @SuppressWarnings("unchecked")
            T t = (T) mGson.fromJson(jobj.toString(),clazz);
            list.add(t);
        }
        return list;
    }
}
