package com.calterio.base.model;

import org.json.JSONException;
import org.json.JSONObject;

/** One item of a JSON reply; subclasses read their own fields after calling this. */
public class JsonModelItem {

    public boolean parseJson(JSONObject json) throws JSONException {
        return json != null;
    }
}
