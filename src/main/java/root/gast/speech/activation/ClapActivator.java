/*
 * Records 16-bit mono audio at 8 kHz on a background thread and scans each buffer for its peak.
 * The first buffer louder than the threshold ends the loop and posts activated() to the main
 * thread. The flag recording is shared between threads and is cleared either by that clap or by
 * stop(). stop() then waits for the thread before it releases the recorder, so the recorder is
 * never released during a read.
 */
package root.gast.speech.activation;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

/** Fires when the microphone hears a clap: a buffer whose peak amplitude rises above a threshold. */
public class ClapActivator implements SpeechActivator
{
    private static final int SAMPLE_RATE = 8000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /** Peak amplitude, out of 32767, that a clap reaches and speech or room noise does not. */
    private static final int CLAP_THRESHOLD = 20000;

    private final SpeechActivationListener listener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private AudioRecord recorder;
    private Thread recordingThread;
    private volatile boolean recording;

    public ClapActivator(SpeechActivationListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void detectActivation()
    {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        recorder.startRecording();
        recording = true;
        // getMinBufferSize counts bytes and each 16-bit sample takes two, so the short buffer
        // holds bufferSize / 2 samples.
        final short[] buffer = new short[bufferSize / 2];
        recordingThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                listenForClap(buffer);
            }
        });
        recordingThread.start();
    }

    private void listenForClap(short[] buffer)
    {
        while (recording)
        {
            // A negative return, which is an error code, leaves the scan below empty, so peak
            // stays 0 for that pass.
            int read = recorder.read(buffer, 0, buffer.length);
            int peak = 0;
            for (int i = 0; i < read; i++)
            {
                // The short is widened to int before abs, so -32768 gives 32768 rather than
                // overflowing.
                peak = Math.max(peak, Math.abs(buffer[i]));
            }
            if (peak > CLAP_THRESHOLD)
            {
                // Cleared before posting so that the loop ends and each detectActivation posts at
                // most one activation.
                recording = false;
                mainThread.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // not when stop() came first
                        if (recorder != null)
                        {
                            listener.activated();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void stop()
    {
        if (recorder == null)
        {
            return;
        }
        // Cleared first so the thread leaves its loop after its current read; join waits for that
        // before the recorder is stopped and released.
        recording = false;
        try
        {
            recordingThread.join();
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag; the recorder is still stopped and released below.
            Thread.currentThread().interrupt();
        }
        recorder.stop();
        recorder.release();
        recorder = null;
    }
}
