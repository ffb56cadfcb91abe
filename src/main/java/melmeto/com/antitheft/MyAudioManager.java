package melmeto.com.antitheft;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

/**
 * Wraps one MediaPlayer for one raw resource. onStart must be called before play or onStop.
 */
class MyAudioManager {
    private AudioManager audioManager;
    Context context;
    private int volume;
    private MediaPlayer mediaPlayer;


    public void onStart(Context context,int res){
        this.context=context;
        audioManager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer=MediaPlayer.create(context,res);
        SharedPreferences sharedPreferences;
        if (android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            sharedPreferences=context.createDeviceProtectedStorageContext().getSharedPreferences("AntiTheftProPrefs", Context.MODE_PRIVATE);
        }else {
            sharedPreferences = context.getSharedPreferences("AntiTheftProPrefs", Context.MODE_PRIVATE);
        }
        // Stream volume index stored in prefs, defaulting to 1. It is applied to STREAM_MUSIC each
        // time play runs.
        volume=sharedPreferences.getInt("volume",1);


    }

    //----------Starting & stopping playback------------------------------------

    public void play(){

        mediaPlayer.start();
        audioManager.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                volume,
                0);

    }
    /**
     * Stops the player if it is playing, and releases it in any case.
     */
    public void onStop(){
        if (mediaPlayer.isPlaying()){
            mediaPlayer.stop();
        }
        mediaPlayer.release();

    }

}
