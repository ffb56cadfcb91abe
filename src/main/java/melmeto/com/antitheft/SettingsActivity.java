package melmeto.com.antitheft;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Sets every preference the alarm and the detectors read. Each value shows what is stored, or the
 * reader's default, and is saved when the screen is left.
 */
public class SettingsActivity extends AppCompatActivity {
    /**
     * SWITCH_IDS and SWITCH_KEYS run in parallel: the switch at index i is stored under the key at
     * index i. Both loops need the same length and order.
     */
    private static final int[] SWITCH_IDS = {R.id.silent_switch, R.id.vibrate_switch, R.id.flash_switch,
            R.id.sound_effects_switch, R.id.auto_charger_switch, R.id.auto_headset_switch,
            R.id.auto_motion_switch, R.id.auto_pocket_switch, R.id.restart_alarm_switch};
    private static final String[] SWITCH_KEYS = {Constants.IS_SILENT, Constants.IS_VIBRATE, Constants.IS_FLASH,
            Constants.SWITCH_SOUND_EFFECT_PREF, Constants.SWITCH_AUTO_CHARGER_PREF, Constants.SWITCH_AUTO_HEADSET_PREF,
            Constants.SWITCH_AUTO_MOTION_PREF, Constants.SWITCH_AUTO_POCKET_PREF, Constants.CAN_RESTART_ALARM_PREF};

    private SharedPreferences sharedPreferences;
    private EditText delayEditText, motionDelayEditText;
    private SeekBar volumeSeekBar;
    private TextView audioPathTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            sharedPreferences=createDeviceProtectedStorageContext().getSharedPreferences(Constants.FILE_NAME, Context.MODE_PRIVATE);
        }else {
            sharedPreferences = getSharedPreferences(Constants.FILE_NAME, Context.MODE_PRIVATE);
        }

        delayEditText=findViewById(R.id.delay_editText);
        // The defaults shown here, 0 and 20, must match the ones passed to parse in onPause.
        // Otherwise an empty field saves a different value than the one shown.
        delayEditText.setText(String.valueOf(sharedPreferences.getInt(Constants.PREFERENCE_DELAY, 0)));
        motionDelayEditText=findViewById(R.id.motion_delay_editText);
        // Stored as a long but parsed as an int. A value above Integer.MAX_VALUE is saved as 20.
        motionDelayEditText.setText(String.valueOf(sharedPreferences.getLong(Constants.MOTION_DELAY_ACTIVATION, 20)));

        // The volume is an index of the music stream, which AlarmService plays on.
        int maxVolume=((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar=findViewById(R.id.volume_seekBar);
        volumeSeekBar.setMax(maxVolume);
        // With nothing stored, the slider starts at the stream's maximum.
        volumeSeekBar.setProgress(sharedPreferences.getInt(Constants.PREFERENCE_VOLUME, maxVolume));

        for (int i=0;i<SWITCH_IDS.length;i++){
            // Sound effects are on unless turned off; every other switch is off by default.
            boolean byDefault=SWITCH_KEYS[i].equals(Constants.SWITCH_SOUND_EFFECT_PREF);
            ((CompoundButton) findViewById(SWITCH_IDS[i])).setChecked(sharedPreferences.getBoolean(SWITCH_KEYS[i], byDefault));
        }

        audioPathTv=findViewById(R.id.alarm_sound_tv);
        showAudioPath();
        findViewById(R.id.alarm_sound_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI),
                        Constants.REQUEST_CODE_SELECT_AUDIO_FILE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one with no data leaves the stored sound unchanged.
        if (requestCode==Constants.REQUEST_CODE_SELECT_AUDIO_FILE && resultCode==RESULT_OK && data!=null && data.getData()!=null){
            // Stored as the content URI string that the picker returned.
            sharedPreferences.edit().putString(Constants.AUDIO_PATH_PREF, data.getData().toString()).apply();
            showAudioPath();
        }
    }

    private void showAudioPath(){
        String path=sharedPreferences.getString(Constants.AUDIO_PATH_PREF, null);
        if (path==null || path.isEmpty()) audioPathTv.setText(R.string.default_sound);
        else audioPathTv.setText(Uri.parse(path).getLastPathSegment());
    }

    /**
     * Saving on pause means leaving by back, home or rotation all keep the values, with no save
     * button needed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putInt(Constants.PREFERENCE_DELAY, parse(delayEditText, 0));
        editor.putLong(Constants.MOTION_DELAY_ACTIVATION, parse(motionDelayEditText, 20));
        editor.putInt(Constants.PREFERENCE_VOLUME, volumeSeekBar.getProgress());
        for (int i=0;i<SWITCH_IDS.length;i++){
            editor.putBoolean(SWITCH_KEYS[i], ((CompoundButton) findViewById(SWITCH_IDS[i])).isChecked());
        }
        editor.apply();
    }

    // An empty or too long number keeps the reader's default.
    private int parse(EditText editText, int byDefault){
        try {
            return Integer.parseInt(editText.getText().toString());
        }catch (NumberFormatException e){
            return byDefault;
        }
    }
}
