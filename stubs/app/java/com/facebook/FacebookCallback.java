/*
 * Stand-in for the Facebook SDK's FacebookCallback: how the login and the game-request dialog
 * report their outcome.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
