/*
 * Watches device motion sensors and turns their readings into two outputs: a snapshot of
 * orientation angles plus raw accelerometer and gyroscope values, and a callback when linear
 * acceleration exceeds a threshold. The constructor looks up the sensors and start registers for
 * their events. Each event then either updates the cached fields and rebuilds the snapshot, or
 * tests its magnitude against the threshold. The snapshot is replaced under a lock that
 * getOrientation also takes, so a reader gets a whole object rather than one being assembled.
 * Events can also be written as comma-separated lines to an optional writer.
 */
package adas;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import app.welrenix.Logger2;

import com.valsaren.vr.CameraOrientation;

import java.io.PrintWriter;
import java.util.Arrays;

public class AccelerometerController implements SensorEventListener {
    /**
     * Guards the replacement and reading of orientation; the individual float fields are written
     * without it.
     */
    private final Object lock;

    private ThresholdListener listener;
    private SensorManager sensorManager;
    private Sensor linearAccelSensor;
    private Sensor extraSensor;
    private Sensor accelSensor;
    private Sensor gyroSensor;
    private Sensor rotationSensor;
    private float pitch;
    private float roll;
    private float azimuth;
    private float accelX;
    private float accelY;
    private float accelZ;
    private float gyroX;
    private float gyroY;
    private float gyroZ;
    /**
     * Latest published snapshot; it starts as all zeros, so getOrientation never returns null
     * before the first event.
     */
    private CameraOrientation orientation;
    /**
     * Magnitude limit for linear acceleration, compared in the same units as the event values;
     * setThreshold keeps it positive.
     */
    private int threshold;
    private PrintWriter logWriter;

    /**
     * Throws SensorUnavailableException when there is no sensor service or no linear acceleration
     * sensor; the accelerometer, gyroscope and rotation vector sensors may come back null without
     * failing.
     */
    AccelerometerController(Context context, int threshold, ThresholdListener listener) {
        this.orientation = new CameraOrientation(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
        this.lock = new Object();
        // Validated first, so a non-positive threshold throws before any sensor is looked up.
        setThreshold(threshold);
        this.listener = listener;

        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) throw new SensorUnavailableException();

        linearAccelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        if (linearAccelSensor == null) throw new SensorUnavailableException();

        accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) { }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (logWriter != null) {
            logWriter.println(formatEvent(event));
            logWriter.flush();
        }

        // Rotation, accelerometer and gyroscope events are matched by sensor type, while the
        // threshold check applies only to the exact default linear acceleration sensor instance.
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            float[] rotationMatrix = new float[9];
            float[] rotationAxis = new float[3];

            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            // getOrientation fills azimuth, pitch and roll in radians, at indexes 0, 1 and 2, from
            // the 3x3 matrix.
            SensorManager.getOrientation(rotationMatrix, rotationAxis);

            this.azimuth = (float) Math.toDegrees(rotationAxis[0]);
            this.pitch = (float) Math.toDegrees(rotationAxis[1]);
            this.roll = (float) Math.toDegrees(rotationAxis[2]);

            publishOrientation();
        } else
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelX = event.values[0];
                accelY = event.values[1];
                accelZ = event.values[2];
                publishOrientation();
            } else
               if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
                    gyroX = event.values[0];
                    gyroY = event.values[1];
                    gyroZ = event.values[2];
                    publishOrientation();
                } else
                    if (event.sensor == linearAccelSensor) {
                        final double vectorLength = vectorLength(event.values);
                        // The comparison is strictly greater: values (3, 4, 0) give a length of 5,
                        // which fires for a threshold of 4 but not for a threshold of 5.
                        if (vectorLength > threshold) {
                            Logger2.debug("AccelerometerController", String.format("onSensorChanged %s, length: %s" ,
                                    Arrays.toString(event.values), vectorLength));
                            listener.onThresholdExceeded();
                        }
                    }
    }

    /**
     * Produces one CSV line: wall-clock milliseconds, sensor type, event timestamp, accuracy, then
     * every value.
     */
    private String formatEvent(SensorEvent event) {
        return String.format("%s,%s,%s,%s,%s",
                System.currentTimeMillis(),
                event.sensor.getType(),
                event.timestamp,
                event.accuracy,
                joinValues(event.values));
    }

    /**
     * Joins with commas and no spaces, so {1.0, 2.5} becomes "1.0,2.5"; an empty array gives an
     * empty string.
     */
    private String joinValues(float[] values) {
        String result = "";
        for (float value : values) {
            if (!result.isEmpty()) result += ",";
            result += value;
        }
        return result;
    }

    /**
     * Reads only the first three components, so the array needs at least three.
     */
    private double vectorLength(float[] vector) {
        return Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2]);
    }

    public CameraOrientation getOrientation() {
        synchronized (lock) {
            return orientation;
        }
    }

    public void setThreshold(int threshold) {
        if (threshold <= 0) {
            throw new IllegalArgumentException("The threshold must be positive");
        }
        this.threshold = threshold;
    }

    /**
     * The sampling period is given in microseconds, so 100000 asks each sensor for about ten
     * events per second.
     */
    public void start() {
        sensorManager.registerListener(this, linearAccelSensor, 100000);
        if (extraSensor != null) {
            sensorManager.registerListener(this, extraSensor, 100000);
        }

        sensorManager.registerListener(this, accelSensor, 100000);
        sensorManager.registerListener(this, gyroSensor, 100000);
        sensorManager.registerListener(this, rotationSensor, 100000);
    }

    /**
     * Unregisters this listener from every sensor at once.
     */
    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public interface ThresholdListener {
        void onThresholdExceeded();
    }

    class SensorUnavailableException extends RuntimeException {
    }

    /**
     * Builds a new object on each call instead of changing the old one, so a snapshot already
     * handed out stays as it was.
     */
    public void publishOrientation() {
        synchronized (lock) {
            orientation = new CameraOrientation(roll, pitch, azimuth, accelX, accelY, accelZ, gyroX, gyroY, gyroZ);
        }
    }
}
