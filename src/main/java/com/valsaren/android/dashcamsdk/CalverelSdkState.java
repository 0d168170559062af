/*
 * Initialization states, with failure kept separate from the uninitialized starting state.
 */
package com.valsaren.android.dashcamsdk;

public enum CalverelSdkState {
    UNINITIALIZED,
    INITIALIZING,
    INITIALIZED,
    INITIALIZATION_FAILED
}
