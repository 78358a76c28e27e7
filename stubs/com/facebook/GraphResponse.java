// Stand-in for the Facebook SDK's GraphResponse (com.facebook): the answer of a Graph request; the
// stand-in only ever answers with an error.
package com.facebook;

public class GraphResponse {

    private final FacebookException error;

    public GraphResponse(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
