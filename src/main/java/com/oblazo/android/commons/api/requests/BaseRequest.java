package com.oblazo.android.commons.api.requests;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of every request: the context it is made in, the query string, the JSON body and the
 * placeholders of the endpoint path.
 */
public class BaseRequest {
    /**
     * Context of the call; the client reads the app key and the executor type from it.
     */
    protected Context context;
    /**
     * Query string without the leading "?"; null or empty sends none.
     */
    protected String params;
    /**
     * JSON body sent by post, put and delete; null sends none.
     */
    protected JSONObject body;
    /**
     * Placeholders of the endpoint, such as "{tag}", with the value that replaces each.
     */
    protected Map<String, String> path = new HashMap<>();
    /**
     * Extra headers sent with the request.
     */
    protected Map<String, String> headers = new HashMap<>();

    /**
     * path and headers start as empty maps, never null, so the client iterates them without
     * checks.
     */
    public BaseRequest(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getParams() {
        return params;
    }

    public JSONObject getBody() {
        return body;
    }

    /**
     * Returns the map itself; entries added to it go into this request.
     */
    public Map<String, String> getPath() {
        return path;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }
}
