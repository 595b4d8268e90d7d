package com.zalvino.talkzilla;

/**
 * Holds the app's cloud-to-device message permission name as a constant.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.zalvino.talkzilla.permission.C2D_MESSAGE";
    }
}
