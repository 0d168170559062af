package com.telvavik.sdk.routenavigation;

/**
 * Route guidance service, created by native code.
 */
public abstract class RouteNavigator {
}
