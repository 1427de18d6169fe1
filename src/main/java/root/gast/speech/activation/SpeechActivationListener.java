/*
 * Callback through which each trigger reports that it has fired.
 */
package root.gast.speech.activation;

/** Told by a {@link SpeechActivator} when its trigger fires. */
public interface SpeechActivationListener
{
    void activated();
}
