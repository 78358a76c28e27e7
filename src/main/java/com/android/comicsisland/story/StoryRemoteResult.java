/*
 * Carries either data or an error. Success means only that error is null, so a successful result
 * may still hold null data.
 */
package com.android.comicsisland.story;

/**
 * Outcome of a request of the novel service: the parsed data, or an {@link Error}.
 */
public class StoryRemoteResult<T> {
    /** The server answered with this code on success. */
    public static final String CODE_OK = "200";
    /** Code of a failure that has no server answer (no network, unreadable reply). */
    public static final String CODE_NETWORK = "-1";

    public T data;
    public Error error;

    public StoryRemoteResult(T data) {
        this.data = data;
    }

    public StoryRemoteResult(Error error) {
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }

    /** Why a request failed: the server's code (or CODE_NETWORK) and a message. */
    public static class Error {
        /**
         * The server's own code, CODE_NETWORK, or empty text when the reply carried no code at
         * all.
         */
        public String code;
        public String msg;
        /**
         * Set only for network and parse failures; toString leaves it out.
         */
        public Throwable cause;

        public Error(String code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public Error(String code, String msg, Throwable cause) {
            this(code, msg);
            this.cause = cause;
        }

        @Override
        public String toString() {
            return "StoryRemoteResult.Error{code=" + code + ", msg=" + msg + "}";
        }
    }
}
