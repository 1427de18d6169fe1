/*
 * Starts the speech activation screen on creation and then closes itself, acting only as an entry
 * point.
 */
package root.gast.playground;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import root.gast.playground.speech.SpeechActivationServicePlay;

public class GastAppActivity extends Activity
{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SpeechActivationServicePlay.class));
        // Finishing keeps this empty screen out of the back stack.
        finish();

    }
}
