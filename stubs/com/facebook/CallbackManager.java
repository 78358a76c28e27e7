// Stand-in for the Facebook SDK's CallbackManager (com.facebook). The stand-in login and share dialogs
// answer their callbacks directly, so no activity result ever belongs to it.
package com.facebook;

import android.content.Intent;

public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /**
     * Always false in this stub, so no result is consumed; the SDK's manager passes login and
     * share results to their callbacks.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
