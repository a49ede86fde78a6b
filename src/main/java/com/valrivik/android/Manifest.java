/*
 * Holds the app's custom permission name as a compile-time string constant.
 */
package com.valrivik.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.valrivik.android.permission.C2D_MESSAGE";
    }
}
