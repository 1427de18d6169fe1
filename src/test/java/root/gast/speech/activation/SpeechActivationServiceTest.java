/*
 * Drives each trigger end to end under Robolectric. A button press on the screen yields a start
 * intent, which is fed to a real SpeechActivationService. The trigger's input is then played
 * through shadows (sensor events, fake audio, recognizer results and preview frames), and the
 * checks confirm whether speech recognition was launched. The helpers press, assertWaiting and
 * assertRecognitionStarted set up the service and check its two outcomes. The camera shadow and
 * the audio source are installed for every test, and amplitude is read by the recording thread.
 */
package root.gast.speech.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import root.gast.playground.R;
import root.gast.playground.speech.SpeechActivationServicePlay;

/** Each trigger, started from its button on the screen, through the service to speech recognition. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SpeechActivationServiceTest.OpenedCamera.class)
public class SpeechActivationServiceTest
{
    /** Keeps the camera that the app opens, so that the test can feed it frames. */
    @Implements(Camera.class)
    public static class OpenedCamera extends ShadowCamera
    {
        /**
         * Set by open(), so it holds the camera from the most recent open.
         */
        static Camera last;

        @Implementation
        protected static Camera open()
        {
            // Delegates to the stock shadow, so the camera behaves as usual and is only recorded
            // here.
            last = ShadowCamera.open();
            return last;
        }
    }

    private Application app;
    /**
     * Volatile because ClapActivator's recording thread reads it through the audio source while
     * the test thread changes it; 3000 stays below the clap threshold of 20000, and 30000 passes
     * it.
     */
    private volatile short amplitude = 3000;
    private SensorManager sensors;
    private Sensor accelerometer;
    private SpeechActivationServicePlay screen;

    @Before
    public void setUp()
    {
        app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Adding the sensor lets MovementActivator's getDefaultSensor find an accelerometer to
        // register for.
        shadowOf(sensors).addSensor(accelerometer);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource()
        {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking)
            {
                // Every read returns a full buffer at the current amplitude, with one sample
                // negated so that the peak is found only through the absolute value.
                Arrays.fill(buffer, offset, offset + size, amplitude);
                buffer[offset] = (short) -amplitude;
                return size;
            }
        });
        screen = Robolectric.buildActivity(SpeechActivationServicePlay.class).setup().get();
    }

    private ServiceController<SpeechActivationService> press(int button)
    {
        screen.findViewById(button).performClick();
        Intent intent = shadowOf(screen).getNextStartedService();
        // The service is built with the button's own intent, so it reads the label the screen
        // sent; startCommand runs onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(SpeechActivationService.class, intent).create().startCommand(0, 1);
    }

    private void accelerate(float x, float y, float z)
    {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, z}).build());
    }

    private void assertWaiting(SpeechActivationService service, String label)
    {
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(shadowOf(service).isStoppedBySelf());
        // The notification text is the label after the listening string, so this checks that the
        // label reached the service.
        assertEquals("Waiting for: " + label, shadowOf(service).getLastForegroundNotification()
                .extras.getString(Notification.EXTRA_TEXT));
    }

    private void assertRecognitionStarted(SpeechActivationService service)
    {
        Intent recognition = shadowOf(app).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognition.getAction());
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM,
                recognition.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        assertTrue((recognition.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // These confirm that activated() both left the foreground, removing the notification, and
        // stopped the service.
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).getNotificationShouldRemoved());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void movementStartsRecognitionAndStillnessDoesNot()
    {
        SpeechActivationService service = press(R.id.btn_speech_activation_movement).get();

        // Nearly pure gravity, so the length stays under the threshold and nothing fires.
        accelerate(0.3f, 0.2f, SensorManager.GRAVITY_EARTH);
        assertWaiting(service, "Movement");

        // A sideways push lifts the length past the threshold.
        accelerate(8f, 2f, SensorManager.GRAVITY_EARTH);
        assertRecognitionStarted(service);
        // The service stopped the trigger on activation, so the accelerometer has no listener
        // left.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    private boolean waitForRecognition(SpeechActivationService service) throws InterruptedException
    {
        // Polls for up to about one second, idling the main looper each time so that the runnable
        // posted by the recording thread gets run.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(service).isStoppedBySelf();
    }

    @Test
    public void clapStartsRecognitionAndQuietSoundDoesNot() throws InterruptedException
    {
        SpeechActivationService service = press(R.id.btn_speech_activation_clap).get();

        // At amplitude 3000, the whole second passes without a clap.
        assertFalse(waitForRecognition(service));
        assertWaiting(service, "Clap");

        // From the next read on, every buffer peaks at 30000, over the threshold.
        amplitude = 30000;
        assertTrue(waitForRecognition(service));
        assertRecognitionStarted(service);
    }

    private static Bundle heard(String... results)
    {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(results)));
        return bundle;
    }

    @Test
    public void activationWordStartsRecognitionOtherWordsListenAgain()
    {
        SpeechActivationService service = press(R.id.btn_speech_activation_speak).get();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        ShadowSpeechRecognizer shadow = shadowOf(recognizer);
        Intent listening = shadow.getLastRecognizerIntent();

        // "othello" holds the word only inside another word, so nothing fires and the activator
        // listens again.
        shadow.triggerOnResults(heard("good morning", "othello"));
        shadowOf(Looper.getMainLooper()).idle();
        assertWaiting(service, "Speak \"hello\"");
        // A new recognizer intent shows that a new session started.
        assertNotSame(listening, shadow.getLastRecognizerIntent());
        listening = shadow.getLastRecognizerIntent();

        shadow.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(listening, shadow.getLastRecognizerIntent());
        // No match restarts listening and keeps the same recognizer alive.
        assertFalse(shadow.isDestroyed());

        // "HELLO" matches with case ignored, so recognition starts and the service's stop destroys
        // the recognizer.
        shadow.triggerOnResults(heard("well", "HELLO there"));
        shadowOf(Looper.getMainLooper()).idle();
        assertRecognitionStarted(service);
        assertTrue(shadow.isDestroyed());
    }

    @Test
    public void recognizerFailureStopsListeningWithoutRecognition()
    {
        SpeechActivationService service = press(R.id.btn_speech_activation_speak).get();
        ShadowSpeechRecognizer shadow = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        // A network error is not one of the retry errors, so the recognizer is destroyed and no
        // recognition starts.
        shadow.triggerOnError(SpeechRecognizer.ERROR_NETWORK);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadow.isDestroyed());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static byte[] frame(int brightness)
    {
        // A 6 by 4 image has 24 luma bytes followed by 12 chroma bytes, 36 in all, which matches
        // CameraActivator's two-thirds split.
        byte[] frame = new byte[6 * 4 * 3 / 2];
        Arrays.fill(frame, (byte) brightness);
        // Chroma gets one fixed value, so only the luma bytes differ between frames.
        Arrays.fill(frame, 24, frame.length, (byte) 128);
        return frame;
    }

    @Test
    public void coveringTheCameraStartsRecognitionASteadyImageDoesNot()
    {
        SpeechActivationService service = press(R.id.btn_speech_activation_camera).get();
        ShadowCamera camera = shadowOf(OpenedCamera.last);
        assertTrue(camera.isPreviewing());

        // The first frame sets the baseline at 200; 190 differs by 10, under 60.
        camera.invokePreviewCallback(frame(200));
        camera.invokePreviewCallback(frame(190));
        assertWaiting(service, "Camera");

        // 20 differs from the baseline by 180, so the trigger fires and the service releases the
        // camera.
        camera.invokePreviewCallback(frame(20));
        assertRecognitionStarted(service);
        assertTrue(camera.isReleased());
    }

    @Test
    public void anotherButtonReplacesTheTriggerAndStopEndsListening() throws InterruptedException
    {
        ServiceController<SpeechActivationService> controller = press(R.id.btn_speech_activation_movement);
        SpeechActivationService service = controller.get();

        screen.findViewById(R.id.btn_speech_activation_clap).performClick();
        // Same service instance with a second start id: onStartCommand stops the movement trigger
        // before building the clap one.
        controller.withIntent(shadowOf(screen).getNextStartedService()).startCommand(0, 2);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertWaiting(service, "Clap");

        // a clap is heard, and Stop is pressed before the main thread hears of it
        shadowOf(Looper.getMainLooper()).idle();
        amplitude = 30000;
        // Waits up to about one second for the recording thread to post, without running that
        // post.
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++)
        {
            Thread.sleep(10);
        }
        screen.findViewById(R.id.btn_speech_stop_service).performClick();
        assertEquals(SpeechActivationService.class.getName(),
                shadowOf(screen).getNextStoppedService().getComponent().getClassName());
        // destroy runs onDestroy, which stops the clap trigger and nulls its recorder before the
        // posted runnable runs.
        controller.destroy();
        assertTrue(shadowOf(service).getNotificationShouldRemoved());

        // The posted runnable now finds a null recorder and does not tell the service, so nothing
        // is launched.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
