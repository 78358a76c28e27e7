// Stand-in for the ad library's AdError (com.peltario.advert.callback): why an ad request failed.
package com.peltario.advert.callback;

public class AdError {

    public static class Detail {
        private final String message;

        public Detail(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
