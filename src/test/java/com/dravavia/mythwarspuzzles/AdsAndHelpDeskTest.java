/*
 * Checks the rewarded-video flow and the help-desk pages through the activity. Ads report each
 * stage to a Unity handler. Help-desk calls open a VIEW intent whose URL carries the player fields
 * as query parameters.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

public class AdsAndHelpDeskTest extends GameTestBase {

    @Test
    public void rewardedVideoLoadsShowsAndRewardsOnce() throws Exception {
        // Each init answers with a running count, 1 and then 2, so calling init twice is allowed
        // and counted.
        activity.SDKRewardVideoInit();
        assertEquals("1", message("OnMopubInitSdkSuccess"));
        activity.SDKRewardVideoInit();
        assertEquals("2", message("OnMopubInitSdkSuccess"));
        activity.loadAd("unit-7", 0);
        assertEquals("unit-7", message("onAdLoaded"));
        assertTrue(activity.isAdValid("unit-7"));
        // One show produces an impression, a completion carrying the reward name "chest", and a
        // close, after which the ad is no longer valid.
        activity.ShowAd("unit-7", "chest");
        assertEquals("unit-7", message("onLoggingImpression"));
        assertEquals("chest", message("onRewardedVideoCompleted"));
        assertEquals("unit-7", message("onRewardedVideoClosed"));
        assertFalse(activity.isAdValid("unit-7"));
        // Showing a used ad fails with code -1, "ad not ready" and the unit id as placementId,
        // instead of showing it again.
        activity.ShowAd("unit-7", "chest");
        JsonObject error = JsonParser.parseString(message("onError")).getAsJsonObject();
        assertEquals(-1, error.get("errorCode").getAsInt());
        assertEquals("ad not ready", error.get("errorMsg").getAsString());
        assertEquals("unit-7", error.get("placementId").getAsString());
    }

    @Test
    public void helpDeskPagesCarryThePlayersFields() throws Exception {
        // "Ann & Bo" contains an ampersand and a space, so the check also covers query encoding
        // surviving the round trip.
        String[] f = {"u1", "r2", "3", "Ann & Bo", "5", "6", "7", "8"};
        activity.ShowAllFaqs(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]);
        assertOpens("faqs", f);
        activity.ShowCSFaqSection(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]);
        assertOpens("section/1", f);
        activity.ShowConversation(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7]);
        assertOpens("conversation", f);
        activity.ShowSingleFaq(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], "42");
        assertOpens("faq/42", f);
    }

    /**
     * Takes the next started intent and compares its URL, with the query removed, against the
     * karma_cs_url metadata plus the page. It then checks appId and the eight fields, which map by
     * position to the keys below.
     */
    private void assertOpens(String page, String[] fields) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        Uri uri = intent.getData();
        String cs = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("karma_cs_url");
        assertEquals(cs + page, uri.buildUpon().clearQuery().build().toString());
        assertEquals(activity.SDKAppId(), uri.getQueryParameter("appId"));
        String[] keys = {"userId", "roleId", "roleLevel", "roleName", "castleLevel", "createTime", "zoneId", "totalCost"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], fields[i], uri.getQueryParameter(keys[i]));
        }
    }

    @Test
    public void unreadCountComesFromTheServer() throws Exception {
        // Needs a logged-in user. The server then reports one unread message.
        login();
        activity.SDKGetUnReadMsg();
        assertEquals("1", message("OnGetServiceUnReadCount"));
    }
}
