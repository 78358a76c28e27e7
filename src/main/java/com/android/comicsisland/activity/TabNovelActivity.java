/*
 * Hosts the novel tab. It sets the title, makes the back button finish the screen and the right
 * button open the story search, then adds a NovelTabFragment to the animation_view container,
 * tagged with the fragment's canonical class name.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.android.comicsisland.activity.story.StorySearchActivity;
import com.android.comicsisland.fragment.NovelTabFragment;
import com.android.comicsisland.utils.FragmentUtils;

public class TabNovelActivity extends BaseActivity{


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novel_main);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The right-hand button opens StorySearchActivity on top of this screen, leaving this
        // screen in place underneath.
        findViewById(R.id.btnRight_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TabNovelActivity.this, StorySearchActivity.class));
            }
        });

        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.fragment_novel));
        FragmentUtils.addFragmentToContainer(getSupportFragmentManager(), new NovelTabFragment(),NovelTabFragment.class.getCanonicalName(),R.id.animation_view);
    }

}
