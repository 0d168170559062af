/*
 * Watches the device's linear-acceleration sensor and calls a ThresholdListener whenever a single
 * reading's vector length exceeds a positive integer threshold. The constructor checks the
 * threshold and finds the sensor, and throws if either is unavailable. start() subscribes this
 * object to readings and stop() unsubscribes it from every sensor at once. When a PrintWriter is
 * attached, each delivered event is written to it as one comma-separated line before the threshold
 * check.
 */
package com.valsaren.android.dashcamsdk.adas.internal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.valsaren.android.dashcamsdk.internal.Logger;

import java.io.PrintWriter;
import java.util.Arrays;

public class AccelerometerController implements SensorEventListener {

    private PrintWriter logWriter;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor rawAccelerometer;
    private int threshold;
    private ThresholdListener listener;

    /**
     * The threshold is checked first, so a bad value fails with IllegalArgumentException before
     * any system service is looked up.
     */
    AccelerometerController(Context context, int threshold, ThresholdListener listener) {
        setThreshold(threshold);
        this.listener = listener;

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (null == sensorManager) {
            throw new AccelerometerNotFoundException();
        }

        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        if (null == accelerometer) {
            throw new AccelerometerNotFoundException();
        }
    }

    private String formatEvent(SensorEvent event) {
        // Fields are wall-clock milliseconds, sensor type, event timestamp and accuracy, followed
        // by the values, so a three-axis event gives seven fields.
        return String.format("%s,%s,%s,%s,%s", System.currentTimeMillis(), event.sensor.getType(), event.timestamp, event.accuracy, formatValues(event.values));
    }

    private String formatValues(float[] values) {
        // Joins the values with commas and no trailing separator, e.g. {1.5, 0.0, -2.0} gives
        // "1.5,0.0,-2.0", and an empty array gives an empty string.
        String str = "";
        for (float v : values) {
            if (!str.isEmpty()) {
                str += ",";
            }
            str += v;
        }
        return str;
    }

    private void setThreshold(int threshold) {
        if (threshold <= 0) {
            throw new IllegalArgumentException("The threshold must be positive");
        }
        this.threshold = threshold;
    }

    private double magnitude(float[] values) {
        // Euclidean length of the first three components, e.g. (3, 4, 0) gives 5.0, which exceeds
        // a threshold of 4.
        return Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
    }

    public void start() {
        // The sampling period is in microseconds, so 100_000 asks for about ten readings per
        // second.
        sensorManager.registerListener(this, accelerometer, 100_000);
        if (rawAccelerometer != null) {
            sensorManager.registerListener(this, rawAccelerometer, 100_000);
        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (null != logWriter) {
            logWriter.println(formatEvent(event));
            logWriter.flush();
        }

        // Events from any other registered sensor are only logged and never compared with the
        // threshold.
        if (event.sensor != accelerometer) {
            return;
        }

        double length = magnitude(event.values);
        if (length > threshold) {
            String msg = String.format("%s, length: %s", Arrays.toString(event.values), length);
            Logger.log("AccelerometerController", "onSensorChanged " + msg);
            // Each qualifying reading calls the listener, so a jolt spanning several samples
            // reports several times; listener must be non-null by then.
            listener.onThresholdExceeded();
        }
    }

    public interface ThresholdListener {
        void onThresholdExceeded();
    }

    class AccelerometerNotFoundException extends RuntimeException {
    }
}
