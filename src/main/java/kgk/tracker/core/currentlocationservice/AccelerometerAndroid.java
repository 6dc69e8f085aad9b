/*
 * Decides whether the device is moving from accelerometer readings it registers for when
 * constructed. Each reading's vector length is compared with the previous one, and the change is
 * folded into a decaying sum. The absolute values of that sum are averaged over a window. isMoving
 * returns the verdict of the last finished window and is false until the first window completes.
 */
package kgk.tracker.core.currentlocationservice;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class AccelerometerAndroid implements SensorEventListener, MovementDetector {
    private final static String TAG = AccelerometerAndroid.class.getSimpleName();
    private static final double THRESHOLD = 0.2;
    private static final int SAMPLE_SIZE = 50;
    private int hitCount;
    private double hitSum;
    private double acceleration;
    private double currentAcceleration;
    private double lastAcceleration;
    private boolean moving;

    public AccelerometerAndroid(Context context) {
        SensorManager sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // clear all previous readings
        acceleration = 0.00f;
        // Both start at standard gravity, so a device at rest gives a first delta near zero.
        currentAcceleration = SensorManager.GRAVITY_EARTH;

        lastAcceleration = SensorManager.GRAVITY_EARTH;

        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public boolean isMoving() {
        return moving;
    }


    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();


        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            float[] values = event.values.clone();
            double x = values[0];
            double y = values[1];
            double z = values[2];

            lastAcceleration = currentAcceleration;
            currentAcceleration = Math.sqrt(x * x + y * y + z * z);

            double delta = currentAcceleration - lastAcceleration;
            // Older changes fade by a factor of 0.9 with each reading, so a single jolt decays
            // rather than persisting.
            acceleration = acceleration * 0.9f + delta;
            // The count runs from 0 through 50 before this check fails, so 51 samples are summed
            // but divided by 50. For example, a sum of 10.5 averages 0.21, which is above 0.2, so
            // the device counts as moving. The reading that triggers the verdict is not itself
            // added.
            if (hitCount <= SAMPLE_SIZE) {
                hitCount++;
                hitSum += Math.abs(acceleration);
            } else {
                moving = hitSum / SAMPLE_SIZE > THRESHOLD;
                hitCount = 0;
                hitSum = 0;
            }
        }
    }
}
