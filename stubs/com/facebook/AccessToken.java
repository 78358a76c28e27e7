// Stand-in for the Facebook SDK's AccessToken (com.facebook); f() is the minified getToken().
// No sign-in ever succeeds, so no token is ever handed out by the stand-in LoginManager.
package com.facebook;

public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String f() {
        return token;
    }
}
