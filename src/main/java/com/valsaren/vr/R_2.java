/*
 * Holds a single static int under string.app_name; neither class can be instantiated.
 */
package com.valsaren.vr;

public final class R_2 {
    private R_2() {
    }

    public static final class string {
        public static int app_name = 2131886127;

        private string() {
        }
    }
}
