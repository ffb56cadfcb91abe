package melmeto.com.antitheft;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

/**
 * Watches the headset jack. Pulling the headset out after it was plugged in while this service
 * runs starts AlarmService.
 */
public class HeadsetService extends Service
{
    private SharedPreferences sharedPreferences;
    private boolean wasPlugged = false;
    private MyAudioManager myAudioManager;
    HeadsetReceiver headsetReceiver;

    @Override
    public IBinder onBind(Intent intent)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);

        // From N the preferences come from device protected storage, which is the store the
        // settings write to and which can be read before the first unlock after a reboot.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            sharedPreferences = createDeviceProtectedStorageContext().getSharedPreferences(Constants.FILE_NAME, MODE_PRIVATE);
        else sharedPreferences = getSharedPreferences(Constants.FILE_NAME, MODE_PRIVATE);

        if(sharedPreferences.getBoolean(Constants.SWITCH_SOUND_EFFECT_PREF, true)) {
            // A player left by an earlier start command is stopped before it is replaced, so only
            // one is held.
            if(myAudioManager != null) myAudioManager.onStop();
            myAudioManager = new MyAudioManager();
            myAudioManager.onStart(this, R.raw.lock_sound);
        }

        // A later start command keeps the receiver already registered.
        if(headsetReceiver == null) {
            headsetReceiver = new HeadsetReceiver();
            registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        }

        // From O, the service goes to the foreground only while automatic headset detection is on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                sharedPreferences.getBoolean(Constants.SWITCH_AUTO_HEADSET_PREF, false)) {
            startForeground(1, new NotificationUtils(this).getAndroidChannelNotification(
                    getString(R.string.app_name),
                    getString(R.string.automatic_headset_detection_activated)));
        }

        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        try {
            // Throws if headsetReceiver was never registered, as when the service is destroyed
            // before any start command. It is caught so that the player is still stopped.
            unregisterReceiver(headsetReceiver);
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

    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so the last state arrives as soon as the receiver
     * is registered. A headset already plugged in arms the service at once.
     */
    public class HeadsetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // "state" is 1 when a headset is plugged in and 0 when it is pulled out.
            if(intent.getIntExtra("state", 0) == 1)
            {
                wasPlugged = true;

                // The lock sound confirms arming. It is not played over a ringing alarm, and
                // myAudioManager is null when sound effects are off.
                if (!isMyServiceRunning(AlarmService.class, getApplicationContext()) && myAudioManager != null)
                    myAudioManager.play();
            }
            else if(wasPlugged)
            {
                // A pull-out without an earlier plug-in, such as the sticky state 0, is ignored by
                // the else-if above.
                if(!isMyServiceRunning(AlarmService.class, getApplicationContext())) {
                    Intent myIntent = new Intent(context.getApplicationContext(), AlarmService.class);
                    myIntent.setAction("headset");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        startForegroundService(myIntent);
                    else context.startService(myIntent);
                }
                // Reset so that the next alarm needs a new plug-in first.
                wasPlugged = false;
            }
        }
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
