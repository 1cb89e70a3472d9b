/*
 * Builds share links from a reassignable base URL and two ids; for example, 12 and 3 give base +
 * "videoid=12&episodeid=3".
 */
package com.lanrero.sdk.analytics;

public class ShareUrls {

    public static String shareUrlBase = "https://admin.videoportal.example/Quanfen/share?";

    public static String buildShareUrl(long videoId, long episodeId) {
        return shareUrlBase + "videoid=" + videoId + "&episodeid=" + episodeId;
    }

}
