/*
 * Receives the cp token request result; success gets only the token string.
 */
package com.jaltevia.callback;

public interface CPTokenCB {
    void getCpTokenFail(int errorCode, String message);

    void getCpTokenSucc(String message);
}
