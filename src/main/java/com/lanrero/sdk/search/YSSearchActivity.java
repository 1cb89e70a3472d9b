/*
 * Runs the search screen, which switches among four panels: loading, keyword suggestions, history
 * with hot searches, and results. A SearchPresenter created with the search type (0 default, 1
 * short video) receives every input change and submission, then calls back showHistory,
 * showHotSearch, showResults or clearHotSearch; each callback leaves at most one panel visible.
 * Searches start from the keyboard's search action, a history entry or a suggestion, and each
 * calls submitSearch and then saveHistory with the same text. A result tap opens the detail
 * screen, and the static start methods launch the screen with the search type in the intent.
 */
package com.lanrero.sdk.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrero.framework.listener.SimpleTextWatcher;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.TopBarActivity;
import com.lanrero.sdk.common.SdkConfig;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.resource.bean.HotSearchBean;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.search.presenter.SearchPresenter;
import com.lanrero.sdk.search.widget.SearchInfoView;
import com.lanrero.sdk.search.widget.SearchKeyListView;
import com.lanrero.sdk.search.widget.SearchResourceListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索界面
 */
public class YSSearchActivity extends TopBarActivity
        implements View.OnClickListener, SearchPresenter.SearchResultView2 {

    private EditText searchInput;
    /**
     * Only the presenter callbacks below change these four panels' visibility.
     */
    private View loadingView, keyListLayout, keyHistoryLayout, keyResultLayout;
    private SearchKeyListView keyListView;
    private SearchResourceListView resultListView;
    private SearchInfoView infoView;
    private View clearButton;

    private SearchPresenter presenter;
    // 0: 默认搜索; 1: 小视频搜索
    private int searchType = 0;

    private final static String KEY_SEARCH_TYPE = "key_search_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTransparentContentView(R.layout.ys_activity_search);

        // 插入顶部topBarLayout到该界面上
        LinearLayout titleBar = findViewById(R.id.ys_activity_title_top);
        View topLayout = getTopBarLayout();
        // Index 0 puts the shared top bar before the title bar's existing children.
        titleBar.addView(topLayout, 0);
        applyTheme();

        titleBar.setBackgroundResource(R.drawable.ys_bg_common_top);

        initViews();
        // Read after initViews, because the short-video branch sets a hint on searchInput, which
        // initViews looks up.
        searchType = getIntent().getIntExtra(KEY_SEARCH_TYPE, 0);
        if (searchType == 1) {
            titleBar.setBackgroundResource(R.drawable.ys_bg_common_top_new_blue);
            searchInput.setHint("搜索小视频");
        }

        // The presenter is created here and asked for hot searches at once; its callback fills the
        // history and hot-search panel.
        presenter = new SearchPresenter(this, searchType);
        presenter.loadHotSearch();
    }

    /**
     * 应用主题相关属性
     */
    private void applyTheme() {
        SdkConfig sdkConfig = SdkConfig.getInstance();
        ImageView backIcon = findViewById(R.id.ys_search_back_icon);
        TextView cancel = findViewById(R.id.ys_search_cancel_txt);
        backIcon.setImageResource(sdkConfig.backIcon);
        cancel.setTextColor(getResources().getColor(sdkConfig.topTextColor));

    }

    private void initViews() {
        searchInput = findViewById(R.id.ys_search_input);

        // 搜索状态的页面
        loadingView = findViewById(R.id.ys_search_loading);

        // 展示关键词列表的界面
        keyListLayout = findViewById(R.id.ys_search_key_list_layout);

        // 展示历史和热搜的界面
        keyHistoryLayout = findViewById(R.id.ys_search_key_history_layout);
        infoView = findViewById(R.id.ys_search_info_view);

        // 展示结果的界面
        keyResultLayout = findViewById(R.id.ys_search_key_result_layout);
        keyListView = findViewById(R.id.ys_search_key_list);
        resultListView = findViewById(R.id.ys_search_result_list);

        View titleLayout = findViewById(R.id.ys_search_title_left_layout);
        View titleRightLayout = findViewById(R.id.ys_search_title_right_layout);
        clearButton = findViewById(R.id.ys_search_input_clear);
        // The clear button stays hidden until the text watcher sees non-empty input.
        clearButton.setVisibility(View.GONE);

        // The keyboard request is posted 500 ms later on a Handler created on this thread rather
        // than called inline.
        scheduleShowKeyboard();

        keyListView.setIsShowDelImg(false);

        titleLayout.setOnClickListener(this);
        titleRightLayout.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        SimpleTextWatcher inputWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 通知输入内容变化
                presenter.onQueryChanged(s.toString());

                if (TextUtils.isEmpty(s)) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        };
        searchInput.addTextChangedListener(inputWatcher);

        // For the search action, empty input is consumed with no search, whitespace-only input is
        // consumed with a toast, and other text is searched; the listener then returns false, as
        // it does for every other action.
        searchInput.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (TextUtils.isEmpty(searchInput.getText())) {
                    return true;
                }
                if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                    ToastUtil.showToast("\u641c\u7d22\u5185\u5bb9\u4e0d\u80fd\u53ea\u5305\u542b\u7a7a\u683c");
                    return true;
                }

                presenter.submitSearch(searchInput.getText().toString());
                presenter.saveHistory(searchInput.getText().toString());
            }
            return false;
        });

        infoView.setOnClearButtonClickListener(() -> {
            clearHistory();
        });
        infoView.setOnTextClickListener((String key) -> {
            // The watcher is passed along so onHistoryClick can detach it while setting the text.
            onHistoryClick(inputWatcher, key);
        });

        keyListView.setOnItemClickListener((int position, String key) -> {
            onKeyItemClick(position, key);
        });

        resultListView.setOnEventListener(model -> {
            openDetail(model);
        });

    }

    /**
     * 清空历史记录
     */
    private void clearHistory() {
        presenter.clearHistory();
    }

    /**
     * 点击搜索历史的词条
     */
    private void onHistoryClick(SimpleTextWatcher textWatcher, String key) {
        hideKeyboard();

        // 提前移除赋值的文本监听器，当赋值变化时，不会触发监听事件
        searchInput.removeTextChangedListener(textWatcher);
        searchInput.setText(key);
        // Puts the cursor at the end of the inserted text.
        searchInput.setSelection(key.length());

        searchInput.addTextChangedListener(textWatcher);
        presenter.submitSearch(key);
        presenter.saveHistory(key);
    }

    /**
     * 点击关键词列表中的词条
     */
    private void onKeyItemClick(int position, String key) {
        hideKeyboard();
        presenter.submitSearch(key);
        presenter.saveHistory(key);
    }

    /**
     * 打开详情界面
     */
    private void openDetail(ResourceBean model) {
        // The detail screen is opened by the model's id, episode and category id.
        YSDetailActivityN.startDetailById(this, model.getId(), model.getEpisode(),model.getCategoryId());
    }

    private void scheduleShowKeyboard() {
        new Handler().postDelayed(() -> {
            showKeyboard();
        }, 500);
    }

    private void showKeyboard() {
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) searchInput.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, so the keyboard calls are skipped then.
        if (inputManager != null) {
            inputManager.showSoftInput(searchInput, 0);
        }
    }

    private void hideKeyboard() {
        searchInput.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) searchInput.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Both title areas close the screen.
        if (id == R.id.ys_search_title_left_layout ||
                id == R.id.ys_search_title_right_layout) {
            finish();
        } else if (id == R.id.ys_search_input_clear) {
            // Clearing the text goes through the watcher, so the presenter gets an empty query and
            // the clear button hides.
            searchInput.setText("");
        }
    }

    @Override
    public void showHistory(List<String> keyList) {
        // Despite its name, this shows the keyword suggestion panel; with a null or empty list it
        // clears it and leaves all four panels hidden.
        loadingView.setVisibility(View.GONE);
        keyHistoryLayout.setVisibility(View.GONE);
        keyResultLayout.setVisibility(View.GONE);

        // 根据关键词列表是否为空做出不同显示
        if (keyList == null || keyList.size() == 0) {
            keyListView.setData(new ArrayList<>());
            keyListLayout.setVisibility(View.GONE);
        } else {
            keyListLayout.setVisibility(View.VISIBLE);
            keyListView.setData(keyList);
        }
    }

    @Override
    public void showHotSearch(List<String> historyData, List<HotSearchBean> hotData) {
        loadingView.setVisibility(View.GONE);
        keyListLayout.setVisibility(View.GONE);
        keyResultLayout.setVisibility(View.GONE);
        keyHistoryLayout.setVisibility(View.VISIBLE);

        // With null or empty hot data, the items the info view already holds are reused.
        if (hotData == null || hotData.size() == 0) {
            hotData = infoView.getHotSearchData();
        }

        List<HotSearchBean> showData = new ArrayList<>();
        String hint = "";

        // Type 0 items are listed; the first type 1 item with a non-empty title becomes the input
        // hint; other types are ignored.
        for (HotSearchBean bean : hotData) {
            if (bean.getTp() == 0) {
                showData.add(bean);
            }
            if (bean.getTp() == 1) {
                if (TextUtils.isEmpty(hint)) {
                    hint = bean.getTitle();
                }
            }
        }


        if (!TextUtils.isEmpty(hint)) {
            searchInput.setHint(hint);
        }

        // Default search lays hot items out two per row, short-video search one per row.
        if (searchType == 0) {
            infoView.setSpanSize(2);
        } else {
            infoView.setSpanSize(1);
        }
        infoView.updateData(historyData, showData);
    }

    @Override
    public void showResults(List<ResourceBean> resultData) {
        loadingView.setVisibility(View.GONE);
        keyListLayout.setVisibility(View.GONE);
        keyHistoryLayout.setVisibility(View.GONE);
        keyResultLayout.setVisibility(View.VISIBLE);

        final TextView searchNoResult = findViewById(R.id.ys_search_no_result);

        // An empty or null result clears and hides the list and shows the no-result text instead.
        if (resultData == null || resultData.size() == 0) {
            resultListView.setData(new ArrayList<>());
            resultListView.setVisibility(View.GONE);
            searchNoResult.setVisibility(View.VISIBLE);
        } else {
            resultListView.setVisibility(View.VISIBLE);
            searchNoResult.setVisibility(View.GONE);
            resultListView.setData(resultData);
        }
    }

    @Override
    public void clearHotSearch() {
        // Shows only the loading panel.
        loadingView.setVisibility(View.VISIBLE);
        keyListLayout.setVisibility(View.GONE);
        keyHistoryLayout.setVisibility(View.GONE);
        keyResultLayout.setVisibility(View.GONE);
    }

    /**
     * Opens the default search, type 0.
     */
    public static void start(Activity activity) {
        start(activity, 0);
    }

    /**
     * Opens the short-video search, type 1.
     */
    public static void startVideoSearch(Activity activity) {
        start(activity, 1);
    }

    /**
     * Any other type value falls into the default branches in onCreate and showHotSearch.
     */
    public static void start(Activity activity, int searchType) {
        Intent intent = new Intent(activity, YSSearchActivity.class);
        intent.putExtra(KEY_SEARCH_TYPE, searchType);
        activity.startActivity(intent);
    }
}
