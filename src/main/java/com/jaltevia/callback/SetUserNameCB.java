/*
 * Receives the rename outcome; the failure method starts with a capital letter, so implementations
 * must match it.
 */
package com.jaltevia.callback;

public interface SetUserNameCB {
    void SetUserNameFail(int errorCode, String message);

    void setUserNameSucc(String message);
}
