/*
 * Shows one category's story list by embedding a RecommendFragment, whose arguments come from the
 * launching Intent's categoryid, uid and title extras, with an empty specialId and type "2", and
 * puts the title in the toolbar.
 */
package com.peltario.comic.bubble;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.peltario.comic.bubble.fragment.RecommendFragment;

/**
 * 专题 分类 详情
 *
 */

public class BubbleSectionDetailActivity extends AppCompatActivity {

    /**
     * Argument key shared with the main activity, which passes "1" under it where this screen
     * passes "2".
     */
    public static String TYPE_KEY = "type";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bubble_section_detail);
        Intent intent = getIntent();
        String categoryId = intent.getStringExtra("categoryid");
        String uid = intent.getStringExtra("uid");
        String title = intent.getStringExtra("title");
        RecommendFragment recommendFragment = new RecommendFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryid", categoryId);
        bundle.putString("specialId", "");
        bundle.putString("uid", uid);
        bundle.putString(TYPE_KEY, "2");
        recommendFragment.setArguments(bundle);

        FragmentManager fm = getSupportFragmentManager();
        // The fragment is added only on first creation; after recreation the FragmentManager
        // restores the earlier one, and the fragment built above goes unused.
        if (savedInstanceState == null) {
            FragmentTransaction tran = fm.beginTransaction();
            tran.add(R.id.sectionDetail_contentView,recommendFragment, RecommendFragment.class.getCanonicalName());
            // Lets the commit proceed even if the activity state has already been saved.
            tran.commitAllowingStateLoss();
        }
        TextView textView = (TextView)findViewById(R.id.bubbleToolbar_title);
        textView.setText(title);

    }

    /**
     * The public, View-taking signature is the form that a layout's onClick attribute can bind to.
     */
    public void onBackClick(View v){
        finish();
    }
}
