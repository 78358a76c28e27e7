/*
 * Holds a failure code plus either a message text or a string resource id; each constructor fills
 * only one of the two.
 */
package com.peltario.txtreaderlib.net;

/**
 * A failed request: error code and message (given as text or as a string resource).
 */
public class ApiError {

    public int code;
    public int messageRes;
    public String message;

    public ApiError(int code, int messageRes) {
        this.code = code;
        this.messageRes = messageRes;
    }

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        // Text comes first, then the resource id, then the code: ApiError(404, 0) gives "error
        // 404".
        return message != null ? message : (messageRes != 0 ? "res:" + messageRes : "error " + code);
    }

    @Override
    public String toString() {
        return "ApiError{" + code + ", " + getMessage() + "}";
    }
}
