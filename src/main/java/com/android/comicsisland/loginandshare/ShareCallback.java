/*
 * Declares an empty interface that AvatarUploader holds a field of.
 */
package com.android.comicsisland.loginandshare;

public interface ShareCallback {

}
