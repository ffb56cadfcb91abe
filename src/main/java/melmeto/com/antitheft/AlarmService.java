/*
 * Runs the alarm once the device is judged stolen. onCreate reads settings from the shared
 * preferences file, which is in device-protected storage on Android N and later. It then prepares
 * a media player with the chosen audio or the bundled police sound, gets the vibrator, and checks
 * camera access when flash is enabled. onStartCommand shows the password lock screen and stops the
 * detection services that should not stay on. It also schedules launch() after the configured
 * delay. launch() starts the sound, vibration and strobe that the preferences allow, and onDestroy
 * undoes each of them using the fields that onCreate and launch filled in.
 */
package melmeto.com.antitheft;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.widget.Toast;

public class AlarmService extends Service {

    /**
     * Created only on Android O and later, inside onStartCommand, to build the foreground
     * notification.
     */
    private NotificationUtils mNotificationUtils;
    private Camera cam;
    SharedPreferences sharedPreferences;
    public static AudioManager audioManager;
    private int volume;
    MediaPlayer mediaPlayer;
    Vibrator vibrator;
    private Uri audioUri = null;
    /**
     * Vibration pattern: wait 0 ms, vibrate 1000 ms, pause 250 ms. launch passes repeat index 0,
     * so the whole pattern loops until cancel().
     */
    long[] pattern = {0, 1000, 250};
    private Runnable runnable;
    /**
     * Time between the start command and launch(), in milliseconds.
     */
    private long delayInMilliseconds;
    private Handler handler;
    private Thread thread;
    private StrobeRunner runner;
    // Audio mode and speakerphone from before launch() routed the sound; onDestroy puts them back.
    private int previousMode = AudioManager.MODE_INVALID;
    private boolean previousSpeakerphone;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Device-protected storage can be read before the user unlocks the device, so the alarm
        // settings are available at that point too.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            sharedPreferences = createDeviceProtectedStorageContext().getSharedPreferences(Constants.FILE_NAME, MODE_PRIVATE);
        else sharedPreferences = getSharedPreferences(Constants.FILE_NAME, MODE_PRIVATE);
        handler = new Handler();

        // Posted by countDownTime and removed in onDestroy, so stopping the service before the
        // delay runs out means launch() never runs.
        runnable = new Runnable() {
            @Override
            public void run() {
                launch();
            }
        };

        // The preference holds seconds; for example 10 becomes 10000 ms. A missing value gives 0,
        // so launch is posted with no wait.
        delayInMilliseconds = sharedPreferences.getInt(Constants.PREFERENCE_DELAY, 0)*1000;

        // Preparation of the sound
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // With no stored volume, the music stream's maximum index is used.
        volume = sharedPreferences.getInt(Constants.PREFERENCE_VOLUME, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        try {
            // A null or empty path, or one that Uri.parse rejects, leaves audioUri null, and the
            // bundled sound is used.
            if (sharedPreferences.getString(Constants.AUDIO_PATH_PREF, null) != null &&
                    !sharedPreferences.getString(Constants.AUDIO_PATH_PREF, null).isEmpty())
                audioUri = Uri.parse(sharedPreferences.getString(Constants.AUDIO_PATH_PREF, null));
        }catch(IllegalArgumentException e){e.printStackTrace();}
        if (audioUri == null)  mediaPlayer = MediaPlayer.create(this, R.raw.police);
        else {
            try {
                mediaPlayer = MediaPlayer.create(this, audioUri);
            }catch (Exception e) {
                e.printStackTrace();
                // If the player for the chosen URI cannot be created, the bundled sound is used in
                // its place.
                mediaPlayer = MediaPlayer.create(this, R.raw.police);
            }
        }

        // Preparation of the vibration
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Notify the popup activities that the alarm is ringing
        try{MainActivity.ringgingAlarm(getApplicationContext(), true);}catch(Exception e)
        {e.printStackTrace();}
        // When flash is enabled and the strobe is not already running, the camera is opened and
        // released at once only to test access. A failure shows a toast, and a null camera ends
        // onCreate here.
        if (sharedPreferences.getBoolean(Constants.IS_FLASH, false))
        {
            runner = StrobeRunner.getInstance();
            //trying to connect to camera
            if(!runner.isRunning)
            {
                try
                {
                    cam = Camera.open();
                    if(cam == null) return;
                    cam.release();
                }
                catch(RuntimeException e)
                {
                    Toast.makeText(getApplicationContext(), "Error connecting to camera flash.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // launch() runs later on the handler's thread, while the rest of this method runs straight
        // away.
        countDownTime(delayInMilliseconds);

        lockActivity();

        // Motion and pocket detection are stopped unless their automatic mode is switched on.
        // Touch detection is stopped whenever it is running.
        if(isMyServiceRunning(MotionService.class, getApplicationContext()) &&
                !sharedPreferences.getBoolean(Constants.SWITCH_AUTO_MOTION_PREF, false))
            stopService(new Intent(getApplicationContext(), MotionService.class));
        if(isMyServiceRunning(PocketService.class, getApplicationContext()) &&
                !sharedPreferences.getBoolean(Constants.SWITCH_AUTO_POCKET_PREF, false))
            stopService(new Intent(getApplicationContext(), PocketService.class));
        if(isMyServiceRunning(GlobalTouchService.class, getApplicationContext()))
            stopService(new Intent(getApplicationContext(), GlobalTouchService.class));

        // On O and later, ChargeService starts this service with startForegroundService, which
        // requires a startForeground call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            mNotificationUtils = new NotificationUtils(this);
            startForeground(1, mNotificationUtils.getAndroidChannelNotification(
                    getString(R.string.app_name), getString(R.string.alarm_ringing)));
        }

        // If the process is killed, the system restarts the service with the same intent, and the
        // launch is scheduled again.
        return START_REDELIVER_INTENT;
    }

    private void countDownTime(final long totalTimeCountInMilliseconds)
    {
        try{handler.postDelayed(runnable, totalTimeCountInMilliseconds);}
        catch(Exception e){e.printStackTrace();}
    }

    /**
     * Starts the alarm
     */
    private void launch(){
        if (!sharedPreferences.getBoolean(Constants.IS_SILENT, false))
        {
            // If starting the prepared player throws, a fresh player with the bundled sound is
            // created and started.
            try {mediaPlayer.start();}
            catch (Exception e)
            {
                mediaPlayer = MediaPlayer.create(this, R.raw.police);
                mediaPlayer.start();
            }
            try {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                // The mode and speakerphone state are saved before they are changed. In silent
                // mode previousMode stays MODE_INVALID and onDestroy skips the restore.
                previousMode = audioManager.getMode();
                previousSpeakerphone = audioManager.isSpeakerphoneOn();
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(true);
            }catch (SecurityException e) {e.printStackTrace();}
            mediaPlayer.setLooping(true);
        }
        if (sharedPreferences.getBoolean(Constants.IS_VIBRATE, false))
        {
            // Index 0 repeats from the start of pattern, so vibration lasts until onDestroy
            // cancels it.
            vibrator.vibrate(pattern, 0);
        }

        if (sharedPreferences.getBoolean(Constants.IS_FLASH, false))
        {
            try {
                // Each launch starts a new thread running the shared StrobeRunner instance.
                // onDestroy stops it only through the requestStop flag.
                thread = new Thread(runner);
                thread.start();
            }catch(Exception e){e.printStackTrace();}
        }
    }

    /**
     * Shows the locking screen
     */
    public void lockActivity() {
        Intent intent = new Intent(this, PasswordLockScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each cleanup step has its own try, so one failure does not skip the others.
        try {
            // The player is stopped if it is playing, and released in any case.
            if(mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            mediaPlayer.release();}catch (Exception e){e.printStackTrace();}

        try {if (previousMode != AudioManager.MODE_INVALID) {
            audioManager.setMode(previousMode);
            audioManager.setSpeakerphoneOn(previousSpeakerphone);}}catch (Exception e){e.printStackTrace();}

        try  {vibrator.cancel();}catch (Exception e){e.printStackTrace();}
        try  {handler.removeCallbacks(runnable);}catch (Exception e){e.printStackTrace();}

        try {if (sharedPreferences.getBoolean(Constants.IS_FLASH, false))
            runner.requestStop = true;}catch(Exception e){e.printStackTrace();}

        try{MainActivity.ringgingAlarm(getApplicationContext(), false);}catch(Exception e)
        {e.printStackTrace();}

    }

    /**
     * Compares class names against every service the ActivityManager reports as running.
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
}
