// Stand-in for the Facebook SDK's GraphRequest (com.facebook); n() is the minified executeAsync().
// Nothing is sent: the request answers its callback with no object and an error response.
package com.facebook;

import android.os.Bundle;

import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Calls back at once on the calling thread with an error, unlike the SDK, which sends the
     * request in the background.
     */
    public void n() {
        if (callback != null) {
            callback.onCompleted(null, new GraphResponse(new FacebookException("Facebook is not available")));
        }
    }
}
