/*
 * Permission name strings held as constants in a nested class, for code to reference.
 */
package com.garmenia.weilianjie;

public final class Manifest {
    public static final class permission {
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
        /**
         * A permission under this app's own package prefix, unlike the platform-defined one above.
         */
        public static final String JPUSH_MESSAGE = "com.garmenia.weilianjie.permission.JPUSH_MESSAGE";
    }
}
