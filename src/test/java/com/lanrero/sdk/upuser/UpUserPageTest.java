/*
 * Drives the uploader profile screen through the app's test driver against a backend whose data
 * the tests read and extend. One test taps follow while the profile request is held. One restores
 * the page and waits for a known video. The third checks the profile fields, the follow toggle,
 * paging of a long video list and opening a video. It adds 100 copies of video 6 to the backend
 * data and removes them in a finally block, so later tests see the original set.
 */
package com.lanrero.sdk.upuser;

import static com.lanrero.phone.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanrero.phone.MainActivity;
import com.lanrero.sdk.R;
import com.lanrero.sdk.detail.SmallDetailActivity;
import com.lanrero.sdk.resource.api.ResourceApi;
import com.lanrero.sdk.resource.bean.ResourceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An uploader's page (reached from search results, the small-video summary and comments). */
@RunWith(RobolectricTestRunner.class)
public class UpUserPageTest {

    /**
     * Depth-first search that returns the view itself if it is a RecyclerView, otherwise the first
     * RecyclerView found among its children in child order, or null if there is none.
     */
    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        // The instanceof test sits in the loop condition, so a view that is not a ViewGroup skips
        // the loop and yields null without a bad cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = recycler(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aFollowTapBeforeTheProfileHasComeIsIgnored() {
        MainActivity main = toMain();
        login("13800000144");
        // The profile request is held before the page starts, so the follow tap lands while the
        // profile is still pending.
        BACKEND.hold("/client/user/upUser");
        try {
            UpUserInfoActivity.start(main, 201);
            UpUserInfoActivity page = open(UpUserInfoActivity.class);
            page.findViewById(R.id.up_follow_bt).performClick();
        } finally {
            // Released in finally so the held path is let go even when the click or open throws.
            BACKEND.release();
        }
        // Read after release: the follow state on the backend must still be unfollowed.
        assertFalse(ResourceApi.getUpUserInfo(201).isFollowed());
    }

    @Test
    public void aPageComesBackWithTheUploadersVideosAfterARotation() {
        UpUserInfoActivity.start(toMain(), 201);
        // The list is looked up on the page that restore returns, so the wait runs against the
        // recreated screen.
        RecyclerView videos = recycler(restore(open(UpUserInfoActivity.class)).findViewById(R.id.resource_list_view));
        assertTrue(waitLive(() -> find(videos, "猫咪的日常") != null));
    }

    @Test
    public void showsTheProfileFollowsAndUnfollowsAndPagesThroughTheVideos() {
        JsonObject cat = null;
        // Picks video id 6 as the template for the copies; if it is absent, cat stays null and
        // deepCopy throws.
        for (JsonElement e : BACKEND.data().getAsJsonArray("videos")) {
            if (e.getAsJsonObject().get("id").getAsInt() == 6) {
                cat = e.getAsJsonObject();
            }
        }
        for (int i = 1; i <= 100; i++) { // with the uploader's own two, more than a page of 99
            JsonObject v = cat.deepCopy();
            // Ids 6001 to 6100, which cannot clash with the template's id 6.
            v.addProperty("id", 6000 + i);
            v.addProperty("name", "猫咪日记" + i);
            BACKEND.addVideo(v);
        }
        try {
            MainActivity main = toMain();
            login("13800000143");
            // The follower count is read before the page opens, so the fans label is compared with
            // that exact number.
            int fans = ResourceApi.getUpUserInfo(201).getFollowerCount();
            UpUserInfoActivity.start(main, 201);
            UpUserInfoActivity page = open(UpUserInfoActivity.class);
            View root = page.getWindow().getDecorView();
            assertTrue(waitLive(() -> find(root, "每天分享猫咪日常") != null));
            assertEquals("阿猫日记", ((TextView) page.findViewById(R.id.up_name)).getText().toString());
            assertEquals("粉丝" + fans, ((TextView) page.findViewById(R.id.fans_num_tv)).getText().toString());
            assertTrue(page.findViewById(R.id.up_user_mark_iv).isShown());

            TextView follow = page.findViewById(R.id.up_follow_bt);
            assertEquals("+关注", follow.getText().toString());
            press(follow);
            assertTrue(waitLive(() -> "已关注".contentEquals(follow.getText())));
            assertEquals(View.GONE, page.findViewById(R.id.title_bar_follow_bt).getVisibility());
            assertTrue(ResourceApi.getUpUserInfo(201).isFollowed());
            press(follow);
            assertTrue(waitLive(() -> "+关注".contentEquals(follow.getText())));
            assertFalse(ResourceApi.getUpUserInfo(201).isFollowed());

            RecyclerView videos = recycler(page.findViewById(R.id.resource_list_view));
            // The adapter counts one item beside the 99 videos of the first page: 102 videos
            // exist, so a first page cannot hold all of them.
            assertTrue(waitLive(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 1 + 99));
            // Jumping to 95 first leaves the smooth scroll only the last few rows to cover.
            videos.scrollToPosition(95);
            videos.smoothScrollToPosition(99); // the user scrolls down to the end
            // After the end is reached, all 102 videos plus the extra item are counted: 1 + 102 =
            // 103.
            assertTrue(waitLive(() -> videos.getAdapter().getItemCount() == 1 + 102));

            videos.scrollToPosition(0);
            assertTrue(waitLive(() -> find(videos, "猫咪的日常") != null));
            // Clears earlier recorded starts so started() reports the activity opened by this
            // press.
            clearStarted();
            press(find(videos, "猫咪的日常"));
            // The tapped row must carry the original video 6 in the key_resource extra, not one of
            // the copies.
            assertEquals(6, ((ResourceBean) started(SmallDetailActivity.class).getSerializableExtra("key_resource")).getId());
        } finally {
            // Removes 6001 to 6100 even when an assertion failed.
            for (int i = 1; i <= 100; i++) {
                BACKEND.removeVideo(6000 + i);
            }
        }
    }
}
