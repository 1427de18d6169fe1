/*
 * Runs the platform speech recognizer as a trigger. Each listening session ends in onResults or
 * onError, and the activator then either tells the listener, starts a new session or gives up. The
 * recognizer is created on the first detectActivation and reused for every session until stop
 * cancels and destroys it. Of the RecognitionListener callbacks, only results and errors are used.
 */
package root.gast.speech.activation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import java.util.List;

/** Fires when the speech recognizer hears the activation word; listens again after other words. */
public class WordActivator implements SpeechActivator, RecognitionListener
{
    private final Context context;
    private final SpeechActivationListener listener;
    private final String word;
    private SpeechRecognizer recognizer;

    public WordActivator(Context context, SpeechActivationListener listener, String word)
    {
        this.context = context;
        this.listener = listener;
        this.word = word;
    }

    @Override
    public void detectActivation()
    {
        // Reused across sessions, so listening again after each result does not create a new
        // recognizer.
        if (recognizer == null)
        {
            recognizer = SpeechRecognizer.createSpeechRecognizer(context);
            recognizer.setRecognitionListener(this);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        recognizer.startListening(intent);
    }

    @Override
    public void stop()
    {
        if (recognizer != null)
        {
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
    }

    @Override
    public void onResults(Bundle results)
    {
        List<String> heard = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (heard != null)
        {
            for (String result : heard)
            {
                // Each result is split on whitespace and compared word by word, ignoring case:
                // "HELLO there" matches, but "othello" does not.
                for (String spoken : result.split("\\s+"))
                {
                    if (spoken.equalsIgnoreCase(word))
                    {
                        // Returns without listening again; the service's handling of activated()
                        // stops this activator, which destroys the recognizer.
                        listener.activated();
                        return;
                    }
                }
            }
        }
        // When nothing matches, or there is no result list at all, a new session starts with the
        // same recognizer.
        detectActivation();
    }

    @Override
    public void onError(int error)
    {
        // Only these two errors, which mean nothing recognizable was heard, restart listening; any
        // other error destroys the recognizer and never tells the listener.
        if (error == SpeechRecognizer.ERROR_NO_MATCH || error == SpeechRecognizer.ERROR_SPEECH_TIMEOUT)
        {
            detectActivation();
        }
        else
        {
            stop();
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params)
    {
    }

    @Override
    public void onBeginningOfSpeech()
    {
    }

    @Override
    public void onRmsChanged(float rmsdB)
    {
    }

    @Override
    public void onBufferReceived(byte[] buffer)
    {
    }

    @Override
    public void onEndOfSpeech()
    {
    }

    @Override
    public void onPartialResults(Bundle partialResults)
    {
    }

    @Override
    public void onEvent(int eventType, Bundle params)
    {
    }
}
