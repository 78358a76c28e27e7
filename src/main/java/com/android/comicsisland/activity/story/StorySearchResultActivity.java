/*
 * Shows search results for the keyword chosen on StorySearchActivity. onCreate sets the content
 * layout, puts the MultiStateView into its content state and adds ResultSearchStoryFragment, built
 * from the launching intent's extras, into the container. The first back press finishes the
 * activity.
 */
package com.android.comicsisland.activity.story;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.android.comicsisland.activity.BaseActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.story.ResultSearchStoryFragment;
import com.android.comicsisland.utils.FragmentUtils;
import com.android.comicsisland.widget.MultiStateView;

public class StorySearchResultActivity extends BaseActivity {

    public String searchKeyword;
    private MultiStateView stateView;
    private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_search_story);
        // Keeps the soft keyboard hidden when this screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initViews();
        showResultFragment();
    }

    /*
	 * 初始化状态视图
	 */
    private void initViews() {
        stateView = (MultiStateView) findViewById(R.id.search_result_rv_stateview);
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
    }

    private void showResultFragment() {
        intent = getIntent();
        Bundle bundle = null;
        // Without an intent, a null bundle is passed to the fragment factory.
        if(intent != null) {
            bundle = intent.getExtras();
        }
        FragmentUtils.addFragmentToContainer(getSupportFragmentManager(), ResultSearchStoryFragment.getIns(bundle), ResultSearchStoryFragment.TAG, R.id.flayout_container);
    }

    /**
     * Only a back press that is not a key repeat finishes the activity and is passed to super.
     * Other keys and repeats return false without calling super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (KeyEvent.KEYCODE_BACK == keyCode
                    && event.getRepeatCount() == 0) {
                //返回键
                finish();
                return super.onKeyDown(keyCode, event);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }
}
