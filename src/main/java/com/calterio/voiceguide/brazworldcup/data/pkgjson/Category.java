package com.calterio.voiceguide.brazworldcup.data.pkgjson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * A cell of the category grid: its name, its icon files in pkg/<id>/images/ (the "sel" icon is the
 * resting look, the plain one the pressed look; each has an HD variant) and its sub-categories.
 */
public class Category {

    private String id;
    private String name;
    private String iconName;
    private String iconHdName;
    private String selIconName;
    private String selIconHdName;
    private LinkedList<SubCategory> subCategoryList = new LinkedList<SubCategory>();

    public Category(JSONObject json, String pkgId) {
        id = json.optString("id");
        name = json.optString("name");
        iconName = json.optString("icon");
        iconHdName = json.optString("iconHd");
        selIconName = json.optString("selIcon");
        selIconHdName = json.optString("selIconHd");
        JSONArray subs = json.optJSONArray("subCategories");
        for (int i = 0; subs != null && i < subs.length(); i++) {
            subCategoryList.add(new SubCategory(subs.optJSONObject(i), pkgId, id));
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconName() {
        return iconName;
    }

    public String getIconHdName() {
        return iconHdName;
    }

    public String getSelIconName() {
        return selIconName;
    }

    public String getSelIconHdName() {
        return selIconHdName;
    }

    public LinkedList<SubCategory> getSubCategoryList() {
        return subCategoryList;
    }
}
