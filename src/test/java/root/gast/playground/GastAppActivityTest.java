/*
 * Robolectric checks of the screens alone, without running the service, reading what the
 * activities started or stopped from Robolectric's shadows. One checks that launching
 * GastAppActivity opens the speech activation screen and finishes the launcher. The other presses
 * each button and checks the service intent and its label.
 */
package root.gast.playground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import root.gast.playground.speech.SpeechActivationServicePlay;
import root.gast.speech.activation.SpeechActivationService;

@RunWith(RobolectricTestRunner.class)
public class GastAppActivityTest
{
    @Test
    public void launcherOpensTheSpeechActivationScreenAndLeaves()
    {
        // setup() drives the activity through create, start and resume, so anything it starts
        // there is recorded.
        GastAppActivity launcher = Robolectric.buildActivity(GastAppActivity.class).setup().get();

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(SpeechActivationServicePlay.class.getName(), started.getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void buttonsStartTheServiceWithTheirTypeAndStopStopsIt()
    {
        SpeechActivationServicePlay screen = Robolectric.buildActivity(SpeechActivationServicePlay.class).setup().get();

        int[] buttons = {R.id.btn_speech_activation_movement, R.id.btn_speech_activation_camera,
                R.id.btn_speech_activation_clap, R.id.btn_speech_activation_speak};
        // These are the label texts each button sends, in the same order as the buttons; renaming
        // a label's resource text breaks this check.
        String[] types = {"Movement", "Camera", "Clap", "Speak \"hello\""};
        for (int i = 0; i < buttons.length; i++)
        {
            screen.findViewById(buttons[i]).performClick();
            // Each click queues one started intent, which is read off in turn, so each assertion
            // pairs a button with its own intent.
            Intent service = shadowOf(screen).getNextStartedService();
            assertEquals(SpeechActivationService.class.getName(), service.getComponent().getClassName());
            assertEquals(types[i], service.getStringExtra(SpeechActivationService.ACTIVATION_TYPE_INTENT_KEY));
        }

        screen.findViewById(R.id.btn_speech_stop_service).performClick();
        Intent stopped = shadowOf(screen).getNextStoppedService();
        // The Stop button stops the service by component alone, so only the class name is checked.
        assertEquals(SpeechActivationService.class.getName(), stopped.getComponent().getClassName());
    }
}
