/*
 * Groups two custom permission name strings as constant fields in a nested class, so other code
 * can refer to them by name.
 */
package com.lorvetix.tracker;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lorvetix.tracker.permission.JPUSH_MESSAGE";
        public static final String MAPS_RECEIVE="com.lorvetix.tracker.permission.MAPS_RECEIVE";
    }
}
