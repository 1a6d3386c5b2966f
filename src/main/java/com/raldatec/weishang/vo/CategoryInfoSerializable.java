/*
 * Turns a category JSON object into one flat list of CategoryInfo. Entries of "often_list" come
 * first with frequently-used flag 1 and a parent name from cate_parent_name. Entries of "list"
 * follow with flag 0 and no parent name set. The version comes from "v". Both fields stay null
 * until the JSON constructor finishes without an exception.
 */
package com.raldatec.weishang.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 品类信息
 */
public class CategoryInfoSerializable implements Serializable {

    private static final long serialVersionUID = 1L;
    private String version;
    private List<CategoryInfo> list;

    public CategoryInfoSerializable() {
    }

    /**
     * Duplicates are not removed. A category present in both arrays is added twice, once with flag
     * 1 and once with flag 0. For example, 2 often entries and 3 plain entries give a list of 5,
     * where indices 0 to 1 have flag 1 and indices 2 to 4 have flag 0.
     */
    public CategoryInfoSerializable(JSONObject jsonData) {
        try {
            String version = jsonData.optString("v");
            JSONArray arrOffen = jsonData.optJSONArray("often_list");
            JSONArray arr = jsonData.optJSONArray("list");
            ArrayList<CategoryInfo> alInfo = new ArrayList<CategoryInfo>();
            JSONObject objInfo;
            // Either array may be missing or empty. It then simply adds no entries, and the other
            // array is still read.
            if (arrOffen != null && arrOffen.length() > 0) {
                int len = arrOffen.length();
                for (int i = 0; i < len; i++) {
                    objInfo = arrOffen.getJSONObject(i);
                    int cate_id = objInfo.optInt("cate_id");
                    int parent_id = objInfo.optInt("parent_id");
                    String cate_name = objInfo.optString("cate_name");
                    String parent_name = objInfo.optString("cate_parent_name");
                    String first_letter = objInfo.optString("first_letter");
                    CategoryInfo info = new CategoryInfo();
                    info.setCategory_id(cate_id);
                    info.setParent_id(parent_id);
                    info.setCategory_name(cate_name);
                    info.setParent_name(parent_name);
                    info.setFirst_letter(first_letter);
                    info.setFrequently_used(1);
                    alInfo.add(info);
                }
            }
            // Entries from this array are built without a setParent_name call. Only often_list
            // supplies a parent name.
            if (arr != null && arr.length() > 0) {
                int len = arr.length();
                for (int i = 0; i < len; i++) {
                    objInfo = arr.getJSONObject(i);
                    int cate_id = objInfo.optInt("cate_id");
                    int parent_id = objInfo.optInt("parent_id");
                    String cate_name = objInfo.optString("cate_name");
                    String first_letter = objInfo.optString("first_letter");
                    CategoryInfo info = new CategoryInfo();
                    info.setCategory_id(cate_id);
                    info.setParent_id(parent_id);
                    info.setCategory_name(cate_name);
                    info.setFirst_letter(first_letter);
                    info.setFrequently_used(0);
                    alInfo.add(info);
                }
            }
            // Reached even when both arrays are empty, which gives an empty list and the "v"
            // string, or an empty string if "v" is missing. A non-object element or a null
            // jsonData throws before this point, leaving both fields null.
            setVersion(version);
            setList(alInfo);
        } catch (Exception e) {
        }
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<CategoryInfo> getList() {
        return list;
    }

    public void setList(List<CategoryInfo> list) {
        this.list = list;
    }
}
