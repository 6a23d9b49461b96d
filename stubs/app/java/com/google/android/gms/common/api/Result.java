/*
 * Stand-in for Google Play services' Result: what an asynchronous call of the client answers,
 * with its status.
 */
package com.google.android.gms.common.api;

public interface Result {

    Status getStatus();
}
