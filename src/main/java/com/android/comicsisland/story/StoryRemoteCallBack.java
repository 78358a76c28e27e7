/*
 * Callers type T to match what the requesting method of StoryRemoteService delivers.
 */
package com.android.comicsisland.story;

/**
 * Result of a request of the novel service ({@link GlobalStoryApi#getService()}), called on the
 * main thread: onSuccess with the parsed result, or onError.
 */
public interface StoryRemoteCallBack<T> {

    void onSuccess(T result);

    void onError(StoryRemoteResult.Error error);
}
