// Stand-in for the Facebook SDK's LoginManager (com.facebook.login); a(Activity, List) and b(Activity, List)
// are the minified logInWithReadPermissions / logInWithPublishPermissions. It never signs anybody in: a login
// request answers the registered callback once with an error.
package com.facebook.login;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        this.loginBehavior = loginBehavior;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void a(Activity activity, Collection<String> permissions) {
        answer();
    }

    public void b(Activity activity, Collection<String> permissions) {
        answer();
    }

    /**
     * Calls back with an error at once and drops the callback, so a second login gets no answer;
     * the SDK starts a login activity.
     */
    private void answer() {
        FacebookCallback<LoginResult> pending = callback;
        callback = null;
        if (pending != null) {
            pending.onError(new FacebookException("Facebook sign-in is not available"));
        }
    }
}
