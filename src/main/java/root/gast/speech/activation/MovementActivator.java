/*
 * Registers for accelerometer updates at UI rate and, on each reading, compares the length of the
 * acceleration vector with standard gravity. When the two differ by more than the threshold, it
 * tells the listener. stop unregisters, and every qualifying reading before that fires again.
 */
package root.gast.speech.activation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** Fires when the phone is moved: the acceleration departs from gravity by more than a threshold. */
public class MovementActivator implements SpeechActivator, SensorEventListener
{
    /** How far, in m/s^2, the acceleration's magnitude may depart from gravity while the phone lies still. */
    private static final float MOVEMENT_THRESHOLD = 2.0f;

    private final SensorManager sensorManager;
    private final SpeechActivationListener listener;

    public MovementActivator(Context context, SpeechActivationListener listener)
    {
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.listener = listener;
    }

    @Override
    public void detectActivation()
    {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void stop()
    {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Example: (0.3, 0.2, 9.81) has length about 9.81, within 2 of gravity; (8, 2, 9.81) has
        // length about 12.8, about 3 over, so it fires.
        double magnitude = Math.sqrt(x * x + y * y + z * z);
        if (Math.abs(magnitude - SensorManager.GRAVITY_EARTH) > MOVEMENT_THRESHOLD)
        {
            listener.activated();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }
}
