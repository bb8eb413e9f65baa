/*
 * Drives the account calls of the game activity the way Unity does and checks each answer sent to
 * the SDKManager handlers. Fresh random emails keep accounts separate on the test server. A stored
 * token set to "expired" makes every token-based call take its failure handler.
 */
package com.dravavia.mythwarspuzzles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dravavia.host.GameHost;
import com.jaltevia.core.DeviceInfo;
import com.jaltevia.core.EventLogger;
import com.jaltevia.core.KarmaSDK;
import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class AccountTest extends GameTestBase {

    /**
     * Fails the test, showing the payload, when a failure answer lacks a message field, and
     * otherwise returns its numeric code.
     */
    private static int code(String payload) throws Exception {
        JSONObject json = new JSONObject(payload);
        assertTrue(payload, json.has("message"));
        return json.getInt("code");
    }

    /**
     * Eight characters of a random UUID, so each registration uses an address that no earlier test
     * or run has taken.
     */
    private static String email() {
        return UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    @Test
    public void initKeepsPreRegistrationOrFails() throws Exception {
        // Clears the pre-registration data first, so the assertions prove that init itself filled
        // it in.
        DeviceInfo.setPreRegist(List.of(), "");
        activity.SDKInit();
        message("OnSDKInitSuccess");
        assertEquals(List.of("preregist_reward"), DeviceInfo.getPreRegistItems());
        assertTrue(DeviceInfo.getPreRegistKey().matches("[0-9a-f]{32}"));
        GameHost.prepareHost();
        Bundle settings = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        String appId = settings.getString("karma_app_id");
        settings.putString("karma_app_id", "unknown");
        try {
            UnityPlayerActivity other = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
            assertEquals("unknown", other.SDKAppId());
            other.SDKInit();
            message("OnSDKInitFail");
        } finally {
            // Restores the app id and re-reads device info even if the assertions fail, so later
            // tests see the real configuration.
            settings.putString("karma_app_id", appId);
            DeviceInfo.init(activity);
        }
    }

    @Test
    public void accountsRegisterLogInAndManageTheUser() throws Exception {
        String email = email();
        assertTrue(answer(() -> activity.SDKEmailRegistry(email, "secret1"), "OnEmailRegistrySuccess").contains(email));
        // A wrong password answers 401 on the failure handler, with the account left able to log
        // in.
        assertEquals(401, code(answer(() -> activity.SDKLogin(email, "wrong1"), "OnEmailLoginFail")));
        JSONObject user = new JSONObject(answer(() -> activity.SDKLogin(email, "secret1"), "OnEmailLoginSuccess"));
        // A successful login caches both token and tokenHead, which the token-based calls below
        // depend on.
        assertEquals(user.getString("token"), EventLogger.getCache(activity, "token"));
        assertEquals(user.getString("tokenHead"), EventLogger.getCache(activity, "tokenHead"));
        assertTrue(KarmaSDK.getInstance().isCheckLoginSuc());

        String name = "hero" + email.substring(0, 6);
        answer(() -> activity.SDKUpdateUserName(name), "OnUpdateUserNameSuccess");
        assertEquals(name, new JSONObject(answer(activity::SDKGetUserInfo, "OnGetUserInfoSuccess")).getString("userName"));
        assertTrue(answer(activity::SDKGetCpToken, "OnGetCpTokenSuccess").matches("[0-9a-f]{32}"));
        assertTrue(answer(activity::SDKRequestWebURL, "OnRequestWebURLSuccess").startsWith(DeviceInfo.getBaseUrl()));
        // Token login resolves to the same user id and stores a token, which must match the one it
        // returned.
        JSONObject again = new JSONObject(answer(activity::SDKTokenLogin, "OnTokenLoginSuccess"));
        assertEquals(user.getString("userId"), again.getString("userId"));
        assertEquals(again.getString("token"), EventLogger.getCache(activity, "token"));
        JSONObject minor = new JSONObject(answer(() -> activity.SDKMinorAccountLogin("kid", "pass12"),
                "OnMinorAccountLoginSuccess"));
        assertEquals("kid", minor.getString("userName"));
        assertTrue(answer(() -> activity.SDKSendVerifyCode(email, 1), "OnSendVerifyCodeSuccess").contains(email));

        // Logs in as a guest, then binds an email. Binding turns the guest into a member with the
        // bound address.
        assertTrue(new JSONObject(answer(activity::SDKLoginGuest, "OnVisitorLoginSuccess")).getBoolean("guest"));
        String bound = email();
        JSONObject member = new JSONObject(answer(() -> activity.SDKBindEmail(bound, "secret2"), "OnBindEmailSuccess"));
        assertEquals(bound, member.getString("email"));
        assertFalse(member.getBoolean("guest"));
    }

    @Test
    public void accountCallsReportFailures() throws Exception {
        // Overwrites the cached token, so every call below is rejected by the server as
        // unauthorised.
        EventLogger.saveCache(activity, "token", "expired");
        assertEquals(401, code(answer(activity::SDKTokenLogin, "OnTokenLoginFail")));
        // A failed token login leaves the cached token as it was.
        assertEquals("expired", EventLogger.getCache(activity, "token"));
        assertEquals(401, code(answer(() -> activity.SDKMinorAccountLogin("kid", "pass12"), "OnMinorAccountLoginFail")));
        assertEquals(401, code(answer(() -> activity.SDKUpdateUserName("hero"), "OnUpdateUserNameFail")));
        assertEquals(401, code(answer(activity::SDKGetUserInfo, "OnGetUserInfoFail")));
        assertEquals(401, code(answer(activity::SDKGetCpToken, "OnGetCpTokenFail")));
        assertEquals(401, code(answer(activity::SDKRequestWebURL, "OnRequestWebURLFail")));
        assertEquals(401, code(answer(() -> activity.SDKBindEmail(email(), "secret2"), "OnBindEmailFail")));
        // These two fail on their input, answering 400, even without a valid token.
        assertEquals(400, code(answer(() -> activity.SDKEmailRegistry("no-email", "secret1"), "OnEmailRegistryFail")));
        assertEquals(400, code(answer(() -> activity.SDKSendVerifyCode("", 1), "OnSendVerifyCodeFail")));
    }

    /**
     * Starts a QR login inside answer, so earlier messages are cleared. It checks that the scanner
     * intent was launched, then feeds back the given result code and scanned text as the
     * SCAN_RESULT extra.
     */
    private String scan(int result, String text, String handler) throws Exception {
        return answer(() -> {
            activity.SDKQRCodeLogin();
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
            shadowOf(activity).receiveResult(started.intent, result, new Intent().putExtra("SCAN_RESULT", text));
        }, handler);
    }

    @Test
    public void qrCodeLoginAsksForCameraThenScans() throws Exception {
        // With the camera denied, the login only requests the permission. The test then checks
        // that no scanner started and no QRCode answer was sent.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        activity.SDKQRCodeLogin();
        GameHost.settle();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(UnityPlayer.messages.toString(), UnityPlayer.messages.toString().contains("QRCode"));

        login();
        // Uses the user id from this login's success message, which is the user the scanned ticket
        // should log in.
        String userId = new JSONObject(message("OnEmailLoginSuccess")).getString("userId");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String ticket = GameHost.server().newTicket();
        assertEquals(userId, new JSONObject(scan(Activity.RESULT_OK, ticket, "OnQRCodeLoginSuccess")).getString("userId"));
        // Scanning the same ticket a second time is rejected with 409.
        assertEquals(409, code(scan(Activity.RESULT_OK, ticket, "OnQRCodeLoginFail")));
        // A cancelled scan reports the result code itself as the failure code, which is 0 for
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, code(scan(Activity.RESULT_CANCELED, null, "OnQRCodeLoginFail")));
    }

    @Test
    public void inviteCodeIsReportedFromAnotherAccount() throws Exception {
        // Without a valid token, the invite code request fails with 401 on the
        // OnGetInviteCodeFailed handler.
        EventLogger.saveCache(activity, "token", "expired");
        assertEquals(401, code(answer(activity::SDKGetInviteCode, "OnGetInviteCodeFailed")));
        login();
        JSONObject invite = new JSONObject(answer(activity::SDKGetInviteCode, "OnGetInviteCodeSuccess"));
        String code = invite.getString("InviteCode");
        assertTrue(invite.getString("InviteUrl").endsWith("/" + code));
        // Logs in as a second new account, so the code is reported by someone other than its
        // owner.
        login();
        assertEquals("", answer(() -> activity.SDKReportInviteInfo(code), "OnReportInviteCodeSuccess"));
        // The first report succeeds with an empty payload, and a repeat of the same code answers
        // exactly {"code":409}.
        assertEquals("{\"code\":409}", answer(() -> activity.SDKReportInviteInfo(code), "OnReportInviteCodeFailed"));
    }
}
