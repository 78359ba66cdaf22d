package com.facebook;

import org.json.JSONObject;

/** Stand-in for a Graph API answer: the object, or the error. */
public class GraphResponse {
    private final JSONObject jsonObject;
    private final FacebookException error;

    GraphResponse(JSONObject jsonObject, FacebookException error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /**
     * The Facebook SDK returns a FacebookRequestError here, not a FacebookException.
     */
    public FacebookException getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{GraphResponse object:" + jsonObject + " error:" + (error == null ? null : error.getMessage()) + "}";
    }
}
