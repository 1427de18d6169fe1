/*
 * Each start command reads the trigger label from the intent, stops any trigger the service
 * already holds and builds the new one through SpeechActivatorFactory, with the service as its
 * listener. It then shows the foreground notification and starts detection. When the trigger calls
 * activated(), the service stops the trigger, leaves the foreground, launches the speech
 * recognizer as a new task and stops itself. onDestroy also releases any trigger still held.
 */
package root.gast.speech.activation;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.speech.RecognizerIntent;
import root.gast.R;

/**
 * Waits in the background, with an ongoing notification, for the trigger of the activation type it
 * was started with; when it fires, starts speech recognition and stops.
 */
public class SpeechActivationService extends Service implements SpeechActivationListener
{
    public static final String ACTIVATION_TYPE_INTENT_KEY = "ACTIVATION_TYPE_INTENT_KEY";
    private static final int NOTIFICATION_ID = 10298;

    private SpeechActivator activator;

    public static Intent makeStartServiceIntent(Context context, String activationType)
    {
        Intent intent = new Intent(context, SpeechActivationService.class);
        intent.putExtra(ACTIVATION_TYPE_INTENT_KEY, activationType);
        return intent;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        String type = intent.getStringExtra(ACTIVATION_TYPE_INTENT_KEY);
        // Stopping the old trigger first means a second button press replaces the trigger instead
        // of running two at once.
        stopActivator();
        activator = SpeechActivatorFactory.createSpeechActivator(this, this, type);
        // Foreground starts before detection, so the stopForeground in activated() always comes
        // after it.
        startForeground(NOTIFICATION_ID, makeNotification(type));
        activator.detectActivation();
        // If the process is killed, the system restarts the service with this same intent, so the
        // label is available again.
        return START_REDELIVER_INTENT;
    }

    private Notification makeNotification(String label)
    {
        return new Notification.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.speech_activation_notification_title))
                .setContentText(getString(R.string.speech_activation_notification_listening, label))
                .setOngoing(true)
                .build();
    }

    @Override
    public void activated()
    {
        stopActivator();
        stopForeground(true);
        Intent recognize = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        recognize.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Needed because the activity is started from a service, which has no task of its own.
        recognize.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(recognize);
        // onDestroy calls stopActivator again, which does nothing because activator is already
        // null.
        stopSelf();
    }

    private void stopActivator()
    {
        if (activator != null)
        {
            activator.stop();
            activator = null;
        }
    }

    @Override
    public void onDestroy()
    {
        stopActivator();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
