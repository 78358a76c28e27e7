/*
 * Shows book search results in a ViewPager that holds a single SearchBookFragment, under an
 * editable search bar. onCreate reads the keyword, title, starting tab and top-icon flag from the
 * launch intent, then builds the views and fills the search field with the keyword. The search
 * button and the keyboard's search action both store the trimmed text in the public keyword field
 * and hand the request to the visible fragment through onActivityResult; only the button shows a
 * toast when the text is empty. The clear button shows only while the field holds non-blank text.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.comicsisland.adapter.FragmentListAdapter;
import com.android.comicsisland.bean.VisitBookModel;
import com.android.comicsisland.fragment.SearchBookFragment;
import com.android.comicsisland.utils.KeyboardUtils;
import com.android.comicsisland.utils.NetworkSettingsUtils;
import com.android.comicsisland.utils.RadioGroupUtils;
import com.android.comicsisland.utils.ToastUtil;
import com.android.comicsisland.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果页
 */
public class ResultSearchNewActivity extends BaseActivity implements
        View.OnClickListener {

    public String keyword;
    /**
     * checkedId is the last radio id seen by checkedListener and starts at 0; tag is the TAG extra
     * that picks the starting page.
     */
    private int checkedId, tag;
    private String tittle;
    /**
     * There are four tab constants, but fragments holds one page; the tag switch in initViews
     * shows how they map.
     */
    public static final int TAB_FIRST = 0, TAB_SECOND = 1, TAB_THIRD = 2, TAB_FOURTH = 3;
    private boolean showTopIcon;

    private Intent intent;
    private MultiStateView stateView;

    private FragmentListAdapter<List<VisitBookModel>> pagerAdapter;

    private SearchBookFragment resultFragment;
    private EditText titleEdit;
    private TextView clearButton, searchButton;
    private ImageButton backButton;

    private ViewPager viewPager;
    /**
     * This is the page list for the adapter. An index in this list equals the pager position, so
     * the list also bounds the current-item checks in both search handlers.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_search_new);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // readExtras must run before initViews, which reads keyword for the field and tag for the
        // start page.
        readExtras();
        initViews();
    }

    private void initViews() {
        resultFragment = new SearchBookFragment();
        // This fragment is the only page, at index 0.
        fragments.add(resultFragment);

        backButton = ((ImageButton) findViewById(R.id.search_result_rv_back));
        titleEdit = ((EditText) findViewById(R.id.search_result_rv_title));
        clearButton = (TextView) findViewById(R.id.search_input_delete);
        searchButton = ((TextView) findViewById(R.id.search_result_rv_search));
        titleEdit.setText(keyword);
        titleEdit.setSelection(this.keyword.length());

        // 输入框搜索关键字监听
        titleEdit.setOnEditorActionListener(editorListener);

        // 输入框清除按钮监听
        titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The text is trimmed, so "   " counts as empty and hides the clear button.
                if (s.toString().trim().length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        backButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.search_result_rv_viewPager);
        stateView = (MultiStateView) findViewById(R.id.search_result_rv_stateview);
        // A limit of 3 keeps up to three pages on each side attached; with one page there are no
        // neighbours to retain.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(pageListener);

        pagerAdapter = new FragmentListAdapter<List<VisitBookModel>>(
                getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        // Tags 0 and 1 ask for page 0, TAG 2 for page 1 and TAG 3 for page 2. ViewPager clamps an
        // item past the last page to the last one, so with one page every tag lands on the book
        // results. Unknown tags such as 7 also give page 0.
        switch (tag) {
            case TAB_FIRST:
                viewPager.setCurrentItem(0);
                break;
            case TAB_SECOND:
                viewPager.setCurrentItem(0);
                break;
            case TAB_THIRD:
                viewPager.setCurrentItem(1);
                break;
            case TAB_FOURTH:
                viewPager.setCurrentItem(2);
                break;
            default:
                viewPager.setCurrentItem(0);
                break;
        }

        stateView.setViewState(MultiStateView.ViewState.CONTENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void readExtras() {

        intent = getIntent();

        if (null != intent) {

            // Absent extras leave keyword null, tittle null, tag 0 and showTopIcon false.
            keyword = intent.getStringExtra("keyword");
            tittle = intent.getStringExtra("tittle");
            tag = intent.getIntExtra("TAG", 0);
            showTopIcon = intent.getBooleanExtra("showTopIcon", false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.netError_toSetting:
                NetworkSettingsUtils.openNetworkSettings(ResultSearchNewActivity.this);
                break;
            case R.id.search_input_delete:
                this.titleEdit.setText("");
                ResultSearchNewActivity.this.overridePendingTransition(0, R.anim.alpha_translate_right_to_left);
                break;
            case R.id.search_result_rv_back:
                this.finish();
                ResultSearchNewActivity.this.overridePendingTransition(0, R.anim.alpha_translate_left_to_right);
                break;
            case R.id.search_result_rv_search:
                KeyboardUtils.hideKeyboard(titleEdit, this);
                // The new text is stored only in this public field. The intent passed on is still
                // the launch intent, with its original keyword extra.
                keyword = this.titleEdit.getText().toString().trim();
                // Non-empty text reaches the current fragment only while its index is inside the
                // list. Blank input shows the input_search toast instead; trimming turns "   "
                // into empty text.
                if (!TextUtils.isEmpty(keyword) && null != fragments) {
                    if (viewPager.getCurrentItem() < fragments.size()) {
                        Fragment fragment = fragments.get(viewPager.getCurrentItem());
                        if (null != fragment) {
                            // The call passes request code 0, result code 1 and the launch intent
                            // as data.
                            fragment.onActivityResult(0, 1, intent);
                        }
                    }
                } else {
                    ToastUtil.showShort(ResultSearchNewActivity.this,
                            this.getResources().getString(R.string.input_search));
                }
                ResultSearchNewActivity.this.overridePendingTransition(0, R.anim.alpha_translate_right_to_left);
                break;
        }
    }

    // 输入框关键词搜索
    private EditText.OnEditorActionListener editorListener = new EditText.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Only the search action is consumed. Empty text here sends nothing and shows no
            // toast, but the keyboard is hidden either way. Other actions return false so the
            // editor's default handling runs.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                keyword = titleEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(keyword) && null != fragments) {
                    if (viewPager.getCurrentItem() < fragments.size()) {
                        Fragment fragment = fragments.get(viewPager.getCurrentItem());
                        if (null != fragment) {
                            fragment.onActivityResult(0, 1, intent);
                        }
                    }
                }
                KeyboardUtils.hideKeyboard(titleEdit, ResultSearchNewActivity.this);
                return true;
            }
            return false;
        }
    };

    RadioGroup.OnCheckedChangeListener checkedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Returning early when the id matches the last one stops the pager from being set
            // again for a tab that is already current.
            if (checkedId == ResultSearchNewActivity.this.checkedId) {
                return;
            }
            ResultSearchNewActivity.this.checkedId = checkedId;
            // The tab's position in the group is used directly as the page index.
            int index = RadioGroupUtils.indexOfChildId(group, checkedId);
            ResultSearchNewActivity.this.viewPager
                    .setCurrentItem(index);

        }
    };

    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            // The size check keeps the divisor non-zero. offset is the scrolled share of one page
            // width; for example, screenWidth 1080 and arg1 0.5 over one page give 540.
            if (fragments.size() != 0)
                moveIndicator(
                        arg0,
                        (int) (ResultSearchNewActivity.this.screenWidth * arg1 / fragments.size()));
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    public void moveIndicator(int position, int offset) {
    }

    /**
     * Back without key repeat finishes the activity and passes the event to super. Every other
     * key, and any exception, returns false, leaving the event unconsumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getRepeatCount() == 0) {
                this.finish();
                return super.onKeyDown(keyCode, event);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
