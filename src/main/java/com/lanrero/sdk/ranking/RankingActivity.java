/*
 * Hosts two ranking pages, a score list and a hot list, in a ViewPager with swiping turned off, so
 * the two header buttons switch pages through selectTab. Both fragments share one
 * RankingPresenter. onCreate builds the pager first and then asks the presenter to load both
 * lists. The RankingListener callbacks hand each result to the matching fragment in pages, where
 * score sits at position 0 and hot at 1, the indexes selectTab takes.
 */
package com.lanrero.sdk.ranking;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lanrero.framework.base.BaseActivity;
import com.lanrero.framework.widget.CustomScrollViewPager;
import com.lanrero.sdk.R;
import com.lanrero.sdk.base.FollowStateFragment;
import com.lanrero.sdk.ranking.fragment.HotRankingFragment;
import com.lanrero.sdk.ranking.fragment.ScoreRankingFragment;
import com.lanrero.sdk.ranking.presenter.RankingPresenter;
import com.lanrero.sdk.resource.bean.ResourcePageBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @description <p>排行榜页</p>
 */
public class RankingActivity extends BaseActivity implements RankingPresenter.RankingListener {

    private RankingPresenter presenter;
    private List<FollowStateFragment> pages = new ArrayList<>();
    private CustomScrollViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentContentView(R.layout.activity_ranking);

        LinearLayout topBar = findViewById(com.lanrero.framework.R.id.top_bar);
        View view = createStatusBarView();
        // Inserted at index 0 so the status bar view sits above the existing top bar contents.
        topBar.addView(view, 0);

        findViewById(com.lanrero.framework.R.id.top_bar_left_view).setOnClickListener(v -> onBackClick(v));

        // Created before setupViewPager, which hands it to both fragments.
        presenter = new RankingPresenter(this);

        setupViewPager();

        findViewById(R.id.hot_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        findViewById(R.id.score_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });

        // Loading starts only after pages is filled, so the callbacks find their fragments even if
        // a result arrives at once.
        presenter.loadHot();
        presenter.loadScore();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void setupViewPager() {
        HotRankingFragment hotPage = null;
        ScoreRankingFragment scorePage = null;
        // After recreation the fragment manager restores the old pages; reuse them so they get
        // the presenter and the loaded data.
        for (Fragment restored : getSupportFragmentManager().getFragments()) {
            if (restored instanceof HotRankingFragment) {
                hotPage = (HotRankingFragment) restored;
            } else if (restored instanceof ScoreRankingFragment) {
                scorePage = (ScoreRankingFragment) restored;
            }
        }
        if (hotPage == null) {
            hotPage = new HotRankingFragment();
        }
        if (scorePage == null) {
            scorePage = new ScoreRankingFragment();
        }
        hotPage.setPresenter(presenter);
        scorePage.setPresenter(presenter);
        pages.add(scorePage);
        pages.add(hotPage);
        viewPager = findViewById(R.id.ranking_view_pager);
        viewPager.setCanScroll(false);
        // A limit of 3 is more than the two pages, so both stay attached and keep their data when
        // switching.
        viewPager.setOffscreenPageLimit(3);
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the instance held in pages, so the fragment shown is the one that
                // receives setPresenter and setPageBean.
                return (Fragment) pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        };
        viewPager.setAdapter(adapter);
        // 默认选中积分榜
        selectTab(0);
    }

    /**
     * Switches without animation and restyles the two buttons; index 0 is score, 1 is hot, and any
     * other index only moves the pager.
     */
    private void selectTab(int index) {
        viewPager.setCurrentItem(index, false);
        TextView scoreBt = findViewById(R.id.score_bt);
        TextView hotBt = findViewById(R.id.hot_bt);
        if (index == 0) {
            scoreBt.setBackgroundResource(R.drawable.bg_text_left_selected);
            hotBt.setBackgroundResource(R.drawable.bg_text_right_normal);
            scoreBt.setTextColor(Color.parseColor("#FF719B"));
            hotBt.setTextColor(Color.parseColor("#FFFFFF"));
        } else if (index == 1) {
            scoreBt.setBackgroundResource(R.drawable.bg_text_left_normal);
            hotBt.setBackgroundResource(R.drawable.bg_text_right_selected);
            scoreBt.setTextColor(Color.parseColor("#FFFFFF"));
            hotBt.setTextColor(Color.parseColor("#FF719B"));
        }
    }

    @Override
    public void onHotLoaded(ResourcePageBean pageBean) {
        // Finds the page by type rather than by position, so delivery does not depend on page
        // order.
        for (FollowStateFragment page : pages) {
            if (page instanceof HotRankingFragment) {
                ((HotRankingFragment) page).setPageBean(pageBean);
            }
        }
    }

    @Override
    public void onScoreLoaded(ResourcePageBean pageBean) {
        for (FollowStateFragment page : pages) {
            if (page instanceof ScoreRankingFragment) {

                ((ScoreRankingFragment) page).setPageBean(pageBean);
            }
        }
    }
}
