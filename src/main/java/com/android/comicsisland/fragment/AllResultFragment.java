package com.android.comicsisland.fragment;

/**
 * The "all" page of the community search: the posts matching the word (SearchWeiboFragment's
 * search); topics and users have their own pages beside it.
 */
public class AllResultFragment extends SearchWeiboFragment {
}
