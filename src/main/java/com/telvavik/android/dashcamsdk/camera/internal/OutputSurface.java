/*
 * Holds per-surface rendering state: the target Surface, its EGL window surface, a viewport, a
 * frame interval and the time the surface was last drawn. The render thread updates the last three
 * as it reconfigures and renders. Instances are made only through the builder, which builder()
 * seeds with the type and surface.
 */
package com.telvavik.android.dashcamsdk.camera.internal;

import gl.EglWindowSurface;

import com.valsaren.android.dashcamsdk.camera.internal.SurfaceType;

import android.graphics.Rect;
import android.view.Surface;

/**
 * Stores state of output surfaces required for rendering/recording.
 */
class OutputSurface {
    private final SurfaceType type;
    private final Surface surface;
    private final EglWindowSurface eglSurface;
    /**
     * Falls back to the builder's 1x1 rectangle when no viewport is set.
     */
    private Rect viewport;
    /**
     * Nanoseconds required between drawn frames; 0 means every frame is drawn.
     */
    private long frameInterval;
    /**
     * Not set by the builder, so it starts at 0 and the first frame passes any interval check.
     */
    private long lastFrameTime;

    private OutputSurface(OutputSurfaceBuilder builder) {
        type = builder.type;
        surface = builder.surface;
        eglSurface = builder.eglSurface;
        frameInterval = builder.frameInterval;
        viewport = builder.viewport;
    }

    /**
     * This is the only way to set the surface, because the builder's surface setter is private.
     */
    public static OutputSurfaceBuilder builder(SurfaceType type, Surface surface) {
        return new OutputSurfaceBuilder().setType(type).setSurface(surface);
    }

    long getLastFrameTime() {
        return lastFrameTime;
    }

    long getFrameInterval() {
        return frameInterval;
    }

    public Surface getSurface() {
        return surface;
    }

    public SurfaceType getType() {
        return type;
    }

    Rect getViewport() {
        return viewport;
    }

    EglWindowSurface getEglSurface() {
        return eglSurface;
    }

    void setLastFrameTime(long lastFrameTime) {
        this.lastFrameTime = lastFrameTime;
    }

    void setFrameInterval(long frameInterval) {
        this.frameInterval = frameInterval;
    }

    void setViewport(Rect viewport) {
        this.viewport = viewport;
    }

    public static class OutputSurfaceBuilder {
        private SurfaceType type;
        private Surface surface;
        private long frameInterval;
        /**
         * Same minimal 1x1 viewport that is used while no capture size is known.
         */
        private Rect viewport = new Rect(0, 0, 1, 1);
        private EglWindowSurface eglSurface;

        private OutputSurfaceBuilder setSurface(Surface surface) {
            this.surface = surface;
            return this;
        }

        public OutputSurface build() {
            return new OutputSurface(this);
        }

        OutputSurfaceBuilder setFrameInterval(long frameInterval) {
            this.frameInterval = frameInterval;
            return this;
        }

        public OutputSurfaceBuilder setType(SurfaceType surfaceType) {
            this.type = surfaceType;
            return this;
        }

        OutputSurfaceBuilder setViewport(Rect viewport) {
            this.viewport = viewport;
            return this;
        }

        OutputSurfaceBuilder setEglSurface(EglWindowSurface eglSurface) {
            this.eglSurface = eglSurface;
            return this;
        }
    }
}
