/*
 * Reports whether the server accepted an invite code, with code and message on failure.
 */
package com.jaltevia.callback;

public interface CheckInviteCB {
    void onFail(int code, String msg);

    void onSuccess();
}
