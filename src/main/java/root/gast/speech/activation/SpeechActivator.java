package root.gast.speech.activation;

/**
 * A trigger that waits for something to happen and then tells its
 * {@link SpeechActivationListener} to start speech recognition.
 */
public interface SpeechActivator
{
    /** Starts waiting for the trigger. */
    void detectActivation();

    /** Stops waiting and frees what the trigger holds. */
    void stop();
}
