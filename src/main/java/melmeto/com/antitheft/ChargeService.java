/*
 * Watches the charger and starts the alarm when power is removed after a plug-in has been seen.
 * Each start command reloads preferences and, if sound effects are on, replaces the lock sound
 * player. It also registers a fresh ChagerReceiver for power and battery events and goes
 * foreground when automatic charger detection is on. The receiver plays the lock sound on plug-in
 * and starts AlarmService on unplug. onDestroy unregisters the receiver, stops the sound and, with
 * automatic detection on, sends a restart broadcast.
 */
package melmeto.com.antitheft;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

public class ChargeService extends Service
{
    private SharedPreferences sharedPreferences;
    /**
     * Set on plug-in and cleared once an unplug is handled, so an unplug with no plug-in seen
     * since the receiver was registered does not start the alarm.
     */
    private boolean wasCharging = false;
    private MyAudioManager myAudioManager;
    IntentFilter intentFilter;
    ChagerReceiver chagerReceiver;

    @Override
    public IBinder onBind(Intent intent)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public ComponentName startForegroundService(Intent service)
    {
        return super.startForegroundService(service);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            sharedPreferences = createDeviceProtectedStorageContext().getSharedPreferences(Constants.FILE_NAME, MODE_PRIVATE);
        else sharedPreferences = getSharedPreferences(Constants.FILE_NAME, MODE_PRIVATE);

        if(sharedPreferences.getBoolean(Constants.SWITCH_SOUND_EFFECT_PREF, true)) {
            // A repeated start command stops the previous player before replacing it.
            if(myAudioManager != null) myAudioManager.onStop();
            myAudioManager = new MyAudioManager();
            myAudioManager.onStart(this, R.raw.lock_sound);
        }

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once. onReceive matches neither action for it and does nothing.
        intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // A later start command unregisters the receiver of the one before, so only the one kept in
        // the field is registered, and onDestroy unregisters it.
        if(chagerReceiver != null) unregisterReceiver(chagerReceiver);
        chagerReceiver = new ChagerReceiver();
        registerReceiver(chagerReceiver, intentFilter);

        // The service goes foreground only when automatic charger detection is on.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                sharedPreferences.getBoolean(Constants.SWITCH_AUTO_CHARGER_PREF,
                        false)) {
            startForeground(1, new NotificationUtils(this).getAndroidChannelNotification(
                    getString(R.string.app_name),
                    getString(R.string.automatic_charger_detection_activated)));
        }

        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(chagerReceiver);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

        try {
            if (sharedPreferences.getBoolean(Constants.SWITCH_SOUND_EFFECT_PREF, true))
                myAudioManager.onStop();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // Preferences are read again inside sendStopBroacast before the flag is checked.
        sendStopBroacast();

        super.onDestroy();
    }

    private void sendStopBroacast()
    {
        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                sharedPreferences = createDeviceProtectedStorageContext().getSharedPreferences(Constants.FILE_NAME, MODE_PRIVATE);
            else sharedPreferences = getSharedPreferences(Constants.FILE_NAME, MODE_PRIVATE);
            if(sharedPreferences.getBoolean(Constants.SWITCH_AUTO_CHARGER_PREF, false))
            {
                // Sent with a custom action only while automatic charger detection is on.
                Intent broadcastIntent = new Intent("example.antitheft.RestartCharger");
                sendBroadcast(broadcastIntent);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public class ChagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED))
            {
                wasCharging = true;

                // The lock sound is skipped while the alarm is already ringing.
                if (!isMyServiceRunning(AlarmService.class, getApplicationContext()) &&
                        sharedPreferences.getBoolean(Constants.SWITCH_SOUND_EFFECT_PREF, true)
                        && myAudioManager != null)
                    myAudioManager.play();
            }

            if(wasCharging)
                if(intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED))
                {
                    if(!isMyServiceRunning(AlarmService.class, getApplicationContext())) {
                        Intent myIntent = new Intent(context.getApplicationContext(), AlarmService.class);
                        // The action tags this start of AlarmService as coming from the charger.
                        myIntent.setAction("charge");
                        // On O and later, AlarmService answers this foreground start by calling
                        // startForeground itself.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            startForegroundService(myIntent);
                        else context.startService(myIntent);
                    }
                    wasCharging = false;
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
