/*
 * Unlike ResultCallback, both methods are abstract, so each subclass must handle errors
 * explicitly.
 */
package com.peltario.comic.corehttp;

/**
 * Result of an asynchronous request, delivered on the main thread: onSuccess with the Response (or
 * the parsed value), onError with the failure.
 */
public abstract class RemoteCallBack<T> {

    public abstract void onSuccess(T object);

    public abstract void onError(RemoteResult.Error error);
}
