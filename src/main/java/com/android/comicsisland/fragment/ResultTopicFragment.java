package com.android.comicsisland.fragment;

/**
 * The topics page of the community search results: the topic search of TopicFragment, for the
 * word of ResultSearchCommunityActivity.
 */
public class ResultTopicFragment extends TopicFragment {
}
