package com.android.comicsisland.http;

import com.android.comicsisland.w.ResponseCallback;

/**
 * Callback of an API request (onResponseSuc / onResponseFail on the main thread); the same as
 * {@link ResponseCallback}, under the name some screens use.
 */
public class ResponseListener extends ResponseCallback {
}
