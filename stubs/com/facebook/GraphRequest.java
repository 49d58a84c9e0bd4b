// Stand-in for the Facebook SDK Graph request (not the real library): answers locally, with no network.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * "/me" (or "me") answers {"id": user id} plus "instant_game_player_id" when the user has one and
 * the fields asked for it; any other path echoes "path", "method" and each parameter. Without a
 * valid token the answer is error 190.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath != null ? graphPath : "";
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    /** The answer is built and delivered later on the main looper. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = answer();
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse answer() {
        AccessToken token = accessToken != null ? accessToken : AccessToken.getCurrentAccessToken();
        if (token == null) {
            return GraphResponse.error(190, "An active access token must be used to query the Graph API.");
        }
        if (token.isExpired()) {
            return GraphResponse.error(190, "Error validating access token: the session has expired.");
        }
        int q = graphPath.indexOf('?');
        String path = q < 0 ? graphPath : graphPath.substring(0, q);
        String query = q < 0 ? "" : graphPath.substring(q + 1);
        JSONObject body = new JSONObject();
        try {
            if (path.equals("/me") || path.equals("me")) {
                // Only the id is given here, while the real Graph API also returns name when no
                // fields are asked for.
                body.put("id", token.getUserId());
                String playerId = token.getInstantGamePlayerId();
                if (playerId != null && asksForField(query, "instant_game_player_id")) {
                    body.put("instant_game_player_id", playerId);
                }
            } else {
                // Other paths only echo the request here; the real request goes over the network
                // and returns the server's answer.
                for (String key : parameters.keySet()) {
                    body.put(key, parameters.getString(key));
                }
                body.put("path", graphPath);
                body.put("method", httpMethod.name());
            }
        } catch (JSONException e) {
            return GraphResponse.error(100, e.getMessage());
        }
        return new GraphResponse(body, null, body.toString());
    }

    /** Looks in "fields=" of the query and in the "fields" parameter (comma separated). */
    private boolean asksForField(String query, String field) {
        StringBuilder fields = new StringBuilder();
        for (String part : query.split("&")) {
            if (part.startsWith("fields=")) {
                fields.append(Uri.decode(part.substring("fields=".length()))).append(',');
            }
        }
        String param = parameters.getString("fields");
        if (param != null) {
            fields.append(param);
        }
        for (String name : fields.toString().split(",")) {
            if (name.trim().equals(field)) {
                return true;
            }
        }
        return false;
    }
}
