/*
 * A form view for editing an upload "work" that collects a title, a summary, an own/reposted type,
 * a category, a star label, a video label, two custom labels, a cover image and a consent
 * checkbox, then turns them into an UploadDraft through buildUploadParams. The host binds either a
 * LocalVideo through setLocalVideoBean or an existing WorkItem through setWorksData, and the two
 * sources exclude each other. Categories, history labels, hot labels and star or video search
 * results are fetched on AppExecutor and delivered back on the main thread through weak
 * references, so a discarded view is never updated. Changing the cover needs the host activity to
 * forward its results to handleActivityResult, which chains the picker result (code 1) into a crop
 * (code 2).
 */
package com.lanrero.sdk.userupload.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrero.framework.AppContext;
import com.lanrero.framework.listener.SimpleTextWatcher;
import com.lanrero.framework.executor.AppExecutor;
import com.lanrero.framework.image.ImageLoader;
import com.lanrero.framework.util.FileUtil;
import com.lanrero.framework.util.ToastUtil;
import com.lanrero.framework.widget.LoadingDialog;
import com.lanrero.framework.widget.RatioFrameLayout;
import com.lanrero.sdk.R;
import com.lanrero.sdk.common.AppState;
import com.lanrero.sdk.commonui.CommonH5Activity;
import com.lanrero.sdk.commonui.SimplePlayerActivity;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.community.StarBean;
import com.lanrero.sdk.userupload.bean.CategoryInfo;
import com.lanrero.sdk.userupload.bean.LabelInfo;
import com.lanrero.sdk.userupload.bean.LocalVideo;
import com.lanrero.sdk.userupload.bean.UploadDraft;
import com.lanrero.sdk.userupload.bean.WorkItem;
import com.lanrero.sdk.userupload.data.UploadRepository;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 编辑作品
 */
public class EditWorksView extends FrameLayout {

    /**
     * Set by setLocalVideoBean and cleared by setWorksData; when non-null it takes priority over
     * works in preview, cover editing, cover saving and draft building.
     */
    private LocalVideo localVideo;
    /**
     * Set by setWorksData and cleared by setLocalVideoBean; it is used only while localVideo is
     * null.
     */
    private WorkItem works;
    private ImageView coverView;
    private EditText titleInput;
    private EditText summaryInput;
    private SingleChoiceView typeChoice;
    private TextView categoryView;
    private ViewGroup searchResultLayout;
    private EditText starLabelInput;
    private EditText videoLabelInput;

    private EditText customLabel1Input;
    private EditText customLabel2Input;
    private ImageView protocolImage;
    private TextView protocolText;
    /**
     * Target file of the current crop, chosen in cropCover before the crop activity starts and
     * read again when request code 2 returns; between those two steps it is the only link to the
     * output file.
     */
    private String coverPath;

    /**
     * Either built from the bound work's category in setWorksData or replaced by the chooser
     * dialog's pick; its id and name are copied into the draft.
     */
    private CategoryInfo.SubCategory selectedCategory;
    /**
     * Holds the star chosen from search results only while the star input still shows that star's
     * name; the search watcher drops it once the focused input's text differs.
     */
    private StarBean selectedStar;
    /**
     * Copied from the bound work and written into the draft only for works whose state is not -1.
     */
    private int categoryId;
    /**
     * Same rule as selectedStar, applied to the video label input.
     */
    private ResourceBean selectedVideo;
    private boolean protocolChecked = false;
    /**
     * The constructor casts the context to Activity, so this view can only be inflated with an
     * Activity context; any other context throws ClassCastException.
     */
    private Activity activity;

    public EditWorksView(Context context) {
        this(context, null);
    }

    public EditWorksView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Wires every input in a fixed order: counters, type choice, category picker, label focus
     * syncing, search watchers, then starts the async label loads and draws the consent icon. The
     * label and search listeners must be attached before any data is bound, because setWorksData
     * depends on their effects when it writes text.
     */
    public EditWorksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = (Activity) context;
        inflate(context, R.layout.view_edit_works, this);
        RatioFrameLayout ratioFrameLayout = (RatioFrameLayout) findViewById(R.id.cover_ratio_container);
        ratioFrameLayout.setLockWidth(true);
        ratioFrameLayout.setRatio(345, 162);
        coverView = (ImageView) findViewById(R.id.cover_view);
        // Shows a gray placeholder until a cover is bound.
        ImageLoader.load(coverView, R.color.gray);

        coverView.setOnClickListener(v -> previewVideo(v));
        findViewById(R.id.edit_cover_bt).setOnClickListener(this::editCover);

        this.titleInput = (EditText) findViewById(R.id.title_view);
        TextView titleNumView = (TextView) findViewById(R.id.title_text_num_view);
        // The title is capped at 50 characters and the summary at 100, each with a live "n/max"
        // counter.
        bindTextCounter(this.titleInput, 50, titleNumView);
        this.summaryInput = (EditText) findViewById(R.id.summary_view);
        TextView summaryNumView = (TextView) findViewById(R.id.summary_text_num_view);
        bindTextCounter(this.summaryInput, 100, summaryNumView);
        typeChoice = (SingleChoiceView) findViewById(R.id.single_choice_view);
        // These two strings are also matched exactly in setWorksData and buildUploadParams, so
        // changing one here must be mirrored there.
        typeChoice.addItem("自制");
        typeChoice.addItem("转载");

        categoryView = (TextView) findViewById(R.id.category_tv);
        // Tapping the category text opens the category chooser after fetching categories.
        categoryView.setOnClickListener((v) -> toggleProtocolByClick(v));

        searchResultLayout = (ViewGroup) findViewById(R.id.search_result_layout);

        // 明星、视频、自定义标记
        starLabelInput = (EditText) findViewById(R.id.star_label);
        TextView starLabelTv = (TextView) findViewById(R.id.star_label_tv);
        videoLabelInput = (EditText) findViewById(R.id.video_label);
        TextView videoLabelTv = (TextView) findViewById(R.id.video_label_tv);

        customLabel1Input = (EditText) findViewById(R.id.custom_label_1);
        TextView customLabel1Tv = (TextView) findViewById(R.id.custom_label_1_tv);
        customLabel2Input = (EditText) findViewById(R.id.custom_label_2);
        TextView customLabel2Tv = (TextView) findViewById(R.id.custom_label_2_tv);
        // 绑定标记焦点事件
        bindLabelFocus(starLabelInput, starLabelTv);
        bindLabelFocus(videoLabelInput, videoLabelTv);
        bindLabelFocus(customLabel1Input, customLabel1Tv);
        bindLabelFocus(customLabel2Input, customLabel2Tv);
        // 绑定搜索
        bindSearchInput(starLabelInput, true);
        bindSearchInput(videoLabelInput, false);
        // 自定义标记历史和热门
        loadHistoryLabels(this);
        // History and hot labels begin loading as soon as the view is built, before any work is
        // bound, and they fill their flow views only if the results are non-empty.
        loadHotLabels(this);

        protocolImage = (ImageView) findViewById(R.id.protocol_img);
        protocolText = (TextView) findViewById(R.id.protocol_tv);

        // Draws the unchecked icon, because protocolChecked starts false.
        refreshProtocolIcon();

        findViewById(R.id.protocol_bt).setOnClickListener((View v) -> toggleProtocol(v));
        protocolText.setOnClickListener((View v) -> openProtocol(v));
    }

    /**
     * Tries the sources in priority order: a local video file, then the local file of a draft
     * work, then the remote path of a reviewed work. Any other state only shows a toast.
     */
    private void previewVideo(View v) {
        if (localVideo != null) {
            SimplePlayerActivity.launchLocal((Activity) getContext(), "", localVideo.getPath());
        } else if (works != null && works.isLocalDrafts()) {
            SimplePlayerActivity.launchLocal((Activity) getContext(), "", works.getVideoPath());
        } else if (works != null && works.isReviewedSuccess()) {
            SimplePlayerActivity.launchRemote((Activity) getContext(), "", works.getVideoPath());
        } else {
            ToastUtil.showToast("视频还未发布，无法预览");
        }
    }

    /**
     * Only a local video or a local draft may change its cover; for those the flow continues
     * through openImagePicker and handleActivityResult.
     */
    private void editCover(View v) {
        if (localVideo != null) {
            openImagePicker();
        } else if (works != null && works.isLocalDrafts()) {
            openImagePicker();
        } else {
            ToastUtil.showToast("该作品不支持编辑封面");
        }
    }

    /**
     * Starts the category fetch, which shows a loading dialog and then the chooser.
     */
    private void toggleProtocolByClick(View v) {
        loadCategoryData(this);
    }

    private void toggleProtocol(View v) {
        protocolChecked = !protocolChecked;
        refreshProtocolIcon();
    }

    /**
     * Picks one of two protocol pages depending on AppState.loggedIn and opens it in the in-app
     * web page with a fixed title.
     */
    private void openProtocol(View v) {
        String url;
        if (AppState.loggedIn) {
            url = "http://admin.upload-portal.example/protocol.html";
        } else {
            url = "http://test.admin.upload-portal.example/protocol.html";
        }

        CommonH5Activity.start(getContext(), "创作协议", url);
    }

    // ==== 标题、简介字数 ====

    private void bindTextCounter(EditText input, int maxLength, TextView numView) {
        // Enforces the limit inside the watcher instead of with an InputFilter, and refreshes the
        // counter after every change.
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence content, int start, int before, int count) {
                // Deleting one character fires this watcher again, so an overlong paste is trimmed
                // one character per nested call until it fits; for example, 52 characters become
                // 51 and then 50.
                if (input.getText().toString().length() > maxLength) { // 字数限制
                    input.getText().delete(maxLength, maxLength + 1);
                }
                int length = input.getText().toString().length();
                numView.setText(String.format(Locale.CHINA, "%d/%d", length, maxLength));
            }
        });
    }

    // ===== 标记 =====

    private void bindLabelFocus(EditText input, TextView label) {
        // Each label pairs an EditText with a TextView: the TextView shows committed text while
        // the input is unfocused, and the text moves into the input while it is being edited.
        input.setOnFocusChangeListener((v, hasFocus) -> syncLabelOnFocus(label, input, v, hasFocus));
        label.setOnClickListener((View v) -> focusLabelInput(label, input, v));
    }

    /**
     * On focus gain, label text is copied into the input and the label is hidden; on focus loss,
     * non-empty input text moves to the label and the input is emptied. Empty input leaves the
     * label hidden.
     */
    private static void syncLabelOnFocus(TextView label, EditText input, View v, boolean hasFocus) {
        if (hasFocus) { // 同步label到input
            final CharSequence content = label.getText();
            if (!TextUtils.isEmpty(content)) {
                input.setText(content);
            }
            label.setText("");
            label.setVisibility(GONE);
        } else { // 同步input到label
            final Editable text = input.getText();
            if (!TextUtils.isEmpty(text)) {
                label.setText(text);
                label.setVisibility(VISIBLE);
                input.setText("");
            }
        }

        // A transparent hint stops the input's hint from drawing over a visible label; the gray
        // hint comes back once the label is hidden.
        if (label.getVisibility() == VISIBLE) {
            input.setHintTextColor(Color.parseColor("#00000000"));
        } else {
            input.setHintTextColor(Color.parseColor("#cccccc"));
        }
    }

    /**
     * Handles a tap on the label text by focusing its input, placing the cursor and opening the
     * keyboard.
     */
    private static void focusLabelInput(TextView label, EditText input, View v) {
        // 光标位置为label文本长度
        final CharSequence labelText = label.getText();
        // The length is read before requestFocus, because the focus listener then copies the label
        // into the input and clears the label. The saved length puts the cursor at the end of the
        // copied text, for example at 4 for a four-character label.
        int inputSelect = 0;
        if (!TextUtils.isEmpty(labelText)) {
            inputSelect = labelText.length();
        }
        boolean requestFocus = input.requestFocus();
        if (requestFocus) { // 设置光标位置
            input.setSelection(inputSelect);
            // 打开键盘
            InputMethodManager inputMethodManager = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(input, 0);
            }
        }
    }

    // ===== 搜索 =====

    private void bindSearchInput(EditText input, boolean isStar) {
        // The IME search action starts a star or video search, and every text change clears the
        // current results.
        input.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> onSearchAction(input, isStar, v, actionId, event));
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence content, int start, int before, int count) {
                // Any edit, including setText from code, removes and hides the result list, so
                // results never stay visible for text they were not searched with.
                searchResultLayout.removeAllViews();
                searchResultLayout.setVisibility(GONE);
                // Text moved between the label and the input on focus changes keeps the selection.
                if (!input.hasFocus()) {
                    return;
                }
                // selectedStar and selectedVideo stay set only while the text equals their name;
                // typing one extra character drops the selection, and the draft then falls back to
                // the typed text with id -1.
                if (isStar) {
                    if (selectedStar != null && !TextUtils.equals(content, selectedStar.getName())) {
                        selectedStar = null;
                    }
                } else {
                    if (selectedVideo != null && !TextUtils.equals(content, selectedVideo.getName())) {
                        selectedVideo = null;
                    }
                }

            }
        });
    }

    /**
     * Returns true for the search action so the IME does not run its default handling; any other
     * action returns false.
     */
    private boolean onSearchAction(EditText input, boolean isStar, TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) { // 搜索
            // Empty input consumes the action silently, while whitespace-only input is rejected
            // with a toast.
            if (TextUtils.isEmpty(input.getText())) {
                return true;
            }
            String keyword = input.getText().toString();
            if (TextUtils.isEmpty(keyword.trim())) {
                ToastUtil.showToast("搜索内容不能只包含空格");
                return true;
            }

            InputMethodManager inputMethodManager = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) { // 隐藏键盘
                inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
            // 清空上一次的搜索结果
            searchResultLayout.removeAllViews();
            // The keyboard is hidden and old results are cleared before the async search, so only
            // the new results can appear.
            if (isStar) {
                searchStars(this, keyword);
            } else {
                searchVideos(this, keyword);
            }
            return true;
        }

        return false;
    }

    // ===== 封面 =====
    private void setCoverPath(String coverPath) {
        // Writes the cover path into whichever source is bound, so the draft built later picks it
        // up, and shows it; with no source bound, it is only displayed.
        if (localVideo != null) {
            localVideo.setThumbPath(coverPath);
        } else if (works != null) {
            works.setCover(coverPath);
        }
        ImageLoader.load(this.coverView, coverPath);
    }

    // ==== 选择分类 ====

    private void loadCategories(List<CategoryInfo> categories) {
        // The chooser's callback stores only the sub-category; the main category is ignored.
        CategoryChooserDialog.show(activity, categories, (mainCategory, subCategory) -> onCategorySelected(mainCategory, subCategory));
    }

    /**
     * Assumes the chooser passes a non-null sub-category, because getCategory is called on it
     * directly.
     */
    private void onCategorySelected(CategoryInfo mainCategory, CategoryInfo.SubCategory subCategory) {
        this.selectedCategory = subCategory;
        categoryView.setText(this.selectedCategory.getCategory());
    }

    // ==== 标记 =====
    private void setCustomLabelByText(String text) {
        // Puts a tapped history or hot label into the first custom slot whose input and label are
        // both empty, or else into the second; if both slots hold text, the tap does nothing.
        // requestFocus runs after setText, so the focus listener finds the label empty and keeps
        // the new text.
        customLabel1Input = (EditText) findViewById(R.id.custom_label_1);
        TextView customLabel1Tv = (TextView) findViewById(R.id.custom_label_1_tv);
        customLabel2Input = (EditText) findViewById(R.id.custom_label_2);
        TextView customLabel2Tv = (TextView) findViewById(R.id.custom_label_2_tv);

        // Checks both the input and its label, because committed text lives in the label while the
        // input is empty.
        if (TextUtils.isEmpty(customLabel1Input.getText()) && TextUtils.isEmpty(customLabel1Tv.getText())) {
            customLabel1Input.setText(text);
            customLabel1Input.requestFocus();
            customLabel1Input.setSelection(text.length());
        } else if (TextUtils.isEmpty(customLabel2Input.getText()) && TextUtils.isEmpty(customLabel2Tv.getText())) {
            customLabel2Input.setText(text);
            customLabel2Input.requestFocus();
            customLabel2Input.setSelection(text.length());
        }
    }

    /**
     * Shows history labels in at most two lines; tapping one fills a free custom slot.
     */
    private void setHistoryLabel(List<LabelInfo> result) {
        WorksLabelFlowView historyLabelView = (WorksLabelFlowView) findViewById(R.id.history_label_view);
        historyLabelView.setLabelsData(result);
        historyLabelView.setLineLimit(2);
        historyLabelView.setOnLabelClickListener((LabelInfo labelInfo) -> onHistoryLabelClick(labelInfo));
    }

    private void onHistoryLabelClick(LabelInfo labelInfo) {
        setCustomLabelByText(labelInfo.getName());
    }

    /**
     * Same as the history labels but for the hot label view; the local variable name is reused.
     */
    private void setHotLabel(List<LabelInfo> result) {
        WorksLabelFlowView historyLabelView = (WorksLabelFlowView) findViewById(R.id.hot_label_view);
        historyLabelView.setLabelsData(result);
        historyLabelView.setLineLimit(2);
        historyLabelView.setOnLabelClickListener((LabelInfo labelInfo) -> onHotLabelClick(labelInfo));
    }

    private void onHotLabelClick(LabelInfo labelInfo) {
        setCustomLabelByText(labelInfo.getName());
    }

    // ==== 明星搜索 ====
    private void showStarResults(List<StarBean> stars) {
        // Replaces any earlier result list with a new star list inside the shared result
        // container.
        searchResultLayout.setVisibility(VISIBLE);
        searchResultLayout.removeAllViews();
        StarListView starListView = new StarListView(activity);
        starListView.setData(stars);
        starListView.setOnItemClickListener(this::selectStar);
        searchResultLayout.addView(starListView);
    }

    /**
     * Commits a star picked from the results and shows its name in the input.
     */
    private void selectStar(StarBean starBean) {
        // selectedStar is assigned before setText, so the watcher fired by setText sees equal text
        // and keeps the selection; that same watcher also removes the result list.
        this.selectedStar = starBean;
        starLabelInput.setText(starBean.getName());
        // Focus is requested 500 ms later; because the label is emptied here first, the focus
        // listener keeps the input's text instead of overwriting it.
        postDelayed(this::focusStarLabel, 500);
        TextView starLabelTv = (TextView) findViewById(R.id.star_label_tv);
        starLabelTv.setText("");
        starLabelTv.setVisibility(GONE);
    }

    private void focusStarLabel() {
        starLabelInput.requestFocus();
    }

    // ==== 资源(视频)搜素 ====

    private void showVideoResults(List<ResourceBean> videos) {
        // Video counterpart of showStarResults, sharing the same result container.
        searchResultLayout.setVisibility(VISIBLE);
        searchResultLayout.removeAllViews();
        ResourceListView resourceListView = new ResourceListView(activity);
        resourceListView.setData(videos);
        resourceListView.setOnItemClickListener(this::selectVideo);
        searchResultLayout.addView(resourceListView);
    }

    /**
     * Same ordering rules as selectStar, for the video label and selectedVideo.
     */
    private void selectVideo(ResourceBean resourceBean) {
        this.selectedVideo = resourceBean;
        videoLabelInput.setText(resourceBean.getName());
        postDelayed(this::focusVideoLabel, 500);
        TextView videoLabelTv = (TextView) findViewById(R.id.video_label_tv);
        videoLabelTv.setText("");
        videoLabelTv.setVisibility(GONE);

    }

    private void focusVideoLabel() {
        videoLabelInput.requestFocus();
    }

    // ==== 创作协议 ====

    private void refreshProtocolIcon() {
        // Called after every toggle so the icon always matches protocolChecked.
        if (protocolChecked) {
            protocolImage.setImageResource(R.mipmap.icon_protocol_selected);
        } else {
            protocolImage.setImageResource(R.mipmap.icon_protocol_unselected);
        }
    }

    /**
     * The only way the consent state is exposed; buildUploadParams does not read it.
     */
    public boolean isProtocolChecked() {
        return protocolChecked;
    }

    // ==== bind data ====

    public void setLocalVideoBean(LocalVideo localVideo) {
        // Binding a local video clears any bound work and shows only the video's thumbnail; text
        // fields are left as they are.
        this.localVideo = localVideo;
        this.works = null;

        ImageLoader.load(coverView, localVideo.getThumbPath());
    }

    /**
     * Fills every field from an existing work and clears localVideo. The title and summary pass
     * through the counter watchers, so text over 50 or 100 characters is trimmed.
     */
    public void setWorksData(WorkItem works) {
        this.localVideo = null;
        this.works = works;
        this.categoryId = works.getCategoryId();

        ImageLoader.load(this.coverView, works.getCover());

        this.titleInput.setText(works.getTitle());
        // Type 1 selects own content, and every other value selects reposted.
        if (works.getType() == 1) {
            this.typeChoice.selectByText("自制");

        } else {
            this.typeChoice.selectByText("转载");
        }
        this.summaryInput.setText(works.getSummary());

        // A sub-category is built from the work so the draft keeps the current category even when
        // the user never opens the chooser.
        this.selectedCategory = new CategoryInfo.SubCategory();
        this.selectedCategory.setId(works.getCategoryId());
        this.selectedCategory.setNickname(works.getCategoryName());
        this.selectedCategory.setCategory(works.getCategoryName());
        if (!TextUtils.isEmpty(works.getCategoryName())) {
            this.categoryView.setText(works.getCategoryName());
        }

        if (!TextUtils.isEmpty(works.getLabelStarName())) {
            TextView starLabelTv = (TextView) findViewById(R.id.star_label_tv);
            // fillLabel calls setText, which fires the search watcher and can reset selectedStar.
            // That is why selectedStar is built after this call and not before.
            fillLabel(starLabelInput, starLabelTv, works.getLabelStarName());

            if (works.getLabelStarId() > 0) {
                selectedStar = new StarBean();
                selectedStar.setId(works.getLabelStarId());
                selectedStar.setName(works.getLabelStarName());
            }
        }
        if (!TextUtils.isEmpty(works.getLabelVideoName())) {
            TextView videoLabelTv = (TextView) findViewById(R.id.video_label_tv);
            // Same ordering as the star label: fillLabel can reset selectedVideo, so it is rebuilt
            // afterwards.
            fillLabel(videoLabelInput, videoLabelTv, works.getLabelVideoName());

            if (works.getLabelVideoId() > 0) {
                selectedVideo = new ResourceBean();
                selectedVideo.setId(works.getLabelVideoId());
                selectedVideo.setName(works.getLabelVideoName());
            }
        }
        // Empty custom names are skipped, so if only the second name is set it fills the first
        // slot.
        List<String> tags = new ArrayList<>();
        if (!TextUtils.isEmpty(works.getLabelCustomNameA())) {
            tags.add(works.getLabelCustomNameA());
        }
        if (!TextUtils.isEmpty(works.getLabelCustomNameB())) {
            tags.add(works.getLabelCustomNameB());
        }

        for (int i = 0; i < tags.size(); i++) {
            if (i == 0) {
                TextView label = (TextView) findViewById(R.id.custom_label_1_tv);
                fillLabel(customLabel1Input, label, tags.get(0));
            } else if (i == 1) {
                TextView label = (TextView) findViewById(R.id.custom_label_2_tv);
                fillLabel(customLabel2Input, label, tags.get(1));
            }
        }
    }

    /**
     * Shows a name as committed label text with an empty input and a hidden hint, the same state
     * syncLabelOnFocus leaves after focus loss.
     */
    private void fillLabel(EditText input, TextView label, String name) {
        input.setText("");
        input.setHintTextColor(Color.parseColor("#00000000"));
        label.setVisibility(VISIBLE);
        label.setText(name);
    }

    // ===== upload =====
    public UploadDraft buildUploadParams() {
        // Builds a fresh draft on every call from the bound source plus the current state of the
        // form; each label takes the selected search result's id and name, or else id -1 and the
        // visible text.
        UploadDraft uploadDraft = new UploadDraft();
        if (localVideo != null) {
            uploadDraft.setTitle(localVideo.getPath());
            uploadDraft.setSummary(localVideo.getThumbPath());
            uploadDraft.setDuration(localVideo.getDuration());
            uploadDraft.setAgreed(true);
        } else if (works != null) {
            // A work with state -1 provides the same media fields as a local video plus its id;
            // any other state provides only ids, with the agreed flag false.
            if (works.getState() == -1) {
                uploadDraft.setTitle(works.getVideoPath());
                uploadDraft.setSummary(works.getCover());
                uploadDraft.setDuration(works.getDuration());
                uploadDraft.setAgreed(true);
                uploadDraft.setState(works.getId());
            } else {
                uploadDraft.setAgreed(false);
                uploadDraft.setCategoryId(works.getId());
                uploadDraft.setStarId(categoryId);
            }

        }
        uploadDraft.setCover(textOf(this.titleInput));
        uploadDraft.setVideoPath(textOf(this.summaryInput));
        // Maps the chosen type text to 1 for own content and 2 for reposted, or 0 when neither is
        // selected.
        String selectedType = this.typeChoice.getChooseText();
        if (TextUtils.equals(selectedType, "自制")) {
            uploadDraft.setPrivacy(1);
        } else if (TextUtils.equals(selectedType, "转载")) {
            uploadDraft.setPrivacy(2);
        } else {
            uploadDraft.setPrivacy(0);
        }
        if (this.selectedCategory != null) {
            uploadDraft.setLabelVideoId(this.selectedCategory.getId());
            uploadDraft.setLabelVideoName(this.selectedCategory.getCategory());
        }
        // Without a selected star, the id -1 marks the name as free text taken from the label or
        // the input.
        if (this.selectedStar != null) {
            uploadDraft.setLabelStarId(this.selectedStar.getId());
            uploadDraft.setLabelStarName(this.selectedStar.getName());
        } else {
            uploadDraft.setLabelStarId(-1);
            TextView starLabelTv = (TextView) findViewById(R.id.star_label_tv);
            uploadDraft.setLabelStarName(labelText(starLabelTv, starLabelInput));
        }
        // The video label follows the same rule, using -1 when no search result is selected.
        if (this.selectedVideo != null) {
            uploadDraft.setLabelCustomId(this.selectedVideo.getId());
            uploadDraft.setLabelCustomNameA(this.selectedVideo.getName());
        } else {
            uploadDraft.setLabelCustomId(-1);
            TextView videoLabelTv = (TextView) findViewById(R.id.video_label_tv);
            uploadDraft.setLabelCustomNameA(labelText(videoLabelTv, videoLabelInput));
        }
        // The two custom slots carry no ids; each takes whatever text its label or input shows.
        TextView customLabel1Tv = (TextView) findViewById(R.id.custom_label_1_tv);
        uploadDraft.setLabelCustomNameB(labelText(customLabel1Tv, customLabel1Input));
        TextView episodeTv = (TextView) findViewById(R.id.custom_label_2_tv);
        uploadDraft.setEpisode(labelText(episodeTv, customLabel2Input));
        // Stamped at build time, so two calls give different timestamps.
        uploadDraft.setCreateTime(System.currentTimeMillis());
        return uploadDraft;
    }

    /**
     * Returns an empty string instead of null for empty text.
     */
    private String textOf(TextView label) {
        CharSequence text = label.getText();
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return text.toString();
    }

    /**
     * Prefers the committed label text over the input, because an unfocused slot keeps its text in
     * the label; for example, a label "A" with an input "B" gives "A". Returns an empty string
     * when both are empty.
     */
    private String labelText(TextView label, EditText input) {
        if (!TextUtils.isEmpty(label.getText())) {
            return label.getText().toString();
        }

        if (!TextUtils.isEmpty(input.getText())) {
            return input.getText().toString();
        }
        return "";
    }

    // ==== 打开系统相册 =====
    private void openImagePicker() {
        // Request code 1 is what handleActivityResult expects for the picker result.
        Intent albumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(albumIntent, 1);
    }

    /**
     * Prepares an output file under an upload cache folder and starts the system crop activity
     * with request code 2.
     */
    private void cropCover(Uri uri) {
        File cacheDir;
        // Uses an img/upload subfolder of the external cache, falling back to the cache root if
        // mkdirs fails.
        String saveDir = FileUtil.getExternalCacheDir2() + "/img/upload";
        File saveFile = new File(saveDir);
        if (!saveFile.exists()) {
            boolean isCreateSuccess = saveFile.mkdirs(); // 设置存储图片文件的路径
            if (isCreateSuccess) {
                cacheDir = new File(saveDir);
            } else {
                cacheDir = FileUtil.getExternalCacheDir2();
            }
        } else {
            cacheDir = new File(saveDir);
        }

        // A timestamp in the file name keeps each crop from overwriting an earlier one.
        coverPath = cacheDir + "/cover_" + System.currentTimeMillis() + ".png";
        // Asks for a 16:9 crop written to the file in coverPath as PNG rather than returned in the
        // intent, so only the file path matters on return.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(uri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 16);
        cropIntent.putExtra("aspectY", 9);
        cropIntent.putExtra("outputX", 1080);
        cropIntent.putExtra("outputY", 600);
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra("scale", true); // 是否保持比例
        cropIntent.putExtra("scaleUpIfNeeded", true); // 是否允许放大
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(coverPath)));
        cropIntent.putExtra("outputFormat", "png");
        activity.startActivityForResult(cropIntent, 2);
    }

    /**
     * Must receive the host activity's results: a picked image (code 1) is sent on to cropping,
     * and a finished crop (code 2) applies the file prepared in cropCover. Cancelled results and
     * null data are ignored.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) { // 系统相册返回
            Uri sourceUri = data.getData();
            if (sourceUri == null) {
                ToastUtil.showToast("无法获取图片");
                return;
            }
            cropCover(sourceUri);
        } else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) { // 裁剪图片返回
            // Uses the path saved when the crop started, not anything in the result intent.
            setCoverPath(coverPath);
        }
    }

    /////// 请求数据
    private static void loadCategoryData(EditWorksView result) {
        // Shows a loading dialog on the main thread, fetches categories in the background, then
        // dismisses it and opens the chooser.
        LoadingDialog.show(result.activity);
        // The weak reference lets the background task finish without keeping a closed view alive.
        WeakReference<EditWorksView> weakReference = new WeakReference<>(result);

        AppExecutor.execute(() -> postCategoryList(weakReference));
    }

    /**
     * Runs on the executor thread and always posts back to the main thread, even for an empty
     * list.
     */
    private static void postCategoryList(WeakReference<EditWorksView> weakReference) {
        final List<CategoryInfo> categoryInfos = UploadRepository.fetchCategories();
        AppContext.runOnMain(() -> applyCategories(weakReference, categoryInfos));
    }

    /**
     * Main-thread half: returns early if the view is gone; otherwise it dismisses the dialog and
     * shows the chooser.
     */
    private static void applyCategories(WeakReference<EditWorksView> weakReference, List<CategoryInfo> categoryInfos) {
        EditWorksView result = weakReference.get();
        if (result == null) {
            return;
        }
        // Dismissal happens only after the view is confirmed alive.
        LoadingDialog.dismiss();
        result.loadCategories(categoryInfos);
    }

    /**
     * Same background-then-main pattern as the category load, with no loading dialog.
     */
    private static void loadHistoryLabels(EditWorksView result) {
        WeakReference<EditWorksView> weakReference = new WeakReference<>(result);

        AppExecutor.execute(() -> fetchHistoryLabels(weakReference));
    }

    /**
     * An empty result never reaches the main thread, so the history view keeps its layout
     * defaults.
     */
    private static void fetchHistoryLabels(WeakReference<EditWorksView> weakReference) {
        final List<LabelInfo> resultList = UploadRepository.fetchHistoryLabels();
        if (resultList.size() == 0) {
            return;
        }
        AppContext.runOnMain(() -> applyHistoryLabels(weakReference, resultList));
    }

    /**
     * Main-thread half; a view that has been collected is skipped.
     */
    private static void applyHistoryLabels(WeakReference<EditWorksView> weakReference, List<LabelInfo> resultList) {
        EditWorksView result = weakReference.get();
        if (result == null) {
            return;
        }
        result.setHistoryLabel(resultList);
    }

    /**
     * Hot-label counterpart of loadHistoryLabels.
     */
    private static void loadHotLabels(EditWorksView result) {
        WeakReference<EditWorksView> weakReference = new WeakReference<>(result);

        AppExecutor.execute(() -> fetchHotLabels(weakReference));
    }

    /**
     * As with history labels, an empty list is dropped before posting.
     */
    private static void fetchHotLabels(WeakReference<EditWorksView> weakReference) {
        final List<LabelInfo> resultList = UploadRepository.fetchHotLabels();
        if (resultList.size() == 0) {
            return;
        }
        AppContext.runOnMain(() -> applyHotLabels(weakReference, resultList));
    }

    /**
     * Main-thread half of the hot-label load.
     */
    private static void applyHotLabels(WeakReference<EditWorksView> weakReference, List<LabelInfo> resultList) {
        EditWorksView result = weakReference.get();
        if (result == null) {
            return;
        }
        result.setHotLabel(resultList);
    }

    /**
     * The IME search path always asks for a toast when nothing is found.
     */
    private static void searchStars(EditWorksView result, String keyword) {
        searchStarsAsync(result, keyword, true);
    }

    /**
     * Public entry point that lets callers choose whether an empty search shows a toast.
     */
    public static void searchStarsAsync(EditWorksView result, String keyword, boolean needToast) {
        WeakReference<EditWorksView> weakReference = new WeakReference<>(result);
        AppExecutor.execute(() -> fetchStars(keyword, needToast, weakReference));
    }

    /**
     * Runs on the executor; on an empty list it can toast and then stops, leaving the result
     * container cleared and hidden from the earlier search step.
     */
    private static void fetchStars(String keyword, boolean needToast, WeakReference<EditWorksView> weakReference) {
        final List<StarBean> stars = UploadRepository.searchStars(keyword);
        if (stars.size() == 0) {
            if (needToast) {
                ToastUtil.showToast("您输入的明星暂未入库，可以联系客服添加您的idol哟～");
            }
            return;
        }
        AppContext.runOnMain(() -> applyStars(weakReference, stars));
    }

    /**
     * Main-thread half; shows the star results only if the view still exists.
     */
    private static void applyStars(WeakReference<EditWorksView> weakReference, List<StarBean> stars) {
        EditWorksView result = weakReference.get();
        if (result == null) {
            return;
        }
        result.showStarResults(stars);
    }

    /**
     * Video counterpart of searchStars, also with a toast on no results.
     */
    private static void searchVideos(EditWorksView result, String keyword) {
        searchVideosAsync(result, keyword, true);
    }

    /**
     * Public video search with an optional toast on empty results.
     */
    public static void searchVideosAsync(EditWorksView result, String keyword, boolean needToast) {
        WeakReference<EditWorksView> weakReference = new WeakReference<>(result);
        AppExecutor.execute(() -> fetchVideos(keyword, needToast, weakReference));
    }

    /**
     * Same empty-result rule as fetchStars, with a video-specific message.
     */
    private static void fetchVideos(String keyword, boolean needToast, WeakReference<EditWorksView> weakReference) {
        final List<ResourceBean> videos = UploadRepository.searchVideos(keyword);
        if (videos.size() == 0) {
            if (needToast) {
                ToastUtil.showToast("未搜索到相关影视");
            }

            return;
        }
        AppContext.runOnMain(() -> applyVideos(weakReference, videos));
    }

    /**
     * Main-thread half; shows the video results only if the view still exists.
     */
    private static void applyVideos(WeakReference<EditWorksView> weakReference, List<ResourceBean> videos) {
        EditWorksView result = weakReference.get();
        if (result == null) {
            return;
        }
        result.showVideoResults(videos);
    }


}
