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
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;

/**
 * Watches the accelerometer and arms once the device lies flat (x and y both within ±1). After a
 * delay it plays the lock sound and sets isFreeze; any later jolt while frozen starts
 * AlarmService.
 */
public class MotionService extends Service implements SensorEventListener
{
    SensorManager sensorManager;
    private MyAudioManager myAudioManager;
    private Handler handler;
    private Runnable runnable;
    private int canPlay=0;
    private float mAccel;
    private float mAccelCurrent;
    private float mAccelLast;
    private SharedPreferences sharedPreferences;
    private boolean isFreeze=false;

    public MotionService() {
        super();

    }
    @Override
    public void onCreate() {
        super.onCreate();


            if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                sharedPreferences=createDeviceProtectedStorageContext().getSharedPreferences("AntiTheftProPrefs", Context.MODE_PRIVATE);
            }else {
                sharedPreferences = getSharedPreferences("AntiTheftProPrefs", Context.MODE_PRIVATE);
            }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);
        sensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.registerListener(this, sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);

        mAccel = 0.00f;
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;
        // A later start command first stops the sound and the pending arming of the one before.
        if (myAudioManager!=null) myAudioManager.onStop();
        myAudioManager=new MyAudioManager();
        myAudioManager.onStart(this,R.raw.lock_sound);

        if (handler!=null) handler.removeCallbacks(runnable);
        handler=new Handler();




        runnable=new Runnable() {
            @Override
            public void run() {

                isFreeze=true;
                if (canPlay==1){

                    boolean soundEnabled= sharedPreferences.getBoolean("switchSoundEffect", true);

                    if (soundEnabled) {
                        myAudioManager.play();
                    }
                    canPlay=0;

                }
            }
        };


        // On O and later, the foreground notification is shown only when automatic motion mode is
        // on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            if (sharedPreferences.getBoolean("switchAutoMotionPref",false)) {
                startForeground(1, new NotificationUtils(this).getAndroidChannelNotification(getString(R.string.app_name),
                        getString(R.string.automatic_motion_detection)));

            }
            super.onStartCommand(intent, flags, startId);

            // The system recreates the service after it is killed and redelivers the last intent.
            return START_REDELIVER_INTENT;
        }else{
            return super.onStartCommand(intent, flags, startId);
        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onSensorChanged(SensorEvent event) {

        if (event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
            final float x_axis=event.values[0];
            final float y_axis=event.values[1];

            float[] values = event.values.clone();
            // Movement
            float x = values[0];
            float y = values[1];
            float z = values[2];

            mAccelLast = mAccelCurrent;
            // Magnitude of the acceleration vector. At rest it is about GRAVITY_EARTH (9.81),
            // which is why both readings start at that value.
            mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
            float delta = mAccelCurrent - mAccelLast;                // perform low-cut filter
            // Running sum that decays by 10% each step, so steady gravity adds nothing and only
            // changes in magnitude build up. For example, jumps of 0.3 then 0.2 give 0.3, then
            // 0.47, which crosses the 0.4 threshold.
            mAccel = mAccel * 0.9f + delta;

            // Each flat reading posts another runnable or starts another timer, so several can be
            // pending at once. The jolt branch below removes only the posted runnables, not
            // running timers.
            if (!isFreeze ) {
                    if (isMyServiceRunning(AlarmService.class, getApplicationContext())) {

                    } else {
                        if (x_axis > -1 && x_axis < 1) {
                            if (y_axis > -1 && y_axis < 1) {
                                canPlay=1;


                                if(sharedPreferences.getBoolean("switchAutoMotionPref",false)) {
                                    // The stored value is in seconds, so the default 20 gives a
                                    // 20000 ms delay before arming.
                                    long delay = sharedPreferences.getLong("motionActivationDelay", 20) * 1000;

                                    handler.postDelayed(runnable, delay);
                                }else{
                                    counDownTimer();
                                }
                            }
                        }
                    }

            }


            // In automatic mode, movement before arming cancels the pending arm and clears
            // canPlay, so the device has to lie still again.
            if ((mAccel > 0.4f || x_axis < -3 || x_axis > 3 || y_axis < -3 || y_axis > 3) && !isFreeze && sharedPreferences.getBoolean("switchAutoMotionPref",false)){
                            handler.removeCallbacks(runnable);
                            canPlay=0;

            }

            // Only an armed service raises the alarm, and only if AlarmService is not already
            // running. Disarming afterwards stops one alarm from being started twice.
            if (isFreeze) {
                if (mAccel > 0.4f || x_axis < -3 || x_axis > 3 || y_axis < -3 || y_axis > 3) {
                    if(!isMyServiceRunning(AlarmService.class,getApplicationContext()))
                    {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                                startForegroundService(new Intent(getApplicationContext(), AlarmService.class));

                        } else {
                            startService(new Intent(getApplicationContext(), AlarmService.class));
                        }
                        canPlay=0;
                        isFreeze=false;
                        handler.removeCallbacks(runnable);
                    }
                }
            }
        }

    }

    @Override
    public void onDestroy() {

        // Timers still pending from counDownTimer() then finish without playing the sound.
        canPlay=0;
        try {
            if(sensorManager!=null){
                sensorManager.unregisterListener(this);
                sensorManager=null;

            }

        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            myAudioManager.onStop();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            handler.removeCallbacks(runnable);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Runs after the listener and callbacks are cleared, so the restart broadcast cannot race
        // with readings from this instance.
        sendSensorBroadcast();
        super.onDestroy();
    }



    private void sendSensorBroadcast(){
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Reloads prefs from the same storage as onCreate, device-protected on N and
                // later, so the flag can be read before the user unlocks.
                sharedPreferences = createDeviceProtectedStorageContext().getSharedPreferences("AntiTheftProPrefs", Context.MODE_PRIVATE);
            } else {
                sharedPreferences = getSharedPreferences("AntiTheftProPrefs", Context.MODE_PRIVATE);
            }
            if(sharedPreferences.getBoolean("switchAutoMotionPref",false)) {
                sendBroadcast(new Intent("antitheft.example.RestartMotion"));
            }
        }catch (Exception e){
            e.printStackTrace();

        }
    }

    /**
     * Matches by class name across every running service, so it also reports services that belong
     * to other instances of this app.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {

                return true;
            }
        }
        return false;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }


    private void counDownTimer(){
        // Fires onFinish once after 1.3 s. The 1000 ms tick interval is unused because onTick is
        // empty.
        new CountDownTimer(1300,1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {

                isFreeze=true;
                if (canPlay==1){


                    boolean soundEnabled= sharedPreferences.getBoolean("switchSoundEffect", true);
                    if (soundEnabled) {
                        myAudioManager.play();
                    }
                    canPlay=0;

                }
            }
        }.start();
    }
}
