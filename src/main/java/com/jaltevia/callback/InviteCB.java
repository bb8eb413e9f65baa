/*
 * Receives the invite code and invite link, or the server's failure code and message.
 */
package com.jaltevia.callback;

public interface InviteCB {
    void onFailed(int code, String msg);

    void onSuccess(String inviteCode, String inviteUrl);
}
