package melmeto.com.antitheft;

import android.hardware.Camera;

/**
 * Switches the camera flash on and off in a loop until requestStop is set, then turns it off and
 * releases the camera. One instance is shared, so AlarmService can stop the strobe it started.
 */
public class StrobeRunner implements Runnable {
    /**
     * Each switch lasts 100 ms, so the flash is lit 100 ms out of every 200 ms, 5 times a second.
     */
    private static final long PERIOD = 100;
    private static StrobeRunner instance;

    /**
     * Both flags are volatile, so the strobe thread sees a stop set from another thread, and
     * callers see isRunning change.
     */
    public volatile boolean requestStop = false;
    public volatile boolean isRunning = false;

    /**
     * Synchronized so that two alarms asking at once get the same instance.
     */
    public static synchronized StrobeRunner getInstance() {
        if (instance == null) instance = new StrobeRunner();
        // Each alarm asks for the runner. A stop left by an alarm that ended before its strobe
        // began must not hold back this one.
        else if (!instance.isRunning) instance.requestStop = false;
        return instance;
    }

    @Override
    public void run() {
        synchronized (this) {
            // Only one strobe at a time
            if (isRunning) return;
            isRunning = true;
        }
        Camera cam = null;
        try {
            // If the camera cannot be opened or set, the exception ends the strobe, and finally
            // still releases the camera and resets the flags.
            cam = Camera.open();
            Camera.Parameters parameters = cam.getParameters();
            boolean torch = false;
            while (!requestStop) {
                torch = !torch;
                parameters.setFlashMode(torch ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
                cam.setParameters(parameters);
                Thread.sleep(PERIOD);
            }
            // The flash is turned off before release, so a stop never leaves it lit.
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            cam.setParameters(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cam != null) cam.release();
            // Cleared here and not at the start, so a stop requested before the thread ran is
            // not lost, and a later alarm can strobe again.
            requestStop = false;
            isRunning = false;
        }
    }
}
