package melmeto.com.antitheft;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;

/**
 * Watches the proximity sensor. The phone seen near (put in a pocket) arms it with the lock
 * sound; seen far afterwards (taken out) starts AlarmService.
 */
public class PocketService extends Service implements SensorEventListener
{
    SensorManager sensorManager;
    private SharedPreferences sharedPreferences;
    private MyAudioManager myAudioManager;
    private boolean wasInPocket = false;

    @Override
    public IBinder onBind(Intent intent)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);

        // From N, reads device protected storage like the other services, so the values can be
        // read before the first unlock.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            sharedPreferences = createDeviceProtectedStorageContext().getSharedPreferences(Constants.FILE_NAME, MODE_PRIVATE);
        else sharedPreferences = getSharedPreferences(Constants.FILE_NAME, MODE_PRIVATE);

        if(sharedPreferences.getBoolean(Constants.SWITCH_SOUND_EFFECT_PREF, true)) {
            // A player left by an earlier start command is stopped before it is replaced.
            if(myAudioManager != null) myAudioManager.onStop();
            myAudioManager = new MyAudioManager();
            myAudioManager.onStart(this, R.raw.lock_sound);
        }

        // Registered once only. Later start commands keep the first listener.
        if(sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }

        // From O, the service goes to the foreground only while automatic pocket detection is on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                sharedPreferences.getBoolean(Constants.SWITCH_AUTO_POCKET_PREF, false)) {
            startForeground(1, new NotificationUtils(this).getAndroidChannelNotification(
                    getString(R.string.app_name),
                    getString(R.string.automatic_pocket_detection_activated)));
        }

        return START_REDELIVER_INTENT;
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // Events from any other sensor are ignored.
        if(event.sensor.getType() != Sensor.TYPE_PROXIMITY) return;

        // The sensor reports its maximum range when nothing is near.
        if(event.values[0] < event.sensor.getMaximumRange())
        {
            // Only the first near reading after a far one arms and plays the sound. Repeated near
            // readings do nothing.
            if(!wasInPocket) {
                wasInPocket = true;
                // The sound is not played over a ringing alarm. myAudioManager is null when sound
                // effects are off.
                if (!isMyServiceRunning(AlarmService.class, getApplicationContext()) && myAudioManager != null)
                    myAudioManager.play();
            }
        }
        else if(wasInPocket)
        {
            // An alarm that is already running is not started a second time.
            if(!isMyServiceRunning(AlarmService.class, getApplicationContext())) {
                Intent myIntent = new Intent(getApplicationContext(), AlarmService.class);
                myIntent.setAction("pocket");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    startForegroundService(myIntent);
                else startService(myIntent);
            }
            // Reset so that the next alarm needs the pocket again first.
            wasInPocket = false;
        }
    }

    /**
     * Accuracy changes play no part in the detection.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    public void onDestroy() {
        try {
            // sensorManager is null if the service is destroyed before any start command.
            if(sensorManager != null)
                sensorManager.unregisterListener(this);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        try {
            if (myAudioManager != null)
                myAudioManager.onStop();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (serviceClass.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }
}
