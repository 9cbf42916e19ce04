/*
 * Holds the package's C2D_MESSAGE permission name as a constant.
 */
package com.valletor.worldtimeplanner;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.valletor.worldtimeplanner.permission.C2D_MESSAGE";
    }
}
