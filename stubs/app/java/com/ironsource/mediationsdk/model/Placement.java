/*
 * Stand-in for the ironSource SDK's placement: its name.
 */
package com.ironsource.mediationsdk.model;

public class Placement {

    private final String mName;

    public Placement(String name) {
        mName = name;
    }
}
