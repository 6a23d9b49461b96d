/*
 * Stand-in for the Facebook SDK's LoginResult: what a successful login reports (the game reads
 * nothing from it; the new token is AccessToken's current one).
 */
package com.facebook.login;

public final class LoginResult {

    LoginResult() {}
}
