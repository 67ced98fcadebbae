/*
 * Keeps the latest linear-acceleration reading in Main_service's static accelX, accelY and accelZ,
 * overwriting them on every event; accuracy changes are ignored.
 */
package dorvitro.software.DataRecorder;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class AccelerometerListener implements SensorEventListener {
    AccelerometerListener() {
    }

    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public final void onSensorChanged(SensorEvent event) {
        // Other sensors are ignored.
        if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
            Main_service.accelX = event.values[0];
            Main_service.accelY = event.values[1];
            Main_service.accelZ = event.values[2];
        }
    }
}
