/*
 * Tests the purchase flow: kept orders, reports of recovered purchases to the test server, product
 * and price lists, and the pre-registration reward. Billing is unavailable in the test
 * environment, so purchases are built by hand and passed to PayUtils. Each test then settles and
 * looks at the server's reports and the order database.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;
import com.dravavia.host.GameHost;
import com.jaltevia.bean.SkuDetails;
import com.jaltevia.bean.UserOrder;
import com.jaltevia.core.EventLogger;
import com.jaltevia.core.KarmaSDK;
import com.jaltevia.core.OrderDatabase;
import com.jaltevia.core.StringTable;
import com.jaltevia.user.pay.util.PayUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PayTest extends GameTestBase {

    /**
     * Ten hex characters from a random UUID with its dashes removed, used for users, products,
     * orders and tokens.
     */
    private static String unique() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    private OrderDatabase orders() {
        return KarmaSDK.getInstance().getDatabase(activity);
    }

    /** Pays as Unity does; billing answers unavailable; returns the kept order's trans id. */
    private String pay(String userId, String productId) throws Exception {
        // Payment itself fails because there is no billing service, but the order is kept. Its
        // JSON sits in the "KarmaGPV3Pay" preferences under "[productId]", and its transId links
        // it to the database order.
        assertEquals("Billing service unavailable on device.", answer(() -> activity.SDKPay(userId, productId, "Gems",
                "{\"orderId\":\"cp1\",\"productSn\":\"sn1\"}", 0.99, "", "USD", "pay1"), "OnPurchaseFail"));
        String kept = EventLogger.getSpString(activity, "KarmaGPV3Pay", "[" + productId + "]");
        return new JSONObject(kept).getString("transId");
    }

    /**
     * Adds a random order id and token, the current time, the given state and acknowledged=false
     * to the extra fields, with the fixed signature "sig".
     */
    private static Purchase purchase(String productId, int state, JSONObject json) throws Exception {
        json.put("orderId", "GPA." + unique()).put("productId", productId).put("purchaseToken", "token-" + unique())
                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", state).put("acknowledged", false);
        return new Purchase(json.toString(), "sig");
    }

    /**
     * The "user#transId" account id and "pay1#transId" profile id tie the purchase to the order
     * kept by pay.
     */
    private static Purchase v3(String productId, int state, String userId, String transId) throws Exception {
        return purchase(productId, state, new JSONObject()
                .put("obfuscatedAccountId", userId + "#" + transId).put("obfuscatedProfileId", "pay1#" + transId));
    }

    /**
     * Matches a server report to a purchase by order id, holding the server's lock while scanning.
     */
    private static JSONObject report(Purchase purchase) {
        synchronized (GameHost.server()) {
            for (JSONObject report : GameHost.server().reports) {
                if (purchase.getOrderId().equals(report.optString(StringTable.strings[35]))) {
                    return report;
                }
            }
        }
        return null;
    }

    @Test
    public void payKeepsTheOrderAndFailsUnpaid() throws Exception {
        String user = unique();
        String transId = pay(user, "gems_500");
        // The kept order records the pay arguments. Its productSn "sn1" comes from the JSON string
        // passed as the order info.
        UserOrder order = orders().findOrderByTransId(transId);
        assertEquals(user, order.getUserId());
        assertEquals("gems_500", order.getProductId());
        assertEquals("pay1", order.getPayId());
        assertEquals("sn1", order.getProductSn());
        assertEquals("inapp", order.getPayType());
    }

    @Test
    public void recoveredPurchasesAreReportedAndTheOrderRemoved() throws Exception {
        String user = unique();
        String transId = pay(user, "gems_100");
        // A purchaseState of 0 makes the purchase count as completed.
        Purchase purchase = v3("gems_100", 0, user, transId);
        PayUtils.uploadKarmaServer(purchase);
        GameHost.settle();
        JSONObject report = report(purchase);
        assertNotNull(report);
        assertEquals("gems_100", report.getString(StringTable.strings[294]));
        assertEquals(user, report.getString(StringTable.strings[21]));
        assertTrue(report.getString(StringTable.strings[62]).endsWith(transId));
        // The order is deleted once its purchase has been reported.
        assertNull(orders().findOrderByTransId(transId));

        String v2TransId = "T" + unique();
        // An older purchase without account ids carries its details in developerPayload, and the
        // report uses that payload's transId unchanged.
        Purchase v2 = purchase("gems_100", 0, new JSONObject().put("developerPayload", new JSONObject()
                .put("userId", user).put("transId", v2TransId).put("goodsName", "Gems").put("amount", 0.99)
                .put("currency", "USD").put("payType", "inapp").toString()));
        PayUtils.uploadKarmaServer(v2);
        GameHost.settle();
        report = report(v2);
        assertNotNull(report);
        assertEquals(v2TransId, report.getString(StringTable.strings[62]));
        assertEquals(user, report.getString(StringTable.strings[21]));
    }

    @Test
    public void refusedOrPendingPurchasesKeepTheOrder() throws Exception {
        String user = unique();
        // A product unknown to the server is still reported, but the order stays, since the server
        // refuses it.
        String product = "unknown_" + unique();
        String refusedId = pay(user, product);
        Purchase refused = v3(product, 0, user, refusedId);
        PayUtils.uploadKarmaServer(refused);
        GameHost.settle();
        assertNotNull(report(refused));
        assertNotNull(orders().findOrderByTransId(refusedId));

        String pendingId = pay(user, "gems_500");
        // A raw purchaseState of 4 is read as pending, so nothing is reported and the order stays.
        Purchase pending = v3("gems_500", 4, user, pendingId);
        PayUtils.uploadKarmaServer(pending);
        GameHost.settle();
        assertNull(report(pending));
        assertNotNull(orders().findOrderByTransId(pendingId));
    }

    private static SkuDetails sku(String id, String price) throws Exception {
        return new SkuDetails("inapp", new JSONObject().put("productId", id).put("price", price).toString());
    }

    /**
     * Collects every price listed for the id, so a duplicate entry after merging would show as a
     * second price.
     */
    private static List<String> prices(JSONArray list, String id) {
        List<String> prices = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            if (id.equals(list.optJSONObject(i).optString("productId"))) {
                prices.add(list.optJSONObject(i).optString("price"));
            }
        }
        return prices;
    }

    @Test
    public void productListComesFromTheServerAndPricesMergeBySku() throws Exception {
        // The server's product list is cached as the "skuList" set in the "KarmaCache"
        // preferences.
        PayUtils.queryKarmaServer();
        GameHost.settle();
        assertTrue(EventLogger.getSpSet(activity, "KarmaCache", "skuList")
                .containsAll(Arrays.asList("gems_100", "gems_500", "vip_month")));

        String a = unique();
        String b = unique();
        String c = unique();
        // The second list updates a from "$1" to "$3", adds c and leaves b at "$2". Each id
        // appears once with its latest price.
        PayUtils.handleGooglePriceList(Arrays.asList(sku(a, "$1"), sku(b, "$2")));
        PayUtils.handleGooglePriceList(Arrays.asList(sku(a, "$3"), sku(c, "$4")));
        JSONArray list = new JSONArray(activity.SDKGetProductInfo());
        assertEquals(Arrays.asList("$3"), prices(list, a));
        assertEquals(Arrays.asList("$2"), prices(list, b));
        assertEquals(Arrays.asList("$4"), prices(list, c));
    }

    @Test
    public void preRegistrationRewardIsFoundAndReported() throws Exception {
        activity.SDKInit();
        message("OnSDKInitSuccess");
        login();
        // Init, login and role info come first, so the reward is claimed for a known user and
        // role.
        activity.SDKSubmitRoleInfo("0", "1", "0", "1.0", "", unique(), "role1", "Hero", "1", "0", "zone1",
                "", "", "", "", "", 1, "", "", "");
        Purchase purchase = purchase("preregist_reward", 0, new JSONObject());
        PayUtils.uploadKarmaServer(purchase);
        GameHost.settle();
        JSONObject result = null;
        synchronized (GameHost.server()) {
            for (JSONObject event : GameHost.server().events) {
                String content = event.optString("content");
                // The reward result is sent as an sdk event whose content holds the purchase
                // token.
                if ("sdk_preregist_awards_send_res".equals(event.optString("eventName"))
                        && content.contains(purchase.getPurchaseToken())) {
                    result = new JSONObject(content);
                }
            }
        }
        assertNotNull(result);
        assertEquals(200, result.getInt("code"));
        // A code of 200 means the reward was sent, and no purchase report was made for it.
        assertNull(report(purchase));
    }
}
