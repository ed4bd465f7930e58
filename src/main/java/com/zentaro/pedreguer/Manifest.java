/*
 * Holds the app-specific C2D_MESSAGE permission name as a string constant.
 */
package com.zentaro.pedreguer;

final public class Manifest {
    public final static class permission {
        public final static String C2D_MESSAGE = "com.zentaro.pedreguer.permission.C2D_MESSAGE";
    }
}
