/*
 * The three states a recognizer feature can report: active, idle, off.
 */
package adas;

public enum  ControllerState {
    ACTIVE,
    IDLE,
    OFF;
}
