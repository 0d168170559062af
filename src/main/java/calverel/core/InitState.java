/*
 * Initialization stages: not started, in progress, succeeded, or failed.
 */
package calverel.core;

public enum InitState {
    UNINITIALIZED,
    INITIALIZING,
    INITIALIZED,
    INITIALIZATION_FAILED
}
