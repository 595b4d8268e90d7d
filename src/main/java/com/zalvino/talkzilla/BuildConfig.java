package com.zalvino.talkzilla;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
