// Stand-in for the Facebook SDK's ProfileTracker (com.facebook): nobody signs in, so the current profile
// never changes and onCurrentProfileChanged is never called.
package com.facebook;

public abstract class ProfileTracker {

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);
}
