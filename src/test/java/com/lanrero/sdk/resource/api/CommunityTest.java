package com.lanrero.sdk.resource.api;

import static com.lanrero.sdk.LocalBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrero.framework.message.MessageCenter;
import com.lanrero.sdk.LocalBackend;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.community.CommunityHomeBean;
import com.lanrero.sdk.resource.bean.community.StarBean;
import com.lanrero.sdk.resource.bean.community.StarWorksPageBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The community tab's pages and the star pages, with their state changes read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommunityTest {
    private LocalBackend backend;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final MessageCenter.MessageListener listener =
            (name, data) -> messages.add(data.get("key_news_id") + ":" + data.get("key_news_likes"));

    @Before
    public void setUp() throws Exception {
        backend = new LocalBackend();
        MessageCenter.getInstance().register("msg_ent_news_likes_change", listener);
    }

    @After
    public void tearDown() {
        MessageCenter.getInstance().unregister(listener);
        backend.stop();
    }

    private static List<String> names(List<ResourceBean> list) {
        List<String> names = new ArrayList<>();
        for (ResourceBean r : list) names.add(r.getName());
        return names;
    }

    @Test
    public void homePageThenANewsLikeReachesListenersAndTheHomePage() throws Exception {
        CommunityHomeBean home = CommunityApi.getHomeData();
        assertEquals(2, home.getBannerList().size());
        assertEquals(1, home.getActivitiesList().size());
        assertEquals(5, home.getResourceList().size());
        assertEquals("苏晓雨新剧定档", home.getEntNewsList().get(0).getTitle()); // newest first
        assertFalse(home.getEntNewsList().get(0).isLiked());

        backend.login("13800000001");
        CommunityApi.likeEntNews(3, 100, null);
        await(() -> messages.contains("3:6"));
        assertTrue(CommunityApi.getHomeData().getEntNewsList().get(0).isLiked());
    }

    @Test
    public void starPageWorksPagesAndFollowReadBack() throws Exception {
        StarBean star = CommunityApi.getStarInfo(1);
        assertEquals("林星辰", star.getName());
        assertFalse(star.isFollowed());

        StarWorksPageBean first = CommunityApi.getStarWorks(1, 0, 2);
        assertEquals(Arrays.asList("星河远征", "大唐长歌"), names(first.getResourceList()));
        assertTrue(first.isHasNext());
        StarWorksPageBean next = CommunityApi.getStarWorks(1, first.getNextStart(), 2);
        assertEquals(Arrays.asList("欢乐周末", "未来之城"), names(next.getResourceList()));
        assertFalse(next.isHasNext());

        backend.login("13800000001");
        List<Integer> done = new CopyOnWriteArrayList<>();
        CommunityApi.followStar(1, response -> done.add(response.getCode()));
        await(() -> done.size() == 1);
        StarBean followed = CommunityApi.getStarInfo(1);
        assertTrue(followed.isFollowed());
        assertEquals(star.getFansCount() + 1, followed.getFansCount());
    }
}
