package com.lanrero.sdk.ads;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.BackendServer;

/** Test support: the backend stand-in's ad slots (seed.json "ads"), changed live for a test. */
public class AdSlots {

    public static JsonObject slot(BackendServer server, int id) {
        for (JsonElement e : server.data().getAsJsonArray("ads")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no ad slot " + id);
    }

    /** The slot's own ad (ad_list.qf_ads[0]). */
    public static JsonObject ownAd(JsonObject slot) {
        return slot.getAsJsonObject("ad_list").getAsJsonArray("qf_ads").get(0).getAsJsonObject();
    }

    /** Makes the slot the ad platform's: its ids (ad_list.plat_ads) instead of an own ad. */
    public static void platformOnly(JsonObject slot) {
        JsonObject plat = new JsonObject();
        plat.addProperty("id", slot.get("id").getAsInt());
        plat.addProperty("ad_app_key", "app_local");
        plat.addProperty("ad_id", "pos_local");
        JsonArray platAds = new JsonArray();
        platAds.add(plat);
        JsonObject adList = new JsonObject();
        adList.add("plat_ads", platAds);
        slot.add("ad_list", adList);
    }
}
