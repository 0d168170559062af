/*
 * Three states a feature can take: active, idle or off.
 */
package com.valsaren.android.dashcamsdk.adas.internal;

public enum  AdasFeatureState {

    ACTIVE,
    IDLE,
    OFF
}
