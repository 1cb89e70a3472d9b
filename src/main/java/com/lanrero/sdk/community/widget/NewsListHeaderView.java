/*
 * Inflates the header layout shown as the first row of the news list and keeps references to its
 * banner, activities view, star-news title, more button and flow layout, and its ent-news title
 * and more button. The owning list fills these through the getters and switches the star and ent
 * sections with the show and hide methods. Construction inflates at once and posts a height change
 * that runs after the view has been placed in a parent.
 */
package com.lanrero.sdk.community.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrero.sdk.R;
import com.lanrero.sdk.widget.ResourceFlowLayout;

public class NewsListHeaderView extends FrameLayout {

    private CommunityBannerView banner;
    private ActivitiesView activities;
    private TextView starNewsTitle;
    private View starNewsMore;
    private ResourceFlowLayout starNewsResourceLayout;
    private TextView entNewsTitle;
    private View entNewsMore;

    public NewsListHeaderView(Context context) {
        this(context, null);
    }

    public NewsListHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsListHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        // Deferred with post because getLayoutParams only returns the parent's params once the
        // view has been added to a parent; calling adjustHeight directly in the constructor would
        // find none.
        post(this::adjustHeight);
    }

    private void adjustHeight() {
        // Switch to wrap_content once the view has been laid out
        ViewGroup.LayoutParams lp = getLayoutParams();
        // Overrides whatever height the parent assigned, so the header grows or shrinks with the
        // sections currently shown.
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setLayoutParams(lp);
    }

    private void initViews() {
        inflate(getContext(), R.layout.view_information_header, this);
        banner =  findViewById(R.id.banner_view);
        activities =  findViewById(R.id.activities_view);
        starNewsTitle = findViewById(R.id.star_news_title);
        starNewsMore = findViewById(R.id.star_news_more_button);
        starNewsResourceLayout = findViewById(R.id.star_news_resource_flow_layout);

        entNewsTitle = findViewById(R.id.ent_news_title);
        entNewsMore = findViewById(R.id.ent_news_more_button);
    }

    public CommunityBannerView getBannerView(){
        return banner;
    }
    public ActivitiesView getActivitiesView(){
        return activities;
    }

    public TextView getStarNewsTitleView(){
        return starNewsTitle;
    }

    public View getStarNewsMoreView(){
        return starNewsMore;
    }

    public ResourceFlowLayout getStarNewsResourceLayout(){
        return starNewsResourceLayout;
    }


    public TextView getEntNewsTitleView(){
        return entNewsTitle;
    }

    public View getEntNewsMoreView(){
        return entNewsMore;
    }


    /**
     * The section layout, its flow layout and the divider line are switched together, so hiding
     * the star section leaves no divider behind.
     */
    public void showStarNews(){
        findViewById(R.id.star_news_layout).setVisibility(VISIBLE);
        starNewsResourceLayout.setVisibility(VISIBLE);
        findViewById(R.id.line).setVisibility(VISIBLE);
    }

    public void hideStarNews(){
        findViewById(R.id.star_news_layout).setVisibility(GONE);
        starNewsResourceLayout.setVisibility(GONE);
        findViewById(R.id.line).setVisibility(GONE);
    }

    public void showEntNews(){
        findViewById(R.id.ent_news_layout).setVisibility(VISIBLE);
    }

    public void hideEntNews(){
        findViewById(R.id.ent_news_layout).setVisibility(GONE);

    }
}
