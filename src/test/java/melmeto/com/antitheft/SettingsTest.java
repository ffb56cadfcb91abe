package melmeto.com.antitheft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

public class SettingsTest extends AppTest {

    private ActivityController<SettingsActivity> openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // settingActivity is called directly, with some view of the screen as its argument.
        main.settingActivity(main.findViewById(R.id.viewThievePicsBtn));
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), name(settings));
        return Robolectric.buildActivity(SettingsActivity.class, settings).setup();
    }

    @Test
    public void settingsAreStoredAndReadByAlarmMotionAndMain() {
        ActivityController<SettingsActivity> controller = openFromMain();
        SettingsActivity settings = controller.get();
        EditText delay = settings.findViewById(R.id.delay_editText);
        EditText motionDelay = settings.findViewById(R.id.motion_delay_editText);
        // Defaults: a motion delay of 20 and sound effects on.
        assertEquals("20", motionDelay.getText().toString());
        assertTrue(((CompoundButton) settings.findViewById(R.id.sound_effects_switch)).isChecked());
        delay.setText("5");
        motionDelay.setText("10");
        ((SeekBar) settings.findViewById(R.id.volume_seekBar)).setProgress(3);
        ((CompoundButton) settings.findViewById(R.id.vibrate_switch)).setChecked(true);
        ((CompoundButton) settings.findViewById(R.id.auto_charger_switch)).setChecked(true);
        // Preferences are read only after pause, stop and destroy, so storing them at any of those
        // points passes.
        controller.pause().stop().destroy();

        assertEquals(3, prefs().getInt(Constants.PREFERENCE_VOLUME, 0));
        assertTrue(prefs().getBoolean(Constants.IS_VIBRATE, false));
        // The motion delay is stored as a long; getLong on a key stored as an int throws
        // ClassCastException.
        assertEquals(10L, prefs().getLong(Constants.MOTION_DELAY_ACTIVATION, 0));
        AlarmService alarm = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1).get();
        // A delay of 5 holds the sound back 5000 ms: silent at 4900, playing at 5000.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS);
        assertFalse(alarm.mediaPlayer.isPlaying());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(alarm.mediaPlayer.isPlaying());

        // The automatic charger switch makes MainActivity start ChargeService.
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(ChargeService.class.getName(), name(nextService()));
        EditText shown = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.delay_editText);
        assertEquals("5", shown.getText().toString());
    }

    @Test
    public void pickedAlarmSoundIsStoredAndPlayed() {
        SettingsActivity settings = openFromMain().get();
        settings.findViewById(R.id.alarm_sound_button).performClick();
        // The picker asks for external audio by ACTION_PICK, and the chosen URI comes back as
        // RESULT_OK.
        ShadowActivity.IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());
        Uri chosen = Uri.parse("content://media/external/audio/media/7");
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(chosen));

        assertEquals(chosen.toString(), prefs().getString(Constants.AUDIO_PATH_PREF, null));
        // create() alone is enough for AlarmService to set the picked URI as its player's source.
        AlarmService alarm = Robolectric.buildService(AlarmService.class).create().get();
        assertEquals(DataSource.toDataSource(app, chosen), shadowOf(alarm.mediaPlayer).getDataSource());
    }
}
