/*
 * Holds the app's custom permission names as string constants in a nested permission class.
 */
package com.quaranix.trebel;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.quaranix.trebel.permission.C2D_MESSAGE";

        public static final String MAPS_RECEIVE="com.quaranix.trebel.permission.MAPS_RECEIVE";
    }
}
