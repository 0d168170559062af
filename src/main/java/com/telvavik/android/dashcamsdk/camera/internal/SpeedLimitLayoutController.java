/*
 * Picks the speed limit sign layout for the base SpeedLimitController: the US sign type gets the
 * US layout, and every other type falls back to the EU layout. The listener is passed to the
 * superclass unchanged.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import calverel.core.LayoutResources;

import com.valsaren.components.speed_limits.SpeedLimitController;

class SpeedLimitLayoutController extends SpeedLimitController {

    public SpeedLimitLayoutController(SpeedLimitController.Listener listener) {
        super(listener);
    }

    @Override
    protected int getSpeedLimitSignLayoutId() {
        switch (getSpeedLimitSignType()) {
            case US:
                return LayoutResources.speed_limit_us;
            default:
                return LayoutResources.speed_limit_eu;
        }
    }
}
