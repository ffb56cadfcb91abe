package melmeto.com.antitheft;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * What every test of the app needs: sounds the host can play, the app's preferences, and the
 * services that ActivityManager reports as running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The test application, shared by the helpers below.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void playableSounds() {
        // Any data source is given a 200 ms duration and no preparation delay, so the app's
        // players can prepare and play in tests.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    SharedPreferences prefs() {
        // The device protected store, the same one the app reads from N on.
        return app.createDeviceProtectedStorageContext().getSharedPreferences(Constants.FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Replaces the whole list that isMyServiceRunning sees. Called with no classes, no service
     * counts as running.
     */
    void running(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, service);
            infos.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /** Whether the MyAudioManager of a service or screen has played its sound. */
    static boolean soundPlayed(Object owner) {
        // Reads the fields by name, so renaming myAudioManager or its mediaPlayer breaks this
        // helper.
        Object audio = ReflectionHelpers.getField(owner, "myAudioManager");
        return ((MediaPlayer) ReflectionHelpers.getField(audio, "mediaPlayer")).isPlaying();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    static String name(Intent intent) {
        // Null when nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
