package melmeto.com.antitheft;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class AlarmTest extends AppTest {

    private ServiceController<AlarmService> startAlarm() {
        // Runs onCreate, then onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
    }

    @Test
    public void alarmLocksTheScreenThenRingsAfterTheDelay() {
        // A delay of 2 means 2 seconds before the alarm rings. Volume 3 is an index of the music
        // stream.
        prefs().edit().putInt(Constants.PREFERENCE_DELAY, 2).putInt(Constants.PREFERENCE_VOLUME, 3)
                .putBoolean(Constants.IS_VIBRATE, true).putBoolean(Constants.SWITCH_AUTO_POCKET_PREF, true).commit();
        // With automatic pocket detection on, PocketService is expected to stay running. Only
        // motion and touch detection are stopped.
        running(MotionService.class, PocketService.class, GlobalTouchService.class);
        ServiceController<AlarmService> alarm = startAlarm();

        assertEquals(PasswordLockScreen.class.getName(), name(nextActivity()));
        assertEquals(MotionService.class.getName(), name(shadowOf(app).getNextStoppedService()));
        assertEquals(GlobalTouchService.class.getName(), name(shadowOf(app).getNextStoppedService()));
        assertNull(shadowOf(app).getNextStoppedService());
        assertTrue(prefs().getBoolean(Constants.ALARM_WAS_RINGING_PREFERENCE, false));

        // 1900 ms, then 100 more, straddle the 2000 ms delay: silent just before it, ringing at
        // it.
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        assertFalse(alarm.get().mediaPlayer.isPlaying());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(alarm.get().mediaPlayer.isPlaying());
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(audio.isSpeakerphoneOn());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(alarm.get().pattern, shadowOf(vibrator).getPattern());

        // Destroying the alarm must clear the ringing flag, stop vibrating and give the audio mode
        // and speaker back.
        alarm.destroy();
        assertFalse(prefs().getBoolean(Constants.ALARM_WAS_RINGING_PREFERENCE, true));
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void silentAlarmPlaysNothing() {
        prefs().edit().putBoolean(Constants.IS_SILENT, true).commit();
        AlarmService alarm = startAlarm().get();
        idle();
        assertFalse(alarm.mediaPlayer.isPlaying());
    }

    @Test
    public void flashStrobesUntilTheAlarmStopsAndAgainWithTheNext() throws Exception {
        prefs().edit().putBoolean(Constants.IS_FLASH, true).putInt(Constants.PREFERENCE_DELAY, 1).commit();
        // Stopped with the PIN before it rang: its stop must not hold back the next strobe.
        startAlarm().destroy();
        // Back to the default delay of 0, so the next alarms strobe at once.
        prefs().edit().remove(Constants.PREFERENCE_DELAY).commit();
        // Two rounds show that the runner can strobe again after being stopped.
        for (int alarmNumber = 0; alarmNumber < 2; alarmNumber++) {
            ServiceController<AlarmService> alarm = startAlarm();
            idle();
            // Real sleeps are needed because the strobe runs on its own thread, not on the main
            // looper.
            Thread.sleep(300);
            assertTrue(StrobeRunner.getInstance().isRunning);
            alarm.destroy();
            Thread.sleep(300);
            assertFalse(StrobeRunner.getInstance().isRunning);
        }
    }
}
