/*
 * Keeps the last non-null novel from setStory and writes it into two text views through bind().
 * bind() runs at once when the view already exists, or otherwise on the first visible resume. It
 * returns quietly while the novel or the views are missing.
 */
package com.android.comicsisland.storypart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.comicsisland.bean.story.StoryBean;
import com.android.comicsisland.fragment.BaseQueryFragment2;
import com.comics.hotoon.oversea.R;

/**
 * First page of a novel's detail: author, category, length, last update and the summary of the
 * novel the host hands over (setStory).
 */
public class IntroFragment extends BaseQueryFragment2<StoryBean> {

    private StoryBean story;
    private TextView infoView;
    private TextView summaryView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_extra_story_intro, container, false);
        infoView = (TextView) root.findViewById(R.id.extraStoryIntro_info);
        summaryView = (TextView) root.findViewById(R.id.extraStoryIntro_summary);
        return root;
    }

    @Override
    public void setStory(StoryBean bean) {
        if (bean != null) {
            story = bean;
            // Before the view exists, binding waits for firstResumeVisible.
            if (isViewCreated()) {
                bind();
            }
        }
    }

    @Override
    public boolean hasStory() {
        return story != null;
    }

    @Override
    public void firstResumeVisible() {
        bind();
    }

    private void bind() {
        if (story == null || infoView == null) return;
        // Null author, category and update time become empty strings, so the template never shows
        // the word null; ws goes into the format as it is.
        infoView.setText(getString(R.string.extra_ui_story_info, story.au == null ? "" : story.au,
                story.chn == null ? "" : story.chn, story.ws, story.uat == null ? "" : story.uat));
        summaryView.setText(story.sm);
    }
}
