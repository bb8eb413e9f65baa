/*
 * Sends game data through the activity and looks for it among the events the test server recorded.
 * Each call is followed by settle, so the asynchronous send has finished before the events are
 * searched. Unique ids pick out each test's own event among those left by other tests.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dravavia.host.GameHost;
import com.jaltevia.core.KarmaSDK;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;

public class GameDataTest extends GameTestBase {

    /**
     * Copies the list while holding the server's lock, so the scan below cannot race with server
     * threads that add events.
     */
    private static List<JSONObject> events() {
        synchronized (GameHost.server()) {
            return new ArrayList<>(GameHost.server().events);
        }
    }

    /**
     * Returns the first event with the given path whose field equals the value, or null. optString
     * yields "" for a missing field, so a missing field never matches a non-empty value.
     */
    private static JSONObject event(String path, String key, String value) {
        for (JSONObject event : events()) {
            if (event.optString("path").equals(path) && event.optString(key).equals(value)) {
                return event;
            }
        }
        return null;
    }

    /**
     * Every argument except transId and extInfo is fixed, and the tests assert on productId
     * "gems_100", price 199 and extInfo2 "x2".
     */
    private void sendGameEvent(String transId, String extInfo) throws Exception {
        activity.SDKSendGameEvent("purchase", "gems_100", "Gems", 2, 199, 7, 1, "USD", "840",
                extInfo, transId, "p1", "Hero", "x2");
        GameHost.settle();
    }

    @Test
    public void gameEventReachesTheServer() throws Exception {
        String transId = UUID.randomUUID().toString();
        // extInfo is passed as a JSON string and arrives at the server as a nested object.
        sendGameEvent(transId, "{\"level\":12}");
        JSONObject event = event("game/event", "transId", transId);
        assertNotNull(event);
        // The adid is settled by the base class before each test, so this compares against a
        // stable value.
        assertEquals(activity.GetAdjustAdid(), event.getString("adid"));
        assertEquals(12, event.getJSONObject("extInfo").getInt("level"));
        assertEquals("gems_100", event.getString("productId"));
        assertEquals(199, event.getInt("price"));
        assertEquals("x2", event.getString("extInfo2"));
    }

    @Test
    public void malformedExtInfoDropsTheEvent() throws Exception {
        String empty = UUID.randomUUID().toString();
        // Empty extInfo still sends the event, only without the extInfo field.
        sendGameEvent(empty, "");
        assertFalse(event("game/event", "transId", empty).has("extInfo"));
        int before = events().size();
        String bad = UUID.randomUUID().toString();
        sendGameEvent(bad, "{\"level\":");
        // Malformed JSON drops the whole event, so the count stays the same and no event carries
        // this trans id.
        assertEquals(before, events().size());
        assertNull(event("game/event", "transId", bad));
    }

    @Test
    public void roleInfoFillsTheDataBeanAndReachesTheServer() throws Exception {
        String roleId = UUID.randomUUID().toString();
        // The arguments are positional. The assertions pin user id "u42", zone id "s9",
        // gameVersion "1.2.0", zoneName "Zone 9" and requestId 77 to their places.
        activity.SDKSubmitRoleInfo("500", "3", "1700000000", "1.2.0", "Union", "u42", roleId, "Knight", "30",
                "2", "s9", "Zone 9", "leader", "9000", "login", "t1", 77, "5", "4", "2024-01-01");
        GameHost.settle();
        // Role submission also fills the shared data bean, which is checked before the server
        // event.
        assertEquals("u42", KarmaSDK.mDataBean.getUserId());
        assertEquals(roleId, KarmaSDK.mDataBean.getRoleId());
        assertEquals("s9", KarmaSDK.mDataBean.getZoneId());
        JSONObject role = event("game/role", "roleId", roleId);
        assertNotNull(role);
        assertEquals(77, role.getInt("requestId"));
        assertEquals("1.2.0", role.getString("gameVersion"));
        assertEquals("Zone 9", role.getString("zoneName"));
    }

    @Test
    public void sceneCompleteSendsAnSdkEvent() throws Exception {
        String scene = "scene-" + UUID.randomUUID();
        activity.sceneComplete(scene);
        GameHost.settle();
        // The scene name travels as the event content, under the event name "sceneComplete" on the
        // sdk/event path.
        JSONObject event = event("sdk/event", "content", scene);
        assertNotNull(event);
        assertEquals("sceneComplete", event.getString("eventName"));
    }
}
