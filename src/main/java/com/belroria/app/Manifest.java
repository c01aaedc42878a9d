/*
 * Defines the app's three custom permission names as string constants under Manifest.permission.
 */
package com.belroria.app;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.belroria.app.permission.C2D_MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.belroria.app.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.belroria.app.permission.PROCESS_PUSH_MSG";
    }
}
