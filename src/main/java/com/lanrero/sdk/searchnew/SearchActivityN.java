/*
 * Runs a search screen with three panels (hot and history keywords, live suggestions, and grouped
 * results), of which showOnly keeps exactly one visible. Typing sends the text to SearchPresenter
 * for suggestions. A confirmed keyword goes through search(), which loads results, records history
 * and moves the keyword to the front of the history panel. The presenter reports back through the
 * SearchCallback methods, and each of them switches the panel, sets the header background and
 * attaches the click handlers that open detail, user, news or list screens. The header keeps one
 * cached gradient and, when a result bundle is flagged, plays a timed gradient animation.
 */
package com.lanrero.sdk.searchnew;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrero.framework.listener.AnimatorEndListener;
import com.lanrero.framework.listener.SimpleTextWatcher;
import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.util.GradientUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.util.ViewGradientAnimator;
import com.lanrero.sdk.R;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.common.JumpHelper;
import com.lanrero.sdk.community.star.StarInfoActivity;
import com.lanrero.sdk.detail.SmallDetailActivity;
import com.lanrero.sdk.detail.YSDetailActivityN;
import com.lanrero.sdk.resource.bean.HotSearchBean;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.UPUserBean;
import com.lanrero.sdk.resource.bean.community.EntNewsBean;
import com.lanrero.sdk.resource.bean.community.StarBean;
import com.lanrero.sdk.search.YSSearchActivity;
import com.lanrero.sdk.search.widget.SearchKeyListView;
import com.lanrero.sdk.searchnew.model.ActivityItem;
import com.lanrero.sdk.searchnew.model.SearchHotData;
import com.lanrero.sdk.searchnew.model.SearchResultBundle;
import com.lanrero.sdk.searchnew.presenter.SearchPresenter;
import com.lanrero.sdk.searchnew.sub.SearchNewsActivity;
import com.lanrero.sdk.searchnew.sub.SearchResourceActivity;
import com.lanrero.sdk.searchnew.sub.SearchSmallVideoActivity;
import com.lanrero.sdk.searchnew.widget.SearchBeforeView;
import com.lanrero.sdk.searchnew.widget.SearchResultView;
import com.lanrero.sdk.upuser.UpUserInfoActivity;

import java.util.ArrayList;
import java.util.List;

public class SearchActivityN extends BaseActivity implements SearchPresenter.SearchCallback {

    private ViewGroup topLayout;
    private SearchBeforeView beforeView;
    private SearchKeyListView keyListView;
    private SearchResultView resultView;
    private EditText inputEdit;

    /**
     * Built once and reused, so updateBackground can restore it by comparing references.
     */
    private Drawable background;
    /**
     * The hot-search keyword from the last onSearchData. It is shown as the input hint and
     * searched when the user confirms an empty input.
     */
    private String keyword;
    private SearchPresenter presenter;

    /**
     * Kept in a field so search() can detach it and reattach it around setting the text.
     */
    private SimpleTextWatcher textWatcher;

    /**
     * When AppState.labelEnabled is set, this opens a different search screen and this activity is
     * not started.
     */
    public static void start(Activity activity) {
        if (AppState.labelEnabled) {
            YSSearchActivity.startVideoSearch(activity);
            return;
        }
        activity.startActivity(new Intent(activity, SearchActivityN.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // topLayout must be found before updateBackground runs. The status bar view goes in at
        // index 0 so it sits above the header's other children.
        setTransparentContentView(R.layout.activity_search_n);
        topLayout = findViewById(R.id.top_layout);
        updateBackground();
        topLayout.addView(createStatusBarView(), 0);

        initViews();

        // initViews has already assigned the three panels, which showOnly needs. The screen opens
        // on the hot and history panel.
        showOnly(beforeView);

        presenter = new SearchPresenter(this);
        // The presenter is created after the text watcher is attached. The watcher only uses it
        // once the text changes.
        presenter.loadHotSearch();

        // The keyboard opens 500 ms later instead of right away in onCreate.
        scheduleShowKeyboard();
    }

    private void initViews() {
        this.beforeView = findViewById(R.id.search_before_view);
        this.keyListView = findViewById(R.id.search_key_list);
        this.resultView = findViewById(R.id.search_result_view);

        findViewById(R.id.cancel_bt).setOnClickListener(this::onCancelClick);
        View clearButton = findViewById(R.id.search_input_clear);
        clearButton.setOnClickListener(this::onClearClick);
        inputEdit = findViewById(R.id.search_input);
        textWatcher = new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text, whether by typing or the clear button, goes back to the hot
                // and history panel with the default header and hides the clear button. Any other
                // text asks the presenter for suggestions.
                if (TextUtils.isEmpty(s)) {
                    updateBackground();
                    showOnly(beforeView);
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    presenter.searchKeyword(s.toString());
                }
            }
        };
        inputEdit.addTextChangedListener(textWatcher);
        inputEdit.setOnEditorActionListener(this::onEditorAction);
    }

    private void onCancelClick(View view) {
        this.finish();
    }

    private void onClearClick(View view) {
        inputEdit.setText("");
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled. Returning true consumes the action, while false lets
        // the editor's default handling run as well.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (TextUtils.isEmpty(inputEdit.getText())) {
                // empty input falls back to the hinted keyword
                if (!TextUtils.isEmpty(keyword)) {
                    search(keyword);
                    return false;
                }
                return true;
            }
            // This local keyword hides the field of the same name. From here on the typed text is
            // used.
            String keyword = inputEdit.getText().toString();
            // Text made only of spaces is not empty, so it passes the check above, but it is
            // refused here with a toast. For example, "  " is refused, while " a " is searched
            // with its spaces kept.
            if (TextUtils.isEmpty(keyword.trim())) {
                ToastUtil.showToast("搜索内容不能只包含空格");
                return true;
            }
            search(keyword);
            return false;
        }
        return false;
    }

    private void updateBackground() {
        // Created lazily so every caller shares one drawable instance.
        if (background == null) {
            background = GradientUtil.createGradientDrawable(
                    0xFFFF62A5, 0xFFFF7171,
                    GradientDrawable.Orientation.LEFT_RIGHT
            );
        }
        // Compares references, so the background is set only when something else, such as the
        // result gradients, has replaced it.
        if (topLayout.getBackground() != background) {
            topLayout.setBackground(background);
        }
    }

    /**
     * Both views animate for 1000 ms. On end they get fixed vertical gradients: the header ends at
     * 0x99329BFF and the zsgy layout starts at 0x99329BFF, so the seam between them matches. If
     * another panel is shown by then, the header gets its default background back.
     */
    private void playBackgroundAnimation() {
        View zsgyLayout = resultView.getZsgyLayout();
        ViewGradientAnimator.animateGradient(topLayout,
                0xFFFF62A5, 0xFFFF62A5,
                0x9932C5FF, 0x9932C5FF,
                1000
        );

        ViewGradientAnimator.animateGradientWithListener(zsgyLayout,
                0xFFFF62A5, 0xFFFF62A5,
                0x9932C5FF, 0x9932C5FF,
                1000, new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Visibility is checked when the animation ends, not when it starts. A
                        // switch to another panel during the 1000 ms therefore leads to the
                        // default header.
                        if (resultView.getVisibility() == View.VISIBLE) {
                            topLayout.setBackground(
                                    GradientUtil.createGradientDrawable(
                                            0x99328DFF, 0x99329BFF,
                                            GradientDrawable.Orientation.TOP_BOTTOM
                                    ));
                        } else {
                            updateBackground();
                        }
                        zsgyLayout.setBackground(
                                GradientUtil.createGradientDrawable(
                                        0x99329BFF, 0x9932C5FF,
                                        GradientDrawable.Orientation.TOP_BOTTOM
                                )
                        );
                    }
                });
    }

    @Override
    public void onSearchData(SearchHotData data) {
        showOnly(beforeView);
        updateBackground();
        // Stored for the fallback in onEditorAction. It is also shown as the hint while the input
        // is empty.
        keyword = data.getKeyword();
        inputEdit.setHint(keyword);
        beforeView.setData(data);
        // A new handler set replaces the old one each time hot data arrives.
        beforeView.setOnClickEventListener(new SearchBeforeView.ClickListener() {
            @Override
            public void onClearClick() {
                // Clears the history through the presenter and in the panel at once, so the panel
                // does not wait for a reload.
                presenter.clearHistory();
                beforeView.setHistoryData(new ArrayList<>());
            }

            @Override
            public void onHistoryClick(String keyword) {
                search(keyword);
            }

            @Override
            public void onDramaClick(HotSearchBean hotSearchBean) {
                search(hotSearchBean.getTitle());
            }

            @Override
            public void onShortVideoClick(HotSearchBean hotSearchBean) {
                search(hotSearchBean.getTitle());
            }
        });
    }

    @Override
    public void onSuggestions(List<String> keyList) {
        showOnly(keyListView);
        updateBackground();
        keyListView.setData(keyList);
        keyListView.setOnItemClickListener((index, key) -> onKeyItemClick(index, key));
    }

    private void onKeyItemClick(int index, String key) {
        search(key);
    }

    @Override
    public void onResourceData(SearchResultBundle bundle) {
        // The toast appears only for an empty bundle without the flag. An empty flagged bundle
        // still plays the animation and shows no toast.
        if (bundle.isEmpty() && !bundle.getFlag()) {
            ToastUtil.showToast("未搜索到相关内容");
        }
        if (bundle.getFlag()) {
            playBackgroundAnimation();
        } else {
            updateBackground();
        }

        // The background is chosen before the result panel is shown, so the animation's end check
        // sees that panel as visible unless another panel replaces it first.
        showOnly(resultView);

        resultView.setData(bundle);
        // The click and "more" handlers are attached again with each result, and every one of them
        // opens another screen for the tapped item or list.
        resultView.setOnItemClickListener(new SearchResultView.ItemClickListener() {
            @Override
            public void onStarClick(StarBean bean) {
                StarInfoActivity.start(SearchActivityN.this, bean);
            }

            @Override
            public void onResourceClick(ResourceBean bean) {
                YSDetailActivityN.startDetail(SearchActivityN.this, bean);
            }

            @Override
            public void onSmallVideoClick(ResourceBean bean) {
                SmallDetailActivity.startNormal(SearchActivityN.this, bean);
            }

            @Override
            public void onNewsClick(EntNewsBean bean) {
                JumpHelper.openEntNews(SearchActivityN.this, bean);
            }

            @Override
            public void onActivityClick(ActivityItem bean) {
                JumpHelper.openSearchResult(SearchActivityN.this, bean);
            }

            @Override
            public void onUserClick(UPUserBean bean) {
                UpUserInfoActivity.start(SearchActivityN.this, bean.getId());
            }
        });
        resultView.setOnMoreButtonClickListener(new SearchResultView.MoreButtonListener() {
            @Override
            public void onResourceMoreClick(List<ResourceBean> resources) {
                SearchResourceActivity.start(SearchActivityN.this, resources);
            }

            @Override
            public void onSmallVideoMoreClick(List<ResourceBean> resources) {
                SearchSmallVideoActivity.start(SearchActivityN.this, resources);
            }

            @Override
            public void onNewsMoreClick(List<EntNewsBean> news, List<ActivityItem> results) {
                SearchNewsActivity.start(SearchActivityN.this, news, results);
            }
        });

    }

    private void search(String keyword) {
        hideKeyboard();
        // set the text without triggering suggestions
        inputEdit.removeTextChangedListener(textWatcher);
        inputEdit.setText(keyword);
        // Puts the cursor after the last character of the inserted keyword.
        inputEdit.setSelection(keyword.length());
        inputEdit.addTextChangedListener(textWatcher);

        presenter.loadResources(keyword);
        presenter.addHistory(keyword);
        // move the keyword to the front of the history
        List<String> list = beforeView.getHistoryData();
        List<String> newList = new ArrayList<>();
        // Removes the first equal entry, then rebuilds the list with the keyword first. For
        // example, history [a, b, c] searched with "b" becomes [b, a, c], and a new "d" gives [d,
        // a, b, c].
        list.remove(keyword);
        newList.add(keyword);
        newList.addAll(list);
        beforeView.setHistoryData(newList);

    }

    private void showOnly(View view) {
        // Hides all three panels first, so exactly one is visible afterwards, provided the
        // argument is one of them.
        for (View v : new View[]{beforeView, keyListView, resultView}) {
            v.setVisibility(View.GONE);
        }
        view.setVisibility(View.VISIBLE);
    }

    private void scheduleShowKeyboard() {
        // The Handler is tied to the looper of the thread that creates it, here the one running
        // onCreate.
        new Handler().postDelayed(this::showKeyboard, 500);
    }

    private void showKeyboard() {
        // The field is made focusable in both modes before requesting focus, so the keyboard has a
        // focused target.
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.showSoftInput(inputEdit, 0);
        }
    }

    private void hideKeyboard() {
        // Focus is cleared first, and the keyboard is then closed using the field's window token.
        inputEdit.clearFocus();
        InputMethodManager imm = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        }
    }
}
