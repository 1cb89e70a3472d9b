/*
 * Reads categories, paged category listings and a video's detail through the app's resource API.
 * Each test runs against a LocalBackend created in setUp and stopped in tearDown.
 */
package com.lanrero.sdk.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrero.sdk.LocalBackend;
import com.lanrero.sdk.common.SdkFacade;
import com.lanrero.sdk.resource.bean.ResourceBean;
import com.lanrero.sdk.resource.bean.ResourcePageBean;
import com.lanrero.sdk.resource.bean.ResourceTypeBean;
import com.lanrero.sdk.resource.bean.VideoInfoBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Categories, category pages and a video's detail, read through the app's resource classes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CatalogTest {
    private LocalBackend backend;

    @Before
    public void setUp() {
        backend = new LocalBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    static List<String> names(List<ResourceBean> list) {
        List<String> names = new ArrayList<>();
        for (ResourceBean r : list) names.add(r.getName());
        return names;
    }

    @Test
    public void categoriesFromSettingsAreKeptForLookup() {
        List<String> names = new ArrayList<>();
        for (ResourceTypeBean t : SdkFacade.getResource().loadTypes()) names.add(t.getTypeName());
        assertEquals(Arrays.asList("电影", "电视剧", "综艺", "小视频", "即将上线"), names);

        ResourceApi api = SdkFacade.getResource();
        // loadTypes returns the categories in settings order, and getType then looks them up by
        // id.
        assertEquals("电视剧", api.getType(2).getTypeName());
        assertTrue(api.getType(5).isTimingVideo());
        assertFalse(api.getType(1).isTimingVideo());
        // An id with no category still yields a type, named 未知, rather than null.
        assertEquals("未知", api.getType(999).getTypeName());
    }

    @Test
    public void categoryPageThenItsNextPage() {
        // The fully qualified name picks the static page call in the api package, not this
        // package's ResourceApi used above. The first call passes an empty start. With 2 as the
        // last argument, category 1's three videos come as two names and then one: the second call
        // continues from getNextStart, and its page has no next.
        ResourcePageBean first = com.lanrero.sdk.resource.api.ResourceApi.getCatPage(1, "", 2);
        assertEquals(Arrays.asList("星河远征", "雨夜迷踪"), names(first.getResourceList()));
        assertTrue(first.isHasNext());

        ResourcePageBean next = com.lanrero.sdk.resource.api.ResourceApi.getCatPage(1, first.getNextStart(), 2);
        assertEquals(Arrays.asList("未来之城"), names(next.getResourceList()));
        assertFalse(next.isHasNext());
    }

    @Test
    public void detailHasEpisodesStreamsAndTheAskedEpisode() {
        // A null episode selects the first one, "1". The detail carries three episodes and two
        // streams, and its real URL points at the backend's own server.
        ResourceBean tv = SdkFacade.getResource().getResource(3, null, false);
        assertEquals("大唐长歌", tv.getName());
        assertEquals(3, tv.getVideoList().size());
        assertEquals("1", tv.getEpisode());
        assertEquals(2, tv.getVideoStreamBeanList().size());
        assertEquals(backend.server.baseUrl() + "/media/sample.wav", tv.getRealVideoUrl());

        // Asking for episode "2" makes that episode the current video, with id 302.
        VideoInfoBean second = SdkFacade.getResource().getResource(3, "2", false).getCurrentVideo();
        assertEquals("2", second.getEpisode());
        assertEquals(302, second.getId());
    }
}
