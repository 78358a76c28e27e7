// Stand-in for the download library's minified HttpHandler (com.b.a.e.b_2): one running download.
// a() its state, m() cancelled?, k() cancels it. b_3 is its State (a() the stored number, a(n) back).
package com.b.a.e;

public class b_2<T> {

    public enum b_3 {
        WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

        private final int value;

        b_3(int value) {
            this.value = value;
        }

        public int a() {
            return value;
        }

        public static b_3 a(int value) {
            for (b_3 state : values()) {
                if (state.value == value) {
                    return state;
                }
            }
            return null;
        }
    }

    private volatile b_3 state = b_3.WAITING;
    private volatile boolean cancelled;

    public b_3 a() {
        return state;
    }

    public boolean m() {
        return cancelled;
    }

    public void k() {
        cancelled = true;
    }

    /** Set by the downloader as the download moves on. */
    public void setState(b_3 state) {
        this.state = state;
    }
}
