/*
 * Holds the app's push-message permission name as a string constant.
 */
package com.lorletro.dautruonggamebai;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.lorletro.dautruonggamebai.permission.C2D_MESSAGE";

    }
}
