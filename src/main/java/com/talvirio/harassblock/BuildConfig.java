package com.talvirio.harassblock;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
