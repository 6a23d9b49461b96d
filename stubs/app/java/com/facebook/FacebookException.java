/*
 * Stand-in for the Facebook SDK's FacebookException: what a failed login, Graph request or dialog
 * reports.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
