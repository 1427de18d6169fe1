/*
 * Compares the type with each trigger's label string from resources, in turn, and builds the
 * matching trigger. An unknown label throws IllegalArgumentException, and a null type fails at
 * type.equals.
 */
package root.gast.speech.activation;

import android.content.Context;
import root.gast.R;

/** Maps an activation type, the label of its trigger, to the trigger. */
public class SpeechActivatorFactory
{
    /** The word the Speak trigger listens for, as its label tells the user. */
    private static final String ACTIVATION_WORD = "hello";

    public static SpeechActivator createSpeechActivator(Context context,
            SpeechActivationListener listener, String type)
    {
        if (type.equals(context.getString(R.string.speech_activation_movement)))
        {
            return new MovementActivator(context, listener);
        }
        if (type.equals(context.getString(R.string.speech_activation_clap)))
        {
            return new ClapActivator(listener);
        }
        if (type.equals(context.getString(R.string.speech_activation_speak)))
        {
            // The Speak trigger fires on this word only when it stands as a whole word, ignoring
            // case.
            return new WordActivator(context, listener, ACTIVATION_WORD);
        }
        if (type.equals(context.getString(R.string.speech_activation_camera)))
        {
            return new CameraActivator(listener);
        }
        throw new IllegalArgumentException("Unknown activation type: " + type);
    }
}
