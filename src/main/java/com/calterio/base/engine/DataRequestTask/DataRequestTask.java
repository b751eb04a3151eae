/*
 * Carries one request for DataRequestEngine, with values copied from a RequestModel or set by
 * hand, plus a caller tag and the raw reply the engine fills in.
 */
package com.calterio.base.engine.DataRequestTask;

import com.calterio.base.model.RequestModel;

import java.util.HashMap;

/** One HTTP request and, once run, its raw reply. */
public class DataRequestTask {

    private RequestModel model;
    private String url;
    private String requestCategory;
    private HashMap<String, String> params;
    private int httpMethod;
    private Object tag;
    /**
     * Null until the engine stores a successful reply; a failure does not set it.
     */
    private byte[] response;

    public DataRequestTask() {
    }

    /** A task for a model: its URL, form and category; method 0 = GET, 1 = POST. */
    public DataRequestTask(RequestModel model, int httpMethod) {
        // The model is kept for the reply handler. The URL and category are read here once, so
        // later changes to the model do not reach this task's copies.
        this.model = model;
        this.url = model.getUrl();
        this.requestCategory = model.getRequestCategory();
        this.params = model.getParams();
        this.httpMethod = httpMethod;
    }

    public RequestModel getModel() {
        return model;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequestCategory() {
        return requestCategory;
    }

    public void setRequestCategory(String requestCategory) {
        this.requestCategory = requestCategory;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public int getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(int httpMethod) {
        this.httpMethod = httpMethod;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public byte[] getResponse() {
        return response;
    }

    public void setResponse(byte[] response) {
        this.response = response;
    }
}
