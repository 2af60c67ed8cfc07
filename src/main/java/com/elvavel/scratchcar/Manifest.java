/*
 * Holds the app's C2D_MESSAGE permission name as a constant.
 */
package com.elvavel.scratchcar;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.elvavel.scratchcar.permission.C2D_MESSAGE";
    }
}
