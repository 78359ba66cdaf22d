/*
 * Holds the C2D_MESSAGE permission name for this application ID as a compile-time constant.
 */
package com.fl.king;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.rensara.sytwo.permission.C2D_MESSAGE";
    }
}
