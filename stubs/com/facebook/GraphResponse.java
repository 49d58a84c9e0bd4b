// Stand-in for the Facebook SDK Graph response (not the real library).
package com.facebook;

import org.json.JSONObject;

/** Either a JSON object (no error) or an error (null JSON object); the raw response is the JSON text. */
public class GraphResponse {

    private final JSONObject jsonObject;
    private final FacebookRequestError error;
    private final String rawResponse;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error, String rawResponse) {
        this.jsonObject = jsonObject;
        this.error = error;
        this.rawResponse = rawResponse;
    }

    static GraphResponse error(int code, String message) {
        String raw = "{\"error\":{\"code\":" + code + ",\"message\":" + JSONObject.quote(message) + "}}";
        return new GraphResponse(null, new FacebookRequestError(code, message), raw);
    }

    public FacebookRequestError getError() {
        return error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
