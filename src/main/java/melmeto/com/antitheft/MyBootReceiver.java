package melmeto.com.antitheft;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

/**
 * Runs on boot or on a restart broadcast, and restarts each detection service whose auto flag is
 * set and that is not already running.
 */
public class MyBootReceiver extends BroadcastReceiver{
    public SharedPreferences sharedPreferences;
    boolean wasRinging;


    @Override
    public void onReceive(Context context, Intent intent) {


        // Device-protected storage on N and later lets these flags be read before the first unlock
        // after boot.
        if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            sharedPreferences=context.createDeviceProtectedStorageContext().getSharedPreferences("AntiTheftProPrefs", Context.MODE_PRIVATE);
        }else {
            sharedPreferences = context.getSharedPreferences("AntiTheftProPrefs", Context.MODE_PRIVATE);
        }

        if(sharedPreferences.getBoolean("switchAutoPocket",false)) {
            if (!isMyServiceRunning(PocketService.class, context)) {

                // O and later forbid starting a background service from a receiver, so
                // startForegroundService is used and the service must then call startForeground.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context.getApplicationContext(), PocketService.class));
                } else {
                    context.getApplicationContext().startService(new Intent(context.getApplicationContext(), PocketService.class));
                }

            }
        }

            if (sharedPreferences.getBoolean("switchAutoCharger", false)) {
                if (!isMyServiceRunning(ChargeService.class, context)) {

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        context.startForegroundService(new Intent(context.getApplicationContext(), ChargeService.class));

                    } else {
                        context.startService(new Intent(context.getApplicationContext(), ChargeService.class));

                    }

                }
            }

            if (sharedPreferences.getBoolean("switchAutoHeadset", false)) {
                if (!isMyServiceRunning(HeadsetService.class, context)) {

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        context.startForegroundService(new Intent(context.getApplicationContext(), HeadsetService.class));

                    } else {
                        context.startService(new Intent(context.getApplicationContext(), HeadsetService.class));

                    }

                }
            }

            if (sharedPreferences.getBoolean("switchAutoMotionPref", false)) {
                if (!isMyServiceRunning(MotionService.class, context)) {

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        context.startForegroundService(new Intent(context.getApplicationContext(), MotionService.class));

                    } else {
                        context.startService(new Intent(context.getApplicationContext(), MotionService.class));

                    }

                }
            }


            // Resumes an alarm that was ringing before the restart, but only when canRestartAlarm
            // also allows it. No running check is made here.
            wasRinging = sharedPreferences.getBoolean("alarmRing", false);
            if (wasRinging && sharedPreferences.getBoolean("canRestartAlarm", false)) {

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    context.startForegroundService(new Intent(context, AlarmService.class));

                } else {
                    context.startService(new Intent(context.getApplicationContext(), AlarmService.class));
                }

        }
    }


    /**
     * Posts a runnable with an empty body after 35 s, so calling it has no effect.
     */
    private void handlerPostDelay(Context context){
        Handler handler =new Handler();
        Runnable runnable=new Runnable() {
            @Override
            public void run() {

            }
        };


        long delay=35000;
        handler.postDelayed(runnable,delay);

    }



    private boolean isMyServiceRunning(Class<?> serviceClass,Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
