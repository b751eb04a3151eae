package com.calterio.base.model;

import com.calterio.base.engine.DataRequestTask.DataRequestTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One request to a server: where it goes (getUrl), what it sends (getParams, a form; null means a
 * plain GET), its category, and how its reply is read (parseJson fills the model).
 */
public abstract class RequestModel {

    protected ArrayList<JsonModelItem> mModelItemList;

    public abstract String getUrl();

    public abstract String getRequestCategory();

    public HashMap<String, String> getParams() {
        return null;
    }

    public abstract void parseJson(String json, DataRequestTask task) throws Exception;

    public ArrayList<JsonModelItem> getModelItemList() {
        return mModelItemList;
    }
}
