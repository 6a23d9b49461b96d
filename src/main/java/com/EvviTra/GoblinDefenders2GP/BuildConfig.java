package com.EvviTra.GoblinDefenders2GP;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
