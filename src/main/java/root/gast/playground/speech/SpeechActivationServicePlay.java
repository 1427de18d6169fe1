/*
 * A screen of five buttons: four start SpeechActivationService with the label of one trigger, and
 * the fifth stops it. All buttons share onClick, which picks the trigger's string resource by view
 * id and hands that resource's text to the service's start intent.
 */
package root.gast.playground.speech;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import root.gast.playground.R;
import root.gast.speech.activation.SpeechActivationService;

/** Starts the speech activation service with the trigger of the button pressed, or stops it. */
public class SpeechActivationServicePlay extends Activity implements View.OnClickListener
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speechactivationservice);
        findViewById(R.id.btn_speech_activation_movement).setOnClickListener(this);
        findViewById(R.id.btn_speech_activation_camera).setOnClickListener(this);
        findViewById(R.id.btn_speech_activation_clap).setOnClickListener(this);
        findViewById(R.id.btn_speech_activation_speak).setOnClickListener(this);
        findViewById(R.id.btn_speech_stop_service).setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // Ids other than the five buttons match no case and do nothing.
        switch (view.getId())
        {
            case R.id.btn_speech_activation_movement:
                startActivation(R.string.speech_activation_movement);
                break;
            case R.id.btn_speech_activation_camera:
                startActivation(R.string.speech_activation_camera);
                break;
            case R.id.btn_speech_activation_clap:
                startActivation(R.string.speech_activation_clap);
                break;
            case R.id.btn_speech_activation_speak:
                startActivation(R.string.speech_activation_speak);
                break;
            case R.id.btn_speech_stop_service:
                // Stopping needs only the component; the service's onDestroy then stops whatever
                // trigger it holds.
                stopService(new Intent(this, SpeechActivationService.class));
                break;
        }
    }

    private void startActivation(int typeResource)
    {
        // The service receives the resolved label text, not the resource id, and
        // SpeechActivatorFactory chooses the trigger by comparing that text against label strings.
        startService(SpeechActivationService.makeStartServiceIntent(this, getString(typeResource)));
    }
}
