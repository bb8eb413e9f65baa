/*
 * A unit of work that takes and returns nothing and runs when execute is called.
 */
package com.jaltevia.user.login;

public interface PayTask {

    void execute();
}
