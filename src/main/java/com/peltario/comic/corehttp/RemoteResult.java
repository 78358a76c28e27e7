/*
 * Success is decided only by error being null, so a successful result may still carry a null
 * value.
 */
package com.peltario.comic.corehttp;

/**
 * Outcome of a remote call: either a value or an Error.
 */
public class RemoteResult<T> {

    public final T value;
    public final Error error;

    public RemoteResult(T value, Error error) {
        this.value = value;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    /**
     * A failed call: HTTP status code (null when no response came back), the cause, and the
     * response body when there was one.
     */
    public static class Error {
        /**
         * The code is boxed so that a call with no response can be told apart from one with a
         * status.
         */
        public final Integer code;
        public final Throwable cause;
        public final String body;

        public Error(Integer code, Throwable cause, String body) {
            this.code = code;
            this.cause = cause;
            this.body = body;
        }

        /**
         * Picks the most specific text: the cause's message, else "HTTP " plus the code, else the
         * body. Example: code 404 with no cause gives "HTTP 404", and no code, cause or body gives
         * null.
         */
        public String getMessage() {
            if (cause != null && cause.getMessage() != null) {
                return cause.getMessage();
            }
            if (code != null) {
                return "HTTP " + code;
            }
            return body;
        }

        @Override
        public String toString() {
            return "Error{code=" + code + ", cause=" + cause + ", body=" + body + "}";
        }
    }
}
