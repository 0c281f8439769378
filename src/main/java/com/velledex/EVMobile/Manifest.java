/*
 * Exposes this package's C2D_MESSAGE permission name as a string constant.
 */
package com.velledex.EVMobile;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.velledex.EVMobile.permission.C2D_MESSAGE";
    }
}
