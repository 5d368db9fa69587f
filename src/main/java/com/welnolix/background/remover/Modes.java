/*
 * Integer mode constants; App sets its debug flag by comparing DEFAULT_MODE with ENABLED.
 */
package com.welnolix.background.remover;

public final class Modes {
    public static final Integer ENABLED = 1, DISABLED = 0;

    public static final Integer DEFAULT_MODE = DISABLED;

}
