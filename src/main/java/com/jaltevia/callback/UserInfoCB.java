/*
 * Receives the user info data as a JSON string, or the failure code and message.
 */
package com.jaltevia.callback;

public interface UserInfoCB {
    void getUserInfoFail(int errorCode, String message);

    void getUserInfoSucc(String message);
}
