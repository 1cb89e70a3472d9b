/*
 * Shows a resource card made of a cover area, whose height follows a width-to-height ratio, and a
 * bottom area with name, score and introduction. onMeasure takes the width it is given and sizes
 * the content layout to width / aspectRatio. It adds the bottom layout's height only when that
 * layout is visible. setAspectRatio should run before the data setters, because isPortrait reads
 * the ratio to choose between the vertical and horizontal cover URLs. The other setters write
 * directly into the child views found once in initViews.
 */
package com.lanrero.sdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrero.framework.image.ImageLoader;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.VideoInfoBean;

// 宽度不变 高度由横纵比决定
public class ResourceInfoView extends FrameLayout {
    private RelativeLayout contentLayout;
    private RelativeLayout bottomLayout;
    /**
     * Reused on every measure pass to force the content layout's height.
     */
    private RelativeLayout.LayoutParams contentLayoutParams;
    private View episodeLayout;
    private ImageView coverImg;
    private TextView episodeText;
    private TextView nameText;
    private TextView scoreNumText;
    private TextView scoreText;
    private TextView introduceText;
    /**
     * Width divided by height; 1 means square, and below 1 means taller than wide.
     */
    private float aspectRatio = 1;
    private ImageView timingImg;
    private ImageView favorImg;
    private ImageView favorBg;

    public ResourceInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public ResourceInfoView(Context context) {
        this(context, null);
    }

    public ResourceInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        // Inflating with this view as root attaches the layout's children here, so the
        // findViewById calls below can find them.
        View.inflate(getContext(), R.layout.ys_view_resource_info, this);
        contentLayout = findViewById(R.id.ys_resource_content_layout);
        bottomLayout = findViewById(R.id.ys_resource_info_bottom_layout);
        episodeLayout = findViewById(R.id.ys_resource_episode_layout);
        coverImg = findViewById(R.id.ys_resource_cover_img);
        episodeText = findViewById(R.id.ys_resource_episode_text);
        nameText = findViewById(R.id.ys_resource_name_text);
        scoreNumText = findViewById(R.id.ys_resource_score_num);
        scoreText = findViewById(R.id.ys_resource_score_tv);
        favorImg = findViewById(R.id.ys_resource_favor_img);
        favorBg = findViewById(R.id.ys_resource_favor_bg);
        introduceText = findViewById(R.id.ys_resource_introduce);
        timingImg = findViewById(R.id.ys_resource_timing_img);

        contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets a provisional size first so that getMeasuredWidth below returns this pass's width.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        measureChild(contentLayout, widthMeasureSpec, heightMeasureSpec);
        // The bottom area may grow up to 500 pixels tall.
        int spec = MeasureSpec.makeMeasureSpec(500, MeasureSpec.AT_MOST);
        measureChild(bottomLayout, widthMeasureSpec, spec);
        // Example: width 246 with a ratio of 246 / 368 gives 368 pixels of content height.
        int contentHeight = (int) (getMeasuredWidth() / aspectRatio);
        contentLayoutParams.height = contentHeight;
        contentLayout.setLayoutParams(contentLayoutParams);
        // The minimum height also holds the content area at the computed height.
        contentLayout.setMinimumHeight(contentHeight);

        int height = contentHeight + bottomLayout.getMeasuredHeight();
        int heightSpec;
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        } else {
            // A hidden bottom area adds nothing, so the card is only as tall as the content area.
            height = height - bottomLayout.getMeasuredHeight();
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        // Lets FrameLayout lay out the children against the exact card height computed above.
        super.onMeasure(widthMeasureSpec, heightSpec);
    }

    public void setAspectRatio(int width, int height) {
        if (width > 0 && height > 0) {
            // Example: 246 by 368 gives about 0.668, which is a portrait ratio.
            aspectRatio = (float) width / height;
        } else {
            // A zero or negative size falls back to a square cover.
            aspectRatio = 1;
        }
    }

    public TextView getNameTextView() {
        return nameText;
    }

    public ImageView getFavorImg() {
        return favorImg;
    }

    public ImageView getFavorBg() {
        return favorBg;
    }

    public void hideEpisode() {
        episodeLayout.setVisibility(GONE);
    }

    public boolean isPortrait() {
        return aspectRatio < 1;
    }

    public void setResourceBean(ResourceBean bean) {
        // An empty episode text hides the whole episode badge rather than showing a blank one.
        String text = bean.getEpisodeNowFormat();
        if (TextUtils.isEmpty(text)) {
            episodeLayout.setVisibility(GONE);
        } else {
            episodeLayout.setVisibility(VISIBLE);
            episodeText.setText(text);
        }
        nameText.setText(bean.getName());
        // Portrait cards prefer the vertical cover and landscape cards prefer the horizontal one.
        String url = isPortrait() ? bean.getCoverUrlV() : bean.getCoverUrlH();
        // A URL shorter than six characters is treated as absent, and the cover for the other
        // orientation is used instead.
        if (url.length() < 6) {
            url = isPortrait() ? bean.getCoverUrlH() : bean.getCoverUrlV();
        }
        ImageLoader.load(coverImg, url);
        Log.d("获取图片", "name: " + bean.getName() + "   getCoverUrlV: " + bean.getCoverUrlV() + "   getCoverUrlH: " + bean.getCoverUrlH());
    }

    public void setSmallVideoBean(ResourceBean bean) {
        ImageLoader.load(coverImg, bean.getCoverUrlH());
        nameText.setText(bean.getName());
        // Small-video cards never show the episode badge.
        episodeLayout.setVisibility(GONE);
    }

    /**
     * Unlike setResourceBean, this keeps the episode badge's current visibility and does not fall
     * back between cover URLs.
     */
    public void setVideoData(VideoInfoBean videoInfoBean) {
        episodeText.setText(videoInfoBean.getEpisode());
        nameText.setText(videoInfoBean.getName());
        if (isPortrait()) {
            ImageLoader.load(coverImg, videoInfoBean.getCoverUrlV());
        } else {
            ImageLoader.load(coverImg, videoInfoBean.getCoverUrlH());
        }
    }

    public void showEpisodeOnly() {
        episodeLayout.setVisibility(View.VISIBLE);
        // With the bottom area gone, onMeasure sizes the card to the cover alone.
        bottomLayout.setVisibility(View.GONE);
    }

    public void setCoverImg(String coverUrl) {
        ImageLoader.load(coverImg, coverUrl);
    }

    public void setScore(float score) {
        // A negative score clears both score texts.
        if (score < 0) {
            scoreNumText.setText("");
            scoreText.setText("");
            return;
        }
        scoreNumText.setText(String.valueOf(score));
        scoreText.setText("");
    }

    public void setEpisodeInfo(String episodeInfo) {
        episodeText.setText(episodeInfo);
    }

    public void setName(String name) {
        nameText.setText(name);
    }

    public void setIntroduce(String desc) {
        // Hides the introduction line when there is no text, so it takes no space.
        if (TextUtils.isEmpty(desc)) {
            introduceText.setVisibility(GONE);
        } else {
            introduceText.setVisibility(VISIBLE);
            introduceText.setText(desc);
        }
    }

    public ImageView getTimingIcon() {
        return timingImg;
    }
}
