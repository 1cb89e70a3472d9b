/*
 * Starts RankingActivity directly by intent and checks the score and hot tabs for a logged-in
 * user. The screen is first opened while the user follows nothing, to see an empty list. Then
 * shows 1, 3 and 5 are followed through ResourceApi, and the screen is opened afresh so that it
 * loads them.
 */
package com.lanrero.sdk.ranking;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanrero.phone.MainActivity;
import com.lanrero.sdk.R;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The ranking screen, which nothing in the app opens: started as the host starts an activity. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {

    /**
     * retainAll keeps the page's own order and drops every other label, so the result lists the
     * three seeded names as they appear on screen.
     */
    static List<String> names(View page) {
        List<String> names = new ArrayList<>(texts(page));
        names.retainAll(Arrays.asList("星河远征", "大唐长歌", "欢乐周末"));
        return names;
    }

    @Test
    public void scoreAndHotTabsListTheFollowedShows() {
        MainActivity main = toMain(); // the app is up; the host opens the ranking, nothing in the app does
        login("13912000008");
        RankingActivity empty = start(RankingActivity.class, new Intent(main, RankingActivity.class)); // follows nothing yet
        RecyclerView none = currentPage(empty.findViewById(R.id.ranking_view_pager)).findViewById(R.id.ys_resource_list_view);
        assertTrue(waitFor(() -> none.getAdapter() != null && none.getAdapter().getItemCount() == 0)); // the empty ranking
        leave(empty);
        for (int id : new int[]{1, 3, 5}) {
            ResourceBean show = new ResourceBean();
            show.setId(id);
            // A one-element array carries the response out of the lambda, which can only capture
            // effectively final locals. Each follow is awaited before the next one and before the
            // ranking reopens.
            Object[] done = new Object[1];
            ResourceApi.follow(show, response -> done[0] = response);
            assertTrue(waitFor(() -> done[0] != null));
        }
        RankingActivity ranking = start(RankingActivity.class, new Intent(main, RankingActivity.class));
        View root = ranking.getWindow().getDecorView();
        ViewPager pager = root.findViewById(R.id.ranking_view_pager);
        assertEquals(0, pager.getCurrentItem()); // 高分榜 first
        View score = currentPage(pager);
        assertTrue(waitFor(() -> names(score).size() == 2));
        List<String> scoreNames = names(score);

        tap(root, "热门榜");
        assertEquals(1, pager.getCurrentItem());
        View hot = currentPage(pager);
        assertTrue(waitFor(() -> names(hot).size() == 3));
        // Order matters here: the hot list's second and third names must equal the score list
        // exactly.
        assertEquals(names(hot).subList(1, 3), scoreNames); // the score list leaves out the first
    }
}
