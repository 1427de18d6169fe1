/*
 * Opens the camera, streams its preview into an offscreen texture and compares each frame's mean
 * luminance with that of the first frame, telling the listener when they differ by more than the
 * threshold. Call detectActivation before any frames can arrive. stop releases both the camera and
 * the texture. Until stop runs, every frame past the threshold calls activated() again.
 */
package root.gast.speech.activation;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import java.io.IOException;

/**
 * Fires when the camera image's brightness changes sharply, as when the lens is covered: the mean
 * luminance of a preview frame departs from that of the first frame by more than a threshold.
 */
public class CameraActivator implements SpeechActivator, Camera.PreviewCallback
{
    private static final String TAG = "CameraActivator";
    /** Change of mean luminance, out of 255, that counts as the lens covered or uncovered. */
    private static final int BRIGHTNESS_THRESHOLD = 60;

    private final SpeechActivationListener listener;
    private Camera camera;
    private SurfaceTexture previewTarget;
    private int baseline = -1;

    public CameraActivator(SpeechActivationListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void detectActivation()
    {
        camera = Camera.open();
        // The preview needs a target to run, and a texture gives it one without a view on screen.
        previewTarget = new SurfaceTexture(0);
        try
        {
            camera.setPreviewTexture(previewTarget);
        }
        catch (IOException e)
        {
            Log.e(TAG, "camera preview failed", e);
            stop();
            return;
        }
        // Reset so that the first frame of this run becomes the baseline.
        baseline = -1;
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void onPreviewFrame(byte[] frame, Camera camera)
    {
        // an NV21 frame holds the luminance of each pixel first: two thirds of its bytes
        int pixels = frame.length * 2 / 3;
        long sum = 0;
        for (int i = 0; i < pixels; i++)
        {
            // The mask reads each byte as 0 to 255 rather than as a signed value.
            sum += frame[i] & 0xff;
        }
        // Example: a 6x4 frame has 36 bytes, so the first 24 are summed; if all of them are 200,
        // brightness is 200.
        int brightness = (int) (sum / pixels);
        // The first frame after start only sets the baseline and never fires; a later frame of 20
        // against 200 differs by 180, over 60, and fires.
        if (baseline < 0)
        {
            baseline = brightness;
        }
        else if (Math.abs(brightness - baseline) > BRIGHTNESS_THRESHOLD)
        {
            listener.activated();
        }
    }

    @Override
    public void stop()
    {
        // The null check makes a second stop, or a stop before detectActivation, do nothing.
        if (camera != null)
        {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            previewTarget.release();
        }
    }
}
