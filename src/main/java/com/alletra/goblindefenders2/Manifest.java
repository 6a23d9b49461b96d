/*
 * Declares one constant holding this app's C2D_MESSAGE permission string.
 */
package com.alletra.goblindefenders2;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.EvviTra.GoblinDefenders2GP.permission.C2D_MESSAGE";
    }
}
